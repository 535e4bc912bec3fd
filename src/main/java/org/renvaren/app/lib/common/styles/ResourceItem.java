package org.renvaren.app.lib.common.styles;

/**
 * One text of a Titles set: its language and the text itself, which is the code
 * that names the owner in that language (e.g. a collection's name or abbreviation).
 */
public class ResourceItem {
	private String language;
	private String code;

	public ResourceItem(String language, String code) {
		this.language = language;
		this.code = code;
	}

	public String getLanguage() {
		return language;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
