package com.belbedor.utils;

import android.content.Context;
import android.widget.PopupWindow;

public class PopupHelper {

	/**
	 * An empty popup sized by the two dimension resources; a tap outside closes it.
	 */
	public static PopupWindow newBasicPopupWindow(Context context, int widthResId, int heightResId) {
		PopupWindow window = new PopupWindow(context);
		window.setWidth(context.getResources().getDimensionPixelSize(widthResId));
		window.setHeight(context.getResources().getDimensionPixelSize(heightResId));
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		return window;
	}
}
