package com.belbedor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that hands out its thumb drawable, so a label can follow the thumb.
 */
public class TVSeekBar extends SeekBar {

	public TVSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The thumb, whose bounds give its position on the bar. */
	public Drawable getSeekBarThumb() {
		return getThumb();
	}
}
