package org.renvaren.app.lib.publication;

// How the background track of an audio chapter is played
public enum AudioBackground {
	NONE, ONCE, LOOP;

	public static AudioBackground fromString(String text) {
		if (text != null) {
			String name = text.trim().toUpperCase().replace('-', '_');
			for (AudioBackground value : values()) {
				if (value.name().equals(name))
					return value;
			}
		}
		return NONE;
	}
}
