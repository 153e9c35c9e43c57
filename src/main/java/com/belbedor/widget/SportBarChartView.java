package com.belbedor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belbedor.bean.SportItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A day's steps as 24 hourly bars. Each hour's column is drawn in the not-reached colour and its
 * steps over it in the reached colour, scaled to the top Y label. The X labels are spread evenly
 * under the axis, the Y labels from bottom to top beside it. Offsets and scale size are in dp.
 */
public class SportBarChartView extends View {

	private static final int HOURS = 24;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDensity;
	private List<SportItem> mBarList = new ArrayList<SportItem>();
	private List<String> mXScaleList = new ArrayList<String>();
	private List<String> mYScaleList = new ArrayList<String>();
	private int mProgressPercent = 0;
	private int mAxisColor, mScaleColor, mReachedColor, mNotReachedColor;
	private int mLeftOffset, mRightOffset, mScaleXOffset, mScaleYOffset;
	private int mScaleSize = 8;

	public SportBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textSize = mScaleSize * mDensity;
		float gap = mScaleXOffset * mDensity;
		float left = mLeftOffset * mDensity;
		float right = getWidth() - mRightOffset * mDensity;
		float top = textSize;
		float axisY = getHeight() - mScaleYOffset * mDensity;
		float slot = (right - left) / HOURS;

		// one column per hour, then the steps over it
		mPaint.setColor(mNotReachedColor);
		for (int h = 0; h < HOURS; h++) {
			canvas.drawRect(left + h * slot + slot / 5, top, left + (h + 1) * slot - slot / 5, axisY, mPaint);
		}
		float maxValue = mYScaleList.isEmpty() ? 0 : Float.parseFloat(mYScaleList.get(mYScaleList.size() - 1));
		if (maxValue > 0) {
			mPaint.setColor(mReachedColor);
			float grown = Math.min(mProgressPercent, 100) / 100f;
			for (SportItem item : mBarList) {
				float height = item.getStepCount() / maxValue * (axisY - top) * grown;
				int h = item.getHour();
				canvas.drawRect(left + h * slot + slot / 5, axisY - height, left + (h + 1) * slot - slot / 5, axisY, mPaint);
			}
		}

		mPaint.setColor(mAxisColor);
		canvas.drawLine(left, axisY, right, axisY, mPaint);
		canvas.drawLine(left, top, left, axisY, mPaint);

		mPaint.setColor(mScaleColor);
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < mYScaleList.size(); i++) {
			float y = mYScaleList.size() == 1 ? axisY : axisY - i * (axisY - top) / (mYScaleList.size() - 1);
			canvas.drawText(mYScaleList.get(i), left - gap, y + textSize / 3, mPaint);
		}
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < mXScaleList.size(); i++) {
			float x = mXScaleList.size() == 1 ? left : left + i * (right - left) / (mXScaleList.size() - 1);
			canvas.drawText(mXScaleList.get(i), x, axisY + gap + textSize, mPaint);
		}
	}

	public void setBarList(List<SportItem> barList) {
		mBarList = barList;
		invalidate();
	}

	public void setXScaleList(List<String> xScaleList) {
		mXScaleList = xScaleList;
		invalidate();
	}

	public void setYScaleList(List<String> yScaleList) {
		mYScaleList = yScaleList;
		invalidate();
	}

	/** 0 draws no bars, 100 (or more) draws them at full height. */
	public void setProgressPercent(int progressPercent) {
		mProgressPercent = progressPercent;
		invalidate();
	}

	public int getProgressPercent() {
		return mProgressPercent;
	}

	/** Drops the bars; the scales stay until new ones are given. */
	public void clear() {
		mBarList = new ArrayList<SportItem>();
		mProgressPercent = 0;
		invalidate();
	}

	public void setAxisColor(int color) {
		mAxisColor = color;
	}

	public void setScaleColor(int color) {
		mScaleColor = color;
	}

	public void setReachedColor(int color) {
		mReachedColor = color;
	}

	public void setNotReachedColor(int color) {
		mNotReachedColor = color;
	}

	public void setLeftOffset(int offset) {
		mLeftOffset = offset;
	}

	public void setRightOffset(int offset) {
		mRightOffset = offset;
	}

	/** Gap between an axis and its labels. */
	public void setScaleXOffset(int offset) {
		mScaleXOffset = offset;
	}

	/** Room under the X axis for its labels. */
	public void setScaleYOffset(int offset) {
		mScaleYOffset = offset;
	}

	public void setScaleSize(int size) {
		mScaleSize = size;
	}
}
