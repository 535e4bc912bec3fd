/*
 * Holds what the app definition gives for one page. The page number is fixed at construction. The
 * character, language, image motion and image file name are each null until set. All but the image
 * file name can be read back.
 */
package org.renvaren.app.lib.publication.settings;

import org.renvaren.app.lib.common.styles.ImageMotion;

// Details of a page given in the app definition, kept while the book's pages are not loaded
public class PageInfo {
	/**
	 * The page this information applies to; there is no setter for it.
	 */
	private int pageNumber;
	private String character;
	private String language;
	private ImageMotion imageMotion;
	private String imageFilename;

	public PageInfo(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public ImageMotion getImageMotion() {
		return imageMotion;
	}

	public void setImageMotion(ImageMotion imageMotion) {
		this.imageMotion = imageMotion;
	}

	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}
}
