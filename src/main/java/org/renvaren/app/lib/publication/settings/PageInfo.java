package org.renvaren.app.lib.publication.settings;

import org.renvaren.app.lib.common.styles.ImageMotion;

// Details of a page given in the app definition, kept while the book's pages are not loaded
public class PageInfo {
	private int pageNumber;
	private String lexeme;
	private String language;
	private ImageMotion pronunciation;
	private String imageFilename;

	public PageInfo(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public String getLexeme() {
		return lexeme;
	}

	public void setLexeme(String lexeme) {
		this.lexeme = lexeme;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public ImageMotion getPronunciation() {
		return pronunciation;
	}

	public void setPronunciation(ImageMotion pronunciation) {
		this.pronunciation = pronunciation;
	}

	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}
}
