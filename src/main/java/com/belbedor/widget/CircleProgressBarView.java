/*
 * Every ring is drawn in onDraw from the fields, the setters only storing a value and calling
 * invalidate. The radius starts at the view's smaller half-side and shrinks inward ring by ring;
 * the arc reuses the inner circle's radius and stroke so it lies over it.
 */
package com.belbedor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: two thin outer circles, an inner circle and an arc over the inner circle whose sweep is
 * progress / max of a full turn, starting at the top. Type 0 sweeps clockwise, type 1
 * anticlockwise. Stroke widths are in dp.
 */
public class CircleProgressBarView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private float mDensity;
	private int mMax = 100;
	private int mProgress = 0;
	private int mType = 0;
	private int mOutSideCircleOneColor = 0xFFDDDDDD;
	private int mOutSideCircleTwoColor = 0xFFEEEEEE;
	private int mInSideCircleColor = 0xFFCCCCCC;
	private int mArcColor = 0xFF33B5E5;
	private float mOutSideCircleStrokeWidth = 3;
	private float mInSideCircleStrokeWidth = 10;

	public CircleProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		// Every shape is stroked, never filled, so drawCircle and drawArc give rings.
		mPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float outStroke = mOutSideCircleStrokeWidth * mDensity;
		float inStroke = mInSideCircleStrokeWidth * mDensity;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the stroke is taken off so the outer ring's stroke stays inside the view.
		float radius = Math.min(cx, cy) - outStroke / 2;

		mPaint.setStrokeWidth(outStroke);
		mPaint.setColor(mOutSideCircleOneColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		// Moving in by two strokes leaves a gap of one stroke width between the two thin rings.
		radius -= outStroke * 2;
		mPaint.setColor(mOutSideCircleTwoColor);
		canvas.drawCircle(cx, cy, radius, mPaint);

		// In by half of each stroke, so the thick ring meets the thin one, then 2 dp more as a
		// gap; at density 2 with strokes 6 and 20 px, radius drops by 13 + 4 = 17 px.
		radius -= (outStroke + inStroke) / 2 + 2 * mDensity;
		mPaint.setStrokeWidth(inStroke);
		mPaint.setColor(mInSideCircleColor);
		canvas.drawCircle(cx, cy, radius, mPaint);

		// E.g. progress 25 of max 100 sweeps 90 degrees; max needs to be non-zero.
		float sweep = 360f * mProgress / mMax;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setColor(mArcColor);
		// -90 degrees is the top; a negative sweep turns anticlockwise.
		canvas.drawArc(mOval, -90, mType == 1 ? -sweep : sweep, false, mPaint);
	}

	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void setType(int type) {
		mType = type;
		invalidate();
	}

	public void setOutSideCircleOneColor(int color) {
		mOutSideCircleOneColor = color;
		invalidate();
	}

	public void setOutSideCircleTwoColor(int color) {
		mOutSideCircleTwoColor = color;
		invalidate();
	}

	public void setOutSideCircleStrokeWidth(int width) {
		mOutSideCircleStrokeWidth = width;
		invalidate();
	}

	public void setInSideCircleColor(int color) {
		mInSideCircleColor = color;
		invalidate();
	}

	public void setInSideCircleStrokeWidth(int width) {
		mInSideCircleStrokeWidth = width;
		invalidate();
	}

	public void setArcColor(int color) {
		mArcColor = color;
		invalidate();
	}
}
