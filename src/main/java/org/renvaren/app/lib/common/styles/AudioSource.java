package org.renvaren.app.lib.common.styles;

import org.renvaren.app.lib.common.util.DownloadSource;

// An audio source of the project: its id, type and the base URL (or folder) of its files
public class AudioSource implements DownloadSource {
	private String id;
	private AudioSourceType type;
	private String baseUrl = "";

	public AudioSource(String id, AudioSourceType type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public AudioSourceType getType() {
		return type;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}
