/*
 * A list of FileRef entries in insertion order; addFile creates, appends and returns each new one.
 */
package org.renvaren.app.lib.common.styles;

import java.util.ArrayList;

public class MediaFileList extends ArrayList<FileRef> {
	public FileRef addFile(String path) {
		FileRef file = new FileRef(path);
		add(file);
		return file;
	}

	public void reset() {
		clear();
	}
}
