package com.belbedor.base;

import android.view.View;

/**
 * What every screen drawn inside a BaseView offers: content, error and empty states and the title.
 */
public interface IBaseView {

	/** Called once the content layout is in place, to look up and bind its views. */
	public interface InitUI {
		public void initUi();
	}

	/** Called when the user taps the network error view. */
	public interface onRetryListener {
		public void callRetry();
	}

	public void showNetErrorView(onRetryListener onRetryListener);

	public void showSubTechErrorView();

	public void showEmptyView();

	public void addContentView(int resid);

	public void showContentView(InitUI init);

	public void showContentView(int resId, InitUI init);

	public void setTitleText(int resId);

	public void setTitleText(String title);

	public void addVerticalView(View view);

	public void showRightDiet(int visible);

	public void setRightDietClickListener(View.OnClickListener onClickListener);
}
