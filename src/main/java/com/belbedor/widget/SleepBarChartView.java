package com.belbedor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belbedor.bean.SleepItem;
import com.belbedor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One night from the last date's 12:00 to the current date's 12:00. Each SleepItem's span is drawn
 * as a bar in the deep colour (sleep value 0) or the light colour, the planned start and end times
 * as lines, and the scale labels spread evenly under the axis. Offsets and scale size are in dp.
 */
public class SleepBarChartView extends View {

	private static final int NOON = 12 * 60;
	private static final int DAY = 24 * 60;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDensity;
	private List<SleepItem> mBarList = new ArrayList<SleepItem>();
	private List<String> mScaleList = new ArrayList<String>();
	private String mCurrentDate, mLastDate;
	private int mStartTime = -1, mEndTime = -1;
	private int mProgressPercent = 0;
	private int mAxisColor, mScaleColor, mLightSleepColor, mDepthSleepColor, mLineColor;
	private int mScaleYOffset, mYOffset;
	private int mScaleSize = 8;

	public SleepBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	/** Minutes since the night's first noon: the last date's afternoon, then the current date's morning. */
	private int nightMinutes(String date, int minutes) {
		return date.equals(mLastDate) ? minutes - NOON : minutes + NOON;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textSize = mScaleSize * mDensity;
		float left = textSize * 2;
		float right = getWidth() - textSize * 2;
		float top = mYOffset * mDensity;
		float axisY = getHeight() - mScaleYOffset * mDensity;
		float perMinute = (right - left) / DAY;
		float height = (axisY - top) * Math.min(mProgressPercent, 100) / 100f;

		for (SleepItem item : mBarList) {
			String date = StringUtils.dateToString(item.getItemDate(), "yyyy-MM-dd");
			if (!date.equals(mLastDate) && !date.equals(mCurrentDate)) {
				continue;
			}
			int start = Math.max(0, nightMinutes(date, item.getStartMinutes()));
			int end = Math.min(DAY, nightMinutes(date, item.getEndMinutes()));
			if (end > start) {
				mPaint.setColor(item.getSleepValue() == 0 ? mDepthSleepColor : mLightSleepColor);
				canvas.drawRect(left + start * perMinute, axisY - height, left + end * perMinute, axisY, mPaint);
			}
		}

		// planned times: an evening time belongs to the last date, a morning one to the current date
		mPaint.setColor(mLineColor);
		for (int time : new int[] { mStartTime, mEndTime }) {
			if (time >= 0) {
				float x = left + (time >= NOON ? time - NOON : time + NOON) * perMinute;
				canvas.drawLine(x, top / 2, x, axisY, mPaint);
			}
		}

		mPaint.setColor(mAxisColor);
		canvas.drawLine(left, axisY, right, axisY, mPaint);

		mPaint.setColor(mScaleColor);
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < mScaleList.size(); i++) {
			float x = mScaleList.size() == 1 ? left : left + i * (right - left) / (mScaleList.size() - 1);
			canvas.drawText(mScaleList.get(i), x, axisY + textSize * 3 / 2, mPaint);
		}
	}

	public void setBarList(List<SleepItem> barList) {
		mBarList = barList;
		invalidate();
	}

	public void setScaleList(List<String> scaleList) {
		mScaleList = scaleList;
		invalidate();
	}

	/** yyyy-MM-dd of the night's morning. */
	public void setCurrentDate(String currentDate) {
		mCurrentDate = currentDate;
	}

	/** yyyy-MM-dd of the night's evening. */
	public void setLastDate(String lastDate) {
		mLastDate = lastDate;
	}

	/** Planned start in minutes of the day. */
	public void setStartTime(int startTime) {
		mStartTime = startTime;
	}

	/** Planned end in minutes of the day. */
	public void setEndTime(int endTime) {
		mEndTime = endTime;
	}

	/** 0 draws no bars, 100 (or more) draws them at full height. */
	public void setProgressPercent(int progressPercent) {
		mProgressPercent = progressPercent;
		invalidate();
	}

	public int getProgressPercent() {
		return mProgressPercent;
	}

	/** Drops the bars; the scale and planned times stay until new ones are given. */
	public void clear() {
		mBarList = new ArrayList<SleepItem>();
		mProgressPercent = 0;
		invalidate();
	}

	public void setAxisColor(int color) {
		mAxisColor = color;
	}

	public void setScaleColor(int color) {
		mScaleColor = color;
	}

	public void setLightSleepColor(int color) {
		mLightSleepColor = color;
	}

	public void setDepthSleepColor(int color) {
		mDepthSleepColor = color;
	}

	public void setLineColor(int color) {
		mLineColor = color;
	}

	/** Room under the axis for the scale labels. */
	public void setScaleYOffset(int offset) {
		mScaleYOffset = offset;
	}

	/** Room above the bars; the planned-time lines start halfway into it. */
	public void setYOffset(int offset) {
		mYOffset = offset;
	}

	public void setScaleSize(int size) {
		mScaleSize = size;
	}
}
