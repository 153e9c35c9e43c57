package com.belbedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Switch type that SettingsFragment declares; nothing shows or drives it.
 */
public class SlidingButton extends View {

	public SlidingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
