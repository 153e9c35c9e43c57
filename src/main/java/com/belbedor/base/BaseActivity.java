/*
 * Shared base for screens whose content lives in a BaseView, set as the content view in onCreate.
 * The BaseView holds a title bar, a content area and error and empty states. Each title-bar setter
 * applies its value to the BaseView and also records it in a field. When the network error view is
 * tapped, a fresh BaseView is built and that recorded state is replayed, with the content layout
 * and init callback, before the retry callback runs. The class also looks up the logged-in user
 * through mDBManager, keeps one loading dialog at a time, and turns server responses into an error
 * flag with toasts or a redirect to login.
 */
package com.belbedor.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.belbedor.bean.BaseResponse;
import com.belbedor.bean.User;
import com.belbedor.obandapp.LoginActivity;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BaseDialog;
import com.belbedor.utils.BaseToast;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.StringUtils;
import com.belbedor.utils.UIHelper;

/**
 * 公共Activity
 * 
 */
@SuppressLint("InflateParams")
public class BaseActivity extends BaseVarActivity implements IBaseView {

	private BaseView mBaseView;
	public User mDbUser;
	/**
	 * Read from shared preferences in onCreate. When it is empty, mDbUser stays null.
	 */
	public String mUserId;
	private InputMethodManager mInput;
	private IBaseView.InitUI init;

	/**
	 * The last layout id and init callback passed to the content methods, replayed by the retry
	 * handler.
	 */
	private int resid;
	/**
	 * Zero counts as never set, so a colour value of 0 is not reapplied after a retry.
	 */
	private int titleColor;
	
	private Dialog mLoading;

	private String titleText;
	private String rightText;
	private OnClickListener leftonClickListener;

	private OnClickListener rightonClickListener, rightDietOnClickListener;

	private OnClickListener mBackOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	/**
	 * A sentinel outside the View visibility constants (0, 4, 8). It marks a visibility that was
	 * never set, so a retry leaves that item at the BaseView default.
	 */
	private static final int DEFAULT_VISABLE = -1111;

