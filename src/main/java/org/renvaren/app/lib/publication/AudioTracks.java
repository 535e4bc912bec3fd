package org.renvaren.app.lib.publication;

// The e-book (epub) options of a book or a book collection
public class AudioTracks {
	private String coverFilename = "";

	public void setCoverFilename(String filename) {
		coverFilename = filename;
	}
}
