package com.belbedor.db;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBUtils {
	private static final String TAG = "DBManager";
	private static final int BUFFER_SIZE = 400000;
	private static final String PACKAGE_NAME = "com.belbedor.obandapp";
	/**
	 * Gives "/data/data/com.belbedor.obandapp" when getDataDirectory() returns "/data".
	 */
	private static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME;

	private DBUtils() {
	}

	/**
	 * @param dbfile
	 *            database file name
	 * @param resid
	 *            raw resource id of the bundled database
	 */
	public static void LoadDb(Context mContext, String dbfile, int resid) {

		String databaseFilename = DB_PATH + "/" + dbfile;

		openDateBase(mContext, databaseFilename, resid);

	}

	/**
	 * copies the raw resource to the database file if that file does not exist yet
	 * 
	 * @param databaseFilename
	 *            target path of the database file
	 */
	private static void openDateBase(Context mContext,
			String databaseFilename, int resid) {
		File dbFile = new File(databaseFilename);

		// Copies only when the file is missing, so an existing database is never replaced by the
		// bundled resource.
		if (!dbFile.exists()) {
			InputStream is = mContext.getResources().openRawResource(
					resid);

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(databaseFilename);

				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// Copies in 400000-byte chunks until read returns -1 at end of stream.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}

				fos.close();
			} catch (IOException e) {
				// A partial file is removed, so a later call copies again, and the caller learns
				// that there is no database.
				close(fos);
				dbFile.delete();
				throw new IllegalStateException("database copy failed: " + databaseFilename, e);
			} finally {
				close(is);
			}

		}
	}

	private static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
