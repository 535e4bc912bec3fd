package org.renvaren.app.lib.common.util;

import java.io.File;

public class CommonFileUtils {
	public static boolean fileExists(String path) {
		return path != null && new File(path).isFile();
	}

	/** The size of the file in bytes, 0 if it does not exist. */
	public static long getFileSize(String path) {
		return path != null ? new File(path).length() : 0;
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}
}
