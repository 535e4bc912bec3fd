/*
 * Collects the audio of one chapter: its start page, title and duration, timing anchors or a
 * timing file, a main track, an optional background track and any phrase tracks. The main and
 * background tracks are created lazily on first request, and callers fill them in through the
 * returned object. The file, URL and source checks look only at the main track, if one was ever
 * requested, and at the phrase tracks; the background track is never consulted by them.
 */
package org.renvaren.app.lib.publication;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.styles.AudioSourceType;
import org.renvaren.app.lib.common.styles.AudioTrack;
import org.renvaren.app.lib.common.util.StringUtil;

// The audio of one chapter (page) of a book
public class AudioChapter {
	private int startPage;
	private AudioInfo info = new AudioInfo();
	private AnchorList anchors = new AnchorList();
	private AudioTrack mainTrack = null;
	private AudioTrack backgroundTrack = null;
	private List<AudioTrack> phraseTracks = new ArrayList<AudioTrack>();
	private AudioBackground background = AudioBackground.NONE;
	private String timingFilename = "";
	private boolean flagged = false;

	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public AudioInfo getInfo() {
		return info;
	}

	public int getDuration() {
		return info.getDuration();
	}

	// Duration as written in the app definition, e.g. "1:02:03.5"
	public void setDuration(String text) {
		// StringUtil.parseTime turns the text into the stored duration, which AudioInfo keeps in
		// milliseconds.
		info.setDuration(StringUtil.parseTime(text));
	}

	public AnchorList getAnchors() {
		return anchors;
	}

	public boolean isFlagged() {
		return flagged;
	}

	// The source of a track (or of a chapter added for a source) is the id of an audio source, named after its type
	public boolean matchesSource(AudioSourceType type) {
		// A chapter matches when its title, or the source of its main track or any phrase track,
		// equals the type's constant name with case ignored.
		if (type.name().equalsIgnoreCase(info.getTitle()))
			return true;
		for (AudioTrack track : getTracks()) {
			if (type.name().equalsIgnoreCase(track.getSource()))
				return true;
		}
		return false;
	}

	public boolean hasFile() {
		for (AudioTrack track : getTracks()) {
			// A track counts as a file when its filename is non-empty and does not start with an
			// http or https prefix.
			if (StringUtil.isNotEmpty(track.getFilename()) && !isUrl(track.getFilename()))
				return true;
		}
		return false;
	}

	public boolean hasUrl() {
		for (AudioTrack track : getTracks()) {
			if (isUrl(track.getFilename()))
				return true;
		}
		return false;
	}

	public boolean hasTimings() {
		// Either a timing file name or at least one anchor is enough to report timings.
		return StringUtil.isNotEmpty(timingFilename) || !anchors.isEmpty();
	}

	public boolean hasAudio() {
		return hasFile() || hasUrl();
	}

	public AudioTrack getMainTrack() {
		// Created on first call; until then getTracks leaves the main track out of every check.
		if (mainTrack == null) {
			mainTrack = new AudioTrack();
		}
		return mainTrack;
	}

	public AudioTrack getBackgroundTrack() {
		if (backgroundTrack == null) {
			backgroundTrack = new AudioTrack();
		}
		return backgroundTrack;
	}

	public AudioTrack addPhraseTrack() {
		AudioTrack track = new AudioTrack();
		phraseTracks.add(track);
		return track;
	}

	public void setBackground(AudioBackground background) {
		this.background = background;
	}

	public void setTimingFilename(String filename) {
		timingFilename = filename;
	}

	// The main track and the phrase tracks
	private List<AudioTrack> getTracks() {
		// Builds a fresh list on each call, main track first, so adding to or removing from it
		// does not change phraseTracks.
		List<AudioTrack> tracks = new ArrayList<AudioTrack>();
		if (mainTrack != null)
			tracks.add(mainTrack);
		tracks.addAll(phraseTracks);
		return tracks;
	}

	private static boolean isUrl(String filename) {
		return (filename != null) && (filename.startsWith("http://") || filename.startsWith("https://"));
	}
}
