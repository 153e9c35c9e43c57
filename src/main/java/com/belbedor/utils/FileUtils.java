package com.belbedor.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class FileUtils {

	/**
	 * A byte count given as decimal text, as readable text, e.g. "1536" gives "1.50KB".
	 */
	public static String getFileSize(String bytes) {
		double size = Long.parseLong(bytes);
		if (size < 1024) {
			return (long) size + "B";
		}
		if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024);
		}
		return String.format(Locale.US, "%.2fMB", size / (1024 * 1024));
	}

	/**
	 * The folder at path under the app's external storage, or under its files dir when there is
	 * no external storage; made when missing.
	 */
	public static File getAppDir(Context context, String path) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, path);
		dir.mkdirs();
		return dir;
	}
}
