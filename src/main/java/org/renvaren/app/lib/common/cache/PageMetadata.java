/*
 * Holds a page's metadata as a string map: the JavaScript file name goes in under the "jsFileName"
 * key, while the title and an Options instance stay in fields outside the map.
 */
package org.renvaren.app.lib.common.cache;

import java.util.HashMap;

import org.renvaren.app.lib.common.config.Options;

@SuppressWarnings("serial")
public class PageMetadata extends HashMap<String, String>
{
	private String title;
	private Options options;
	
	public PageMetadata()
	{
		options = new Options();
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setJsFileName(String value) {
		put("jsFileName", value);
	}
	
}