	private int titleVisable = DEFAULT_VISABLE;
	private int leftVisable = DEFAULT_VISABLE;
	private int rightVisable = DEFAULT_VISABLE;
	private int rightDietVisable = DEFAULT_VISABLE;
	/**
	 * Off by default; when enabled, dispatchTouchEvent lets the BaseView gesture detector decide
	 * the result.
	 */
	private boolean mEnableSliding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		super.onCreate(savedInstanceState);
		mBaseView = new BaseView(mContext);
		mInput = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(mBaseView);
		// Runs before the user lookup below, which reads mDBManager.
		initDbManager();
		// The default left action closes the screen. Subclasses can replace it, and whichever
		// listener is set is kept for retries.
		setLeftClickListener(mBackOnClickListener);
		mUserId = SharedPreferenceUtils.getValueByKey(this, "currentuserid");
		if (!TextUtils.isEmpty(mUserId)) {
			mDbUser = mDBManager.getUserById(mUserId);
		}
	}
	
	public void setBaseViewCustomeGestureListener(BaseView.CustomGestureLitsener mCustomGestureLitsener){
		mBaseView.setCustomGestureLitsener(mCustomGestureLitsener);
	}

	@Override
	public void showNetErrorView(final onRetryListener onRetryListener) {
		mBaseView.showNetErrorView(onRetryListener);
		mBaseView.getmBaseViewSubNetError().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// rebuild the base view and restore the saved title bar state
						mBaseView = null;
						mBaseView = new BaseView(mContext);
						setContentView(mBaseView);
						if(!TextUtils.isEmpty(titleText))
						{
							BaseActivity.this.setTitleText(titleText);
						}
						if(titleColor != 0)
						{
							setTitleBgColor(titleColor);
						}
						if(!TextUtils.isEmpty(rightText))
						{
							setRightText(rightText);
						}
						if(titleVisable != DEFAULT_VISABLE)
						{
							setTitleVisiable(titleVisable);
						}
						if(rightVisable != DEFAULT_VISABLE)
						{
							showRight(rightVisable);
						}
						if(rightDietVisable != DEFAULT_VISABLE)
						{
							showRightDiet(rightDietVisable);
						}
						if(leftVisable != DEFAULT_VISABLE)
						{
							showLeft(leftVisable);
						}
						if(leftonClickListener != null)
						{
							BaseActivity.this.setLeftClickListener(leftonClickListener);
						}
						if(rightonClickListener != null)
						{
							BaseActivity.this.setRightClickListener(rightonClickListener);
						}
						if(rightDietOnClickListener != null)
						{
							BaseActivity.this.setRightDietClickListener(rightDietOnClickListener);
						}
						// Content comes back after the title bar. resid is 0 and init is null if
						// neither content method had been called before.
						showContentView(resid, init);
						// The retry callback runs last, once the new view is in place, so it can
						// fill the restored content.
						if (onRetryListener != null) {
							onRetryListener.callRetry();
						}
					}
				});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Views still receive the event through super, but the return value comes from the
		// BaseView gesture detector. The activity reports a touch as consumed only when the
		// detector does.
		if (mEnableSliding) {
			super.dispatchTouchEvent(ev);
			return mBaseView.getmDetector().onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void enableSliding(boolean enableSliding) {
		mEnableSliding = enableSliding;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key finishes the screen, with RESULT_OK and the
		// reverse slide; repeats skip this. super.onKeyDown is still called in every case.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void showSubTechErrorView() {
		mBaseView.showSubTechErrorView();
	}

	@Override
	public void showEmptyView() {
		mBaseView.showEmptyView();
	}

	@Override
	public void addContentView(int resid) {
		// Recorded so the retry handler can rebuild the same layout.
		this.resid = resid;
		mBaseView.addContentView(resid);
	}

	@Override
	public void showContentView(InitUI init) {
		this.init = init;
		mBaseView.showContentView(init);
	}

	@Override
	public void showContentView(int resId, InitUI init) {
		this.resid = resId;
		this.init = init;
		mBaseView.showContentView(resId, init);
	}

	/**
	 * 设置是否显示标题
	 * 
	 */
	public void setTitleVisiable(int visiable) {
		titleVisable = visiable;
		mBaseView.setTitleVisiable(visiable);
	}

	@Override
	public void setTitleText(int resId) {
		titleText = mContext.getResources().getString(resId);
		mBaseView.setTitleText(resId);
	}

	@Override
	public void setTitleText(String title) {
		titleText = title;
		mBaseView.setTitleText(title);
	}

	public void setTitleBgColor(int color) {
		titleColor = color;
		mBaseView.setTitleBgColor(color);
	}

	/**
	 * 显示左边的按钮
	 * 
	 * @param visiable
	 */
	public void showLeft(int visiable) {
		leftVisable = visiable;
		mBaseView.showLeft(visiable);
	}

	/**
	 * 显示右边的按钮
	 * 
	 * @param visiable
	 */
	public void showRight(int visiable) {
		rightVisable = visiable;
		mBaseView.showRight(visiable);
	}

	public void setRightText(String text) {
		this.rightText = text;
		mBaseView.setRightText(text);
	}

	public void setLeftClickListener(OnClickListener onClickListener) {
		leftonClickListener = onClickListener;
		mBaseView.setLeftClickListener(onClickListener);
	}

	public void setRightClickListener(OnClickListener onClickListener) {
		rightonClickListener = onClickListener;
		mBaseView.setRightClickListener(onClickListener);
	}
	
	public void showRightDiet(int visible) {
		rightDietVisable = visible;
		mBaseView.showRightDiet(visible);
	}

	public void setRightDietClickListener(OnClickListener onClick) {
		rightDietOnClickListener = onClick;
		mBaseView.setRightDietClickListener(onClick);
	}

	public TextView getRightView() {
		return mBaseView.getRightView();
	}

	@Override
	public void addVerticalView(View view) {
		mBaseView.addVerticalView(view);
	}

	public void showLoadingDialog() {
		// Every show variant first dismisses any dialog still showing, so mLoading tracks just one
		// dialog at a time.
		dismissLoadingDialog();
		// Cancelling this dialog finishes the whole activity through mOnCancelListener.
		mLoading = BaseDialog.createProgressDialog(mContext, null, mOnCancelListener);
		mLoading.show();
	}
	
	public void showLoadingDialog(String message) {
		dismissLoadingDialog();
		mLoading = BaseDialog.createProgressDialog(mContext, message, mOnCancelListener);
		mLoading.show();
	}
	
	public void showNoDismissLoadingDialog(boolean cancelable,String message) {
		dismissLoadingDialog();
		mLoading = BaseDialog.createProgressDialog(mContext, message, mOnCancelListener,cancelable);
		mLoading.show();
	}
	
	public void showNoDismissLoadingDialog(boolean cancelable,int message) {
		dismissLoadingDialog();
		mLoading = BaseDialog.createProgressDialog(mContext, getResources().getString(message), mOnCancelListener,cancelable);
		mLoading.show();
	}
	
	public void showLoadingDialog(int message) {
		dismissLoadingDialog();
		mLoading = BaseDialog.createProgressDialog(mContext, getResources().getString(message), mOnCancelListener);
		mLoading.show();
	}
	
	/**
	 * Returns true when the caller should stop. A null response toasts a network failure. Code
	 * F0019 toasts a log-in-again prompt, opens LoginActivity and returns true. Code "ok" returns
	 * false. Any other code toasts its message after StringUtils.getMsg and returns true. Example:
	 * code "E1" with message "x" toasts and gives true.
	 */
	public boolean responseFiter(BaseResponse bResponse){
		boolean isError = true;
		if(bResponse == null){
			BaseToast.showBottomLongToast(R.string.network_fail);
			return true;
		}
		if("F0019".equals(bResponse.getCode())){
			BaseToast.showBottomLongToast(getResources().getString(R.string.loginaginpleasetxt));
			UIHelper.toLogin(this, LoginActivity.class);
		}else{
			if("ok".equals(bResponse.getCode())){
				isError = false;
			}else{
				BaseToast.showBottomLongToast(StringUtils.getMsg(bResponse.getMsg()));
			}
		}
		return isError;
	}
	
	public void dismissLoadingDialog() {
		// Does nothing when no dialog was ever created or it is already hidden.
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}

	public boolean isShow() {
		return (mLoading == null) ? false : mLoading.isShowing();
	}
	public boolean isSoftInputShow(){
		// isActive() with no argument reports whether any view is active for the input method,
		// which is not the same as the keyboard being on screen.
		return mInput != null && mInput.isActive();
	}

	public void hideSoftInput() {
		// Uses the decor view's window token, so it does not depend on which view has focus.
		// mInput is set in onCreate, so this must not run before it.
		mInput.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Shared by every loading dialog: cancelling one closes the screen with the reverse slide
	 * animation.
	 */
	private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener(){
		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		}
	};
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before destruction so it does not outlive the activity's window.
		dismissLoadingDialog();
		super.onDestroy();
	}
	
}
