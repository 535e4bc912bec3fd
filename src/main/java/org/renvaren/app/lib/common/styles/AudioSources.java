package org.renvaren.app.lib.common.styles;

import java.util.ArrayList;

// The audio sources of the project; the first one is the default
public class AudioSources extends ArrayList<AudioSource> {
	public AudioSource getDefaultSource() {
		return isEmpty() ? null : get(0);
	}

	public String getDefaultSourceId() {
		AudioSource source = getDefaultSource();
		return (source != null) ? source.getId() : "";
	}
}
