package org.renvaren.app.lib.scripture.model;

// Order of the songs in a song book's song list
public enum SongListOrder {
	/**
	 * Sorted by each song's number, or by its title.
	 */
	BY_SONG_NUMBER,
	BY_SONG_TITLE
}
