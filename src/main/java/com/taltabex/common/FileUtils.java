package com.taltabex.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

	/** Extension without the dot ("" when there is none). */
	public static String getExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** "/sdcard/x/Piano.sf2" gives "Piano". */
	public static String GetFileNameWithoutExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot <= 0 ? name : name.substring(0, dot);
	}

	/**
	 * The folders, then the files whose extension is in the list (any file when the list is empty),
	 * each sorted by name; hidden entries are left out. Never null.
	 */
	public static List<File> getFileList(String dirPath, List<String> extensions, boolean directoriesOnly) {
		ArrayList<File> dirs = new ArrayList<File>();
		ArrayList<File> files = new ArrayList<File>();
		File[] entries = new File(dirPath).listFiles();
		if (entries != null) {
			Arrays.sort(entries);
			for (File f : entries) {
				if (f.isHidden()) continue;
				if (f.isDirectory()) dirs.add(f);
				else if (!directoriesOnly && (extensions.isEmpty() || extensions.contains(getExtension(f.getName()).toLowerCase())))
					files.add(f);
			}
		}
		dirs.addAll(files);
		return dirs;
	}
}
