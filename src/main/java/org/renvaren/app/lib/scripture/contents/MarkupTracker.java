package org.renvaren.app.lib.scripture.contents;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.styles.AttributeMap;
import org.renvaren.app.lib.common.util.StringUtil;

// The contents screens of the app, read from the contents file named in the app definition.
public class MarkupTracker {
	private String filename;
	private AttributeMap attributes = new AttributeMap();
	private List<ContentsScreen> screens = new ArrayList<ContentsScreen>();

	public MarkupTracker() {
		// What a contents item shows unless the contents file says otherwise.
		attributes.setAttribute("show-titles", "true");
		attributes.setAttribute("show-subtitles", "true");
		attributes.setAttribute("show-references", "true");
	}

	// Complete when a contents file is named and its screens are loaded.
	public boolean isComplete() {
		return StringUtil.isNotEmpty(filename) && !screens.isEmpty();
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public AttributeMap getAttributes() {
		return attributes;
	}

	public List<ContentsScreen> getScreens() {
		return screens;
	}

	// The first screen is the one the contents page opens with.
	public ContentsScreen getMainScreen() {
		return screens.isEmpty() ? null : screens.get(0);
	}

}
