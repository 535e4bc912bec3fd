package org.renvaren.app.lib.publication;

public enum BookType {
	UNDEFINED, DEFAULT, GLOSSARY, SONG_BOOK, PICTURE_STORY, AUDIO_ONLY;

	// Accepts the names as written in the app definition, e.g. "song-book"
	public static BookType fromString(String text) {
		if (text != null) {
			String name = text.trim().toUpperCase().replace('-', '_').replace(' ', '_');
			for (BookType type : values()) {
				if (type.name().equals(name))
					return type;
			}
		}
		return DEFAULT;
	}
}
