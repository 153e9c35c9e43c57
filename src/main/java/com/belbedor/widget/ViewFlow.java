/*
 * Pages sit side by side at x = page * width and the flow itself scrolls, so scrollX = page *
 * width shows a page. fillPages keeps mPages and the children to mSideBuffer pages either side of
 * mCurrentPage; setSelection and snapToPage change the page, refill and tell the indicator. Drags
 * move the scroll directly, and on release snapToPage starts the Scroller that computeScroll
 * follows.
 */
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

	/** Told which page is showing. */
	public interface FlowIndicator {
		void setViewFlow(ViewFlow viewFlow);

		void onSwitched(View view, int position);
	}

	private static final int SNAP_VELOCITY = 600;
	private Adapter mAdapter;
	private FlowIndicator mIndicator;
	/**
	 * Keys are adapter positions; SparseArray keeps them sorted, which fillPages uses to keep
	 * children in page order.
	 */
	private SparseArray<View> mPages = new SparseArray<View>();
	private int mCurrentPage = 0;
	private int mSideBuffer = 2;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private boolean mDragging;
	private int mTouchSlop;
	private float mSnapVelocity;

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 600 dp per second in pixels, to compare with the pixel velocity VelocityTracker gives.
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

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		if (indicator != null) {
			indicator.setViewFlow(this);
			// Null when no page is kept for the current index, as when there is no adapter.
			indicator.onSwitched(mPages.get(mCurrentPage), mCurrentPage);
		}
	}

	/** Shows the page at once. */
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		// Clamped to the adapter's range; an empty adapter gives max(0, -1) = 0.
		mCurrentPage = mAdapter == null ? 0 : Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		// Before the first layout the width is 0, so this scrolls to 0; onLayout scrolls to the
		// page once the width is known.
		scrollTo(mCurrentPage * getWidth(), 0);
		fillPages();
		if (mIndicator != null) {
			mIndicator.onSwitched(mPages.get(mCurrentPage), mCurrentPage);
		}
	}

	private void fillPages() {
		if (mAdapter == null) {
			return;
		}
		int first = Math.max(0, mCurrentPage - mSideBuffer);
		int last = Math.min(mAdapter.getCount() - 1, mCurrentPage + mSideBuffer);
		// Walks backwards so removeAt does not shift entries still to be visited.
		for (int i = mPages.size() - 1; i >= 0; i--) {
			if (mPages.keyAt(i) < first || mPages.keyAt(i) > last) {
				removeView(mPages.valueAt(i));
				mPages.removeAt(i);
			}
		}
		for (int page = first; page <= last; page++) {
			if (mPages.get(page) == null) {
				// Views are not recycled: a page leaving the window is built again by the adapter
				// when it returns.
				View view = mAdapter.getView(page, null, this);
				mPages.put(page, view);
				// children stay in page order
				addView(view, mPages.indexOfKey(page));
			}
		}
	}

	private void snapToPage(int page) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		page = Math.max(0, Math.min(page, count - 1));
		int dx = page * getWidth() - getScrollX();
		// Duration is the distance in pixels plus 100 ms, capped at 500 ms; a 300 px move lasts
		// 400 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) + 100, 500));
		// The page changes when the animation starts, not when it ends, so the indicator switches
		// at once.
		if (page != mCurrentPage) {
			mCurrentPage = page;
			fillPages();
			if (mIndicator != null) {
				mIndicator.onSwitched(mPages.get(page), page);
			}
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
			// A touch landing while the scroller still runs is taken at once, so a moving flow can
			// be caught.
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
			// Positive velocity is a swipe to the right, going back a page; snapToPage clamps, so
			// a fling past either end stays on the edge page.
			if (velocity > mSnapVelocity) {
				snapToPage(mCurrentPage - 1);
			} else if (velocity < -mSnapVelocity) {
				snapToPage(mCurrentPage + 1);
			} else if (getWidth() > 0) {
				// Rounds to the nearest page: width 400 and scrollX 620 give (620 + 200) / 400 =
				// 2.
				snapToPage((getScrollX() + getWidth() / 2) / getWidth());
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture settles back on the current page.
			snapToPage(mCurrentPage);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
