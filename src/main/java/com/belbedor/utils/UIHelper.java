package com.belbedor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Screen navigation and display helpers.
 */
public class UIHelper {

	/** Opens the login screen on a fresh task, so no screen of the old session stays behind it. */
	public static void toLogin(Activity activity, Class<?> loginClass) {
		Intent intent = new Intent(activity, loginClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
