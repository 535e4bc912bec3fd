package org.renvaren.app.lib.common.styles;

import org.renvaren.app.lib.common.util.StringUtil;

// A media file of a book (<file name=".." obf=".." index="..">); the index is the number of its page
public class FileRef {
	private String path;
	private String obfuscation = "";
	private String index = "";

	public FileRef(String path) {
		this.path = path;
	}

	public boolean isValid() {
		return StringUtil.isNotEmpty(path);
	}

	public String getPath() {
		return path;
	}

	public void setObfuscation(String obfuscation) {
		this.obfuscation = obfuscation;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public int getPageNumber() {
		return StringUtil.isInteger(index) ? Integer.parseInt(index) : 0;
	}
}
