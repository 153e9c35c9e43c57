package com.belbedor.utils;

import android.content.Context;

/**
 * Keeps the app's settings (current user, account, token ...) as strings in one preference file.
 */
public class SharedPreferenceUtils {

	private static final String PREFERENCE_NAME = "belbedor_preference";

	/** Returns the stored value, or "" when none is stored. */
	public static String getValueByKey(Context context, String key) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	/** A null value removes the key. */
	public static void putValueAndKey(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
