package com.belbedor.context;

import android.util.Log;

/**
 * App log, written to android.util.Log.
 */
public class BelbedorAppLog {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
