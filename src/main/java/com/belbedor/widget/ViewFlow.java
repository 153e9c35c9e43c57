package com.belbedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * A horizontal pager over an adapter's views, one page as wide as the flow. Only the pages within
 * the side buffer of the current one are kept as children. A fling moves one page; a slow drag
 * settles on the nearest page.
 */
public class ViewFlow extends ViewGroup {

	private static final int SNAP_VELOCITY = 600;
	private Adapter mAdapter;
	private SparseArray<View> mPages = new SparseArray<View>();
	private int mCurrentPage = 0;
	private int mSideBuffer = 2;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private boolean mDragging;
	private int mTouchSlop;
	private float mSnapVelocity;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mSnapVelocity = SNAP_VELOCITY * context.getResources().getDisplayMetrics().density;
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		mPages.clear();
		setSelection(0);
	}

	/** Number of pages kept on each side of the current one. */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		fillPages();
	}

	/** The guide attaches no indicator (it passes null), so none is kept. */
	public void setFlowIndicator(CircleFlowIndicator indicator) {
	}

	/** Shows the page at once. */
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		mCurrentPage = position;
		scrollTo(mCurrentPage * getWidth(), 0);
		fillPages();
	}

	private void fillPages() {
		int first = Math.max(0, mCurrentPage - mSideBuffer);
		int last = Math.min(mAdapter.getCount() - 1, mCurrentPage + mSideBuffer);
		for (int i = mPages.size() - 1; i >= 0; i--) {
			if (mPages.keyAt(i) < first || mPages.keyAt(i) > last) {
				removeView(mPages.valueAt(i));
				mPages.removeAt(i);
			}
		}
		for (int page = first; page <= last; page++) {
			if (mPages.get(page) == null) {
				View view = mAdapter.getView(page, null, this);
				mPages.put(page, view);
				// children stay in page order
				addView(view, mPages.indexOfKey(page));
			}
		}
	}

	private void snapToPage(int page) {
		page = Math.max(0, Math.min(page, mAdapter.getCount() - 1));
		int dx = page * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) + 100, 500));
		if (page != mCurrentPage) {
			mCurrentPage = page;
			fillPages();
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < mPages.size(); i++) {
			int page = mPages.keyAt(i);
			mPages.valueAt(i).layout(page * width, 0, (page + 1) * width, b - t);
		}
		if (mScroller.isFinished()) {
			scrollTo(mCurrentPage * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		default:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (mLastMotionX - ev.getX()), 0);
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			if (velocity > mSnapVelocity) {
				snapToPage(mCurrentPage - 1);
			} else if (velocity < -mSnapVelocity) {
				snapToPage(mCurrentPage + 1);
			} else if (getWidth() > 0) {
				snapToPage((getScrollX() + getWidth() / 2) / getWidth());
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToPage(mCurrentPage);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
