/*
 * Draws one dot per adapter item of the attached ViewFlow and repaints when the flow reports a
 * switch. The flow calls setViewFlow and onSwitched itself, and the count is read from its adapter
 * at measure and draw time, not stored.
 */
package com.belbedor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of its ViewFlow, the current page's dot solid.
 */
public class CircleFlowIndicator extends View implements ViewFlow.FlowIndicator {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow mViewFlow;
	private int mCurrentPage = 0;
	private float mRadius;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
	}

	private int getCount() {
		return mViewFlow == null || mViewFlow.getAdapter() == null ? 0 : mViewFlow.getAdapter().getCount();
	}

	@Override
	public void setViewFlow(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes a slot of four radii, its diameter plus an equal gap; ten pages at radius
		// 8 px need 320 px plus padding.
		int width = (int) (getCount() * mRadius * 4) + getPaddingLeft() + getPaddingRight();
		int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float spacing = mRadius * 4;
		// Centres the row of centres: width 400, 5 dots, spacing 32 gives x = (400 - 160 + 32) / 2
		// = 136, the last at 264.
		float x = (getWidth() - count * spacing + spacing) / 2;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mCurrentPage ? 0xFFFFFFFF : 0x66FFFFFF);
			canvas.drawCircle(x + i * spacing, getHeight() / 2f, mRadius, mPaint);
		}
	}
}
