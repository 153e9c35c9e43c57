package com.belbedor.utils;

import android.widget.Toast;

import com.belbedor.context.BelbedorApplication;

/**
 * Toasts at the bottom of the screen, shown through the application context.
 */
public class BaseToast {

	public static void showBottomLongToast(int resId) {
		show(BelbedorApplication.getContext().getString(resId), Toast.LENGTH_LONG);
	}

	public static void showBottomLongToast(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	public static void showBottomToast(int resId) {
		show(BelbedorApplication.getContext().getString(resId), Toast.LENGTH_SHORT);
	}

	private static void show(String text, int duration) {
		// a plain toast already shows at the bottom of the screen
		Toast.makeText(BelbedorApplication.getContext(), text, duration).show();
	}
}
