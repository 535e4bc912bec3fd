package org.renvaren.app.lib.publication;

// Title and duration (in milliseconds) of an audio chapter
public class AudioInfo {
	private String title = "";
	private int duration = 0;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
