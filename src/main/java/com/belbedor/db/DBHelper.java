/*
 * Opens the app's SQLite database through SQLiteOpenHelper, creating the eight tables defined in
 * DBConstants on first open and, when DATABASE_VERSION rises, dropping them all and recreating
 * them empty. A static block, run once when the class loads, creates a belbedor folder on external
 * storage if that storage is mounted.
 */
package com.belbedor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {
    public static final String TAG = "DBHelper";
    private static String path;
    
    static {
    	try
    	{
    		  boolean sdCardExist = Environment.getExternalStorageState().equals(
	                  Environment.MEDIA_MOUNTED);
	          if (sdCardExist) {
	              path = Environment.getExternalStorageDirectory().toString();   
	          }
	          // path stays null when storage is not mounted, so folder creation is skipped; mkdir
	          // creates only the final folder, so the storage root must already exist.
	          if (path != null && !path.equals("")) {
	              path = path + "/belbedor/";
	              File file = new File(path);
	              if (!file.exists()) {
	                  file.mkdir();
	              }
	          }
    	}
    	catch(Exception ex)
    	{
    		// Any failure is logged rather than thrown, so class loading and database use
    		// continue.
    		Log.e("DBHelper", ex.getMessage(), ex);
    	}
    }
	public DBHelper(Context context) {
		super(context, DBConstants.DATABASE_NAME, null,
				DBConstants.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v("DBHelper", "onCreate");
		db.execSQL(DBConstants.CREATE_TB_USER);
		db.execSQL(DBConstants.CREATE_TB_STEP_ITEM);
		db.execSQL(DBConstants.CREATE_TB_SLEEP_ITEM);
		db.execSQL(DBConstants.CREATE_TB_DIET_ITEM);
		db.execSQL(DBConstants.CREATE_TB_DIET_SETTING);
		db.execSQL(DBConstants.CREATE_TB_SLEEP_SETTING);
		db.execSQL(DBConstants.CREATE_TB_SPORTS_SETTING);
		db.execSQL(DBConstants.CREATE_TB_USER_DEVICE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are ignored: every upgrade drops all tables inside one
		// transaction, then onCreate runs after it commits, so all rows are lost.
		db.beginTransaction();
		db.execSQL("DROP TABLE IF EXISTS " + DBConstants.TB_USER + ";");
		db.execSQL("DROP TABLE IF EXISTS " + DBConstants.TB_STEP_ITEM + " ;");
		db.execSQL("DROP TABLE IF EXISTS " +DBConstants.TB_SLEEP_ITEM+";");
		db.execSQL("DROP TABLE IF EXISTS " +DBConstants.TB_DIET_ITEM+";");
		db.execSQL("DROP TABLE IF EXISTS " +DBConstants.TB_SLEEP_SETTING+";");
		db.execSQL("DROP TABLE IF EXISTS " +DBConstants.TB_DIET_SETTING+";");
		db.execSQL("DROP TABLE IF EXISTS " +DBConstants.TB_SPORTS_SETTING+";");
		db.execSQL("DROP TABLE IF EXISTS " +DBConstants.TB_USER_DEVICE+";");
		db.setTransactionSuccessful();
		db.endTransaction();
		onCreate(db);
	}

}
