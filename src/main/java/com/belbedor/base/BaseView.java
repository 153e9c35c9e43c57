/*
 * Builds a vertical screen frame: an inflated title bar above a body FrameLayout holding four
 * children (content, empty, net error and tech error), of which showOnly leaves exactly one
 * visible. Callers fill the content slot with a layout and then bind its views through an InitUI
 * callback, or switch the body to one of the tip views. A GestureDetector turns horizontal flings
 * into calls on a listener. It only sees touches that a host passes to it through getmDetector.
 */
package com.belbedor.base;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbedor.obandappoem.R;

/**
 * Frame of every screen: the title bar on top and a body that shows either the content or one of
 * the net error, empty and tech error views.
 */
public class BaseView extends LinearLayout {

	/** Horizontal swipes, left and right as the finger moves. */
	public interface CustomGestureLitsener {
		public void flingLeft();

		public void flingRight();
	}

	/**
	 * These are thresholds for onFling: at least 100 px of horizontal travel and a horizontal
	 * speed of at least 100 px/s.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 100;

	private View mTitleLay;
	private TextView mTitleTxt;
	private View mLeftView;
	private TextView mRightView;
	private View mRightDietView;

	private FrameLayout mBodyLay;
	private FrameLayout mContentLay;
	private FrameLayout mEmptyLay;
	private TextView mBaseViewSubNetError;
	private TextView mTechErrorView;

	private GestureDetector mDetector;
	private CustomGestureLitsener mCustomGestureLitsener;

	public BaseView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		mTitleLay = inflater.inflate(R.layout.base_title, this, false);
		addView(mTitleLay);
		mTitleTxt = (TextView) mTitleLay.findViewById(R.id.base_title_txt);
		mLeftView = mTitleLay.findViewById(R.id.base_title_left);
		mRightView = (TextView) mTitleLay.findViewById(R.id.titleRightsleep);
		mRightDietView = mTitleLay.findViewById(R.id.base_title_rightdiet);

		mBodyLay = new FrameLayout(context);
		// A height of 0 with weight 1 lets the body take all the height the title bar leaves.
		addView(mBodyLay, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mContentLay = new FrameLayout(context);
		mEmptyLay = new FrameLayout(context);
		// The empty slot is a FrameLayout that wraps the default tip, so showEmptyView(layoutId)
		// can swap what it holds while the slot keeps its place in the body.
		mEmptyLay.addView(createTipView(R.string.base_empty_txt));
		mBaseViewSubNetError = createTipView(R.string.base_neterror_txt);
		mTechErrorView = createTipView(R.string.base_techerror_txt);
		mBodyLay.addView(mContentLay);
		mBodyLay.addView(mEmptyLay);
		mBodyLay.addView(mBaseViewSubNetError);
		mBodyLay.addView(mTechErrorView);
		showOnly(mContentLay);

		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Without a listener or a start event there is nothing to report, so the fling is
				// left unconsumed.
				if (mCustomGestureLitsener == null || e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// A fling that moves 150 px right and 40 px down at 300 px/s passes. A fling that
				// moves only 80 px sideways, or that moves further vertically than horizontally,
				// is ignored.
				if (Math.abs(dx) < FLING_MIN_DISTANCE || Math.abs(dx) < Math.abs(dy)
						|| Math.abs(velocityX) < FLING_MIN_VELOCITY) {
					return false;
				}
				// finger to the right shows the day before, to the left the day after
				if (dx > 0) {
					mCustomGestureLitsener.flingRight();
				} else {
					mCustomGestureLitsener.flingLeft();
				}
				return true;
			}
		});
	}

	/**
	 * Centered text tip used for the empty, net error and tech error states.
	 */
	private TextView createTipView(int resId) {
		TextView tip = new TextView(getContext());
		tip.setGravity(Gravity.CENTER);
		tip.setText(resId);
		return tip;
	}

	/**
	 * Walks every body child, so any view later added to mBodyLay also takes part in the
	 * switching.
	 */
	private void showOnly(View view) {
		for (int i = 0; i < mBodyLay.getChildCount(); i++) {
			View child = mBodyLay.getChildAt(i);
			child.setVisibility(child == view ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Inflates into the content slot without clearing it, so repeated calls stack layouts;
	 * showContentView(resId, init) clears the slot first.
	 */
	public void addContentView(int resid) {
		LayoutInflater.from(getContext()).inflate(resid, mContentLay, true);
		showOnly(mContentLay);
	}

	/**
	 * The content is made visible before initUi runs, so the callback binds views that are already
	 * shown.
	 */
	public void showContentView(IBaseView.InitUI init) {
		showOnly(mContentLay);
		init.initUi();
	}

	public void showContentView(int resId, IBaseView.InitUI init) {
		mContentLay.removeAllViews();
		LayoutInflater.from(getContext()).inflate(resId, mContentLay, true);
		showContentView(init);
	}

	/**
	 * The view is added to this LinearLayout below the body, so it stays outside the switched
	 * states.
	 */
	public void addVerticalView(View view) {
		addView(view);
	}

	/** The callers set the retry click on getmBaseViewSubNetError() themselves. */
	public void showNetErrorView(IBaseView.onRetryListener onRetryListener) {
		showOnly(mBaseViewSubNetError);
	}

	public View getmBaseViewSubNetError() {
		return mBaseViewSubNetError;
	}

	public void showEmptyView() {
		showOnly(mEmptyLay);
	}

	/**
	 * Replaces the default tip, so later calls to showEmptyView() show this layout rather than the
	 * default text.
	 */
	public void showEmptyView(int layoutId) {
		mEmptyLay.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, mEmptyLay, true);
		showOnly(mEmptyLay);
	}

	public void showSubTechErrorView() {
		showOnly(mTechErrorView);
	}

	/**
	 * Takes a View visibility constant such as View.GONE, as do showLeft, showRight and
	 * showRightDiet.
	 */
	public void setTitleVisiable(int visiable) {
		mTitleLay.setVisibility(visiable);
	}

	public void setTitleText(int resId) {
		mTitleTxt.setText(resId);
	}

	public void setTitleText(String title) {
		mTitleTxt.setText(title);
	}

	public void setTitleBgColor(int color) {
		mTitleLay.setBackgroundColor(color);
	}

	public void showLeft(int visiable) {
		mLeftView.setVisibility(visiable);
	}

	public void showRight(int visiable) {
		mRightView.setVisibility(visiable);
	}

	public void setRightText(String text) {
		mRightView.setText(text);
	}

	public void showRightDiet(int visible) {
		mRightDietView.setVisibility(visible);
	}

	public void setLeftClickListener(OnClickListener onClickListener) {
		mLeftView.setOnClickListener(onClickListener);
	}

	public void setRightClickListener(OnClickListener onClickListener) {
		mRightView.setOnClickListener(onClickListener);
	}

	public void setRightDietClickListener(OnClickListener onClickListener) {
		mRightDietView.setOnClickListener(onClickListener);
	}

	public TextView getRightView() {
		return mRightView;
	}

	/**
	 * Flings only reach the listener if a host forwards its touch events to this detector.
	 */
	public GestureDetector getmDetector() {
		return mDetector;
	}

	/**
	 * Passing null stops fling reports, and onFling then consumes nothing.
	 */
	public void setCustomGestureLitsener(CustomGestureLitsener customGestureLitsener) {
		mCustomGestureLitsener = customGestureLitsener;
	}
}
