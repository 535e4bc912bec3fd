package org.renvaren.app.lib.common.styles;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.util.FileUtil;
import org.renvaren.app.lib.common.util.StringUtil;

// An audio track: its file (plus other files and their obfuscated copies), source, length and volume
public class AudioTrack {
	private String id = "";
	private String source = "";
	private String filename = "";
	private int length = 0;
	private int volume = 100;
	private List<String> files = new ArrayList<String>();
	private List<String> obfuscatedFiles = new ArrayList<String>();

	public void setId(String id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void addFile(String path, boolean obfuscated) {
		if (obfuscated)
			obfuscatedFiles.add(path);
		else
			files.add(path);
	}

	// The <audio> element of the track: one <source> per playable (not obfuscated) file
	public String toHtml() {
		// preload="none" tells the browser not to fetch any audio until playback is requested.
		StringBuilder sb = new StringBuilder("<audio controls preload=\"none\"");
		if (StringUtil.isNotEmpty(id))
			sb.append(" id=\"").append(id).append("\"");
		sb.append(">");
		List<String> paths = new ArrayList<String>();
		// The main filename comes first, so it is the first source the browser tries; e.g.
		// filename "a.mp3" plus added file "a.ogg" gives two source tags in that order.
		if (StringUtil.isNotEmpty(filename))
			paths.add(filename);
		paths.addAll(files);
		for (String path : paths) {
			sb.append("<source src=\"").append(FileUtil.encodePath(path)).append("\">");
		}
		sb.append("</audio>");
		return sb.toString();
	}
}
