package org.renvaren.app.lib.publication;

public enum AudioMode {
	NONE, SINGLE_FILE, FILE_PER_PHRASE;

	// Accepts the names as written in the app definition, e.g. "single-file"
	public static AudioMode fromString(String text) {
		if (text != null) {
			String name = text.trim().toUpperCase().replace('-', '_').replace(' ', '_');
			for (AudioMode mode : values()) {
				if (mode.name().equals(name))
					return mode;
			}
		}
		return NONE;
	}
}
