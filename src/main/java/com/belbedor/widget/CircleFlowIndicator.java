package com.belbedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The guide's page indicator. The guide attaches it to no flow, so it has no dots to show.
 */
public class CircleFlowIndicator extends View {

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
