package org.renvaren.app.lib.common.styles;

// Where the audio of a project comes from
public enum AudioSourceType {
	NONE, DOWNLOAD, FCBH;

	public static AudioSourceType fromString(String text) {
		if (text != null) {
			String name = text.trim().toUpperCase();
			for (AudioSourceType type : values()) {
				if (type.name().equals(name))
					return type;
			}
		}
		return NONE;
	}
}
