package org.renvaren.app.android.common.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;

import org.renvaren.app.lib.common.util.CommonFileUtils;
import org.renvaren.app.lib.common.util.StringUtil;

public class FileUtils extends CommonFileUtils
{
	/**
	 * Returns the normalized path when it has no parent folder or is found at the top of the
	 * assets. When it is found only under baseFolderName, returns it joined to that folder.
	 * Otherwise returns the path exactly as given, not normalized.
	 */
	public static String resolvePath(Context context, String path, String baseFolderName)
	{
		String normalizedPath = StringUtil.normalizePath(path);

		// Keep the path if it has no parent folder or is found at the top of the assets,
		// otherwise see if it is in the base folder
		if (StringUtil.isEmpty(StringUtil.getParentFolder(normalizedPath)) || assetExists(context, "", normalizedPath))
			path = normalizedPath;
		else if (assetExists(context, baseFolderName, normalizedPath))
			path = joinPath(baseFolderName, normalizedPath);

		return path;
   }

	/**
	 * Adds a separator without checking for one, so "a/" and "b" give "a//b".
	 */
	public static String joinPath(String folder1, String folder2)
	{
		return folder1 + "/" + folder2;
	}

	public static String joinPath(String folder1,String folder2, String folder3)
	{
		return folder1 + "/" + folder2 + "/" + folder3;
	}

	/**
	 * Copies a file.
	 * @param src  The source file.
	 * @param dst  The destination file.
	 * @return     True if successful.
	 */
	public static boolean copyFile(File src, File dst)
	{
		boolean copied = true;
		FileChannel inChannel = null, outChannel = null;

		try
		{
			// FileOutputStream creates or truncates dst. Any IOException makes the method return
			// false instead of throwing.
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dst).getChannel();
			long size = inChannel.size();
			// transferTo may move fewer bytes than asked, so this loops until the whole size has
			// been copied.
			for (long done = 0; done < size; )
				done += inChannel.transferTo(done, size - done, outChannel);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			copied = false;
		}
		finally
		{
			try {
				if (inChannel != null)
					inChannel.close();
				if (outChannel != null)
					outChannel.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		return copied;
	}

	public static boolean assetExists(Context context, String folder, String name)
	{
		String path = StringUtil.isEmpty(folder) ? name : joinPath(folder, name);
		String fileName = StringUtil.getFileName(path);
		try {
			// Lists only the parent folder and needs an exact, case-sensitive name match. A
			// listing error counts as not found.
			List<String> items = Arrays.asList(context.getAssets().list(StringUtil.getParentFolder(path)));
			if (items != null)
				for(String item : items) {
					if (item.equals(fileName)) {
						return true;
					}
				}
		} catch (IOException e) {}
		return false;
	}

	/**
	 * Checks to see if a directory has a file with a given suffix.
	 * @param dirPath  The path of the directory.
	 * @param suffix   The suffix to look for.  (Should be in lower-case characters.)
	 * @return         True if the file exists in the directory.
	 */
	@SuppressLint("DefaultLocale")
	public static boolean hasFileWithSuffix(String dirPath, String suffix)
	{
	    File dir = new File(dirPath);

	    if (dir.isDirectory())
	    {
            File[] files = dir.listFiles();

            if (files != null)
            {
                for (File child : files)
                {
                    // Only the file name is lower-cased, so the suffix must already be lower-case
                    // to match. A null listing, such as from an I/O error, yields false.
                    if (child.getName().toLowerCase().endsWith(suffix))
                        return true;
                }
            }
        }

	    return false;
    }
}
