/*
 * Shared base for fragments that mirrors BaseActivity. It builds a new BaseView in onCreateView,
 * lets the subclass fill it in the abstract onCreateView(), and routes title-bar, content, error
 * and empty-state calls to that view. In onCreate it creates its own BelbedorDBManager and loads
 * the current user. It keeps one loading dialog at a time, and cancelling that dialog finishes the
 * host activity. Server responses are checked as in the activity, except that other codes toast
 * the raw message. A tap on the network error view only calls the retry callback; the recorded
 * title-bar state is not replayed.
 */
package com.belbedor.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belbedor.bean.BaseResponse;
import com.belbedor.bean.User;
import com.belbedor.db.BelbedorDBManager;
import com.belbedor.obandapp.LoginActivity;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BaseDialog;
import com.belbedor.utils.BaseToast;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.UIHelper;

/**
 * 公共Fragment
 * 
 */
@SuppressLint("InflateParams")
public abstract class BaseFragment extends Fragment implements IBaseView {
	/**上下文*/
	public Context mContext;
	
	/**输入管理器*/
	public InputMethodManager mInput;
	
	/**获取数据库管理器*/
	public BelbedorDBManager mDBManager;
	
	/**数据库保存的用户信息*/
	public User mDbUser;
	
	/**当前登录的用户id*/
	public String mUserId;
	
	/**全局loading*/
	private Dialog mLoading;

	/**公共fragment的自定义view*/
	private BaseView mBaseView;
	
	private IBaseView.InitUI init;

	private int resid;

	/**标题*/
	private String titleText;
	
	/**右边文本*/
	private String rightText;
	
	/**左边监听*/
	private OnClickListener leftonClickListener;

	/**右边监听*/
	private OnClickListener rightonClickListener;

	/**
	 * A sentinel outside the View visibility constants (0, 4, 8) marking a visibility that was
	 * never set.
	 */
	private static final int DEFAULT_VISABLE = -1111;

	/**标题显示*/
	private int titleVisable = DEFAULT_VISABLE;
	
	/**左边按钮显示*/
	private int leftVisable = DEFAULT_VISABLE;
	
	/**右边按钮显示*/
	private int rightVisable = DEFAULT_VISABLE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity becomes mContext, so onCreate must run while the fragment is attached;
		// the input manager, database and dialogs all use it.
		mContext = this.getActivity();
		mInput = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Creates the database manager before the user lookup that reads it. Subclasses can
		// override initDBManager to supply their own.
		initDBManager();
		mUserId = SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid");
		if (!TextUtils.isEmpty(mUserId)) {
			mDbUser = mDBManager.getUserById(mUserId);
		}
	}

	public void initDBManager()
	{
		mDBManager = new BelbedorDBManager(mContext);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fresh BaseView is made every time the view is created. Title, content and lookup calls
		// that reach mBaseView must wait until this point.
		mBaseView = new BaseView(mContext);
		// The subclass fills the new BaseView here, before it is returned to the framework.
		onCreateView();
		return mBaseView;
	}

	public abstract void onCreateView();

	/**
	 * Searches only inside the BaseView, so it finds nothing before onCreateView has run.
	 */
	public View findViewById(int id) {
		return mBaseView.findViewById(id);
	}

	@Override
	public void showNetErrorView(final onRetryListener onRetryListener) {
		mBaseView.showNetErrorView(onRetryListener);
		mBaseView.getmBaseViewSubNetError().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Only the callback runs; the fragment keeps its current BaseView.
						if (onRetryListener != null) {
							onRetryListener.callRetry();
						}
					}
				});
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

	public TextView getRightView() {
		return mBaseView.getRightView();
	}

	@Override
	public void addVerticalView(View view) {
		mBaseView.addVerticalView(view);
	}

	/**
	 * Shows a caller-chosen empty layout in place of the default empty view.
	 */
	public void showEmptyView(int layoutId) {
		mBaseView.showEmptyView(layoutId);
	}
	
	public void showLoadingDialog() {
		// Every show variant first dismisses any dialog still showing, so mLoading tracks one
		// dialog.
		dismissLoadingDialog();
		mLoading = BaseDialog.createProgressDialog(mContext, null, mOnCancelListener);
		mLoading.show();
	}
	
	public void showLoadingDialog(String message) {
		dismissLoadingDialog();
		mLoading = BaseDialog.createProgressDialog(mContext, message, mOnCancelListener);
		mLoading.show();
	}

	public void showLoadingDialog(int message) {
		dismissLoadingDialog();
		mLoading = BaseDialog.createProgressDialog(mContext, getResources().getString(message),mOnCancelListener);
		mLoading.show();
	}
	/**
	 * Returns true when the caller should stop, using the same rules as the activity's version.
	 * The one difference is that other codes toast getMsg() unchanged; for example, code "ok"
	 * gives false and a null response gives true.
	 */
	public boolean responseFiter(BaseResponse bResponse){
		boolean isError = true;
		if(bResponse == null){
			BaseToast.showBottomLongToast(R.string.network_fail);
			return true;
		}
		if("F0019".equals(bResponse.getCode())){
			BaseToast.showBottomLongToast(getResources().getString(R.string.loginaginpleasetxt));
			UIHelper.toLogin(getActivity(), LoginActivity.class);
		}else{
			if("ok".equals(bResponse.getCode())){
				isError = false;
			}else{
				BaseToast.showBottomLongToast(bResponse.getMsg());
			}
		}
		return isError;
	}
	
	public void dismissLoadingDialog() {
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}

	public boolean isShow() {
		return (mLoading == null) ? false : mLoading.isShowing();
	}
	public void hideSoftInput(EditText et) {
		// The keyboard is hidden only when the input manager reports an active view, using the
		// given field's window token.
		if(mInput != null && mInput.isActive())
		mInput.hideSoftInputFromWindow(et.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Cancelling a loading dialog closes the host activity, not just this fragment, so
	 * getActivity() must still return it at that moment.
	 */
	private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener(){
		@Override
		public void onCancel(DialogInterface dialog) {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		// The dialog is dismissed before the fragment is destroyed so it does not outlive its
		// host.
		dismissLoadingDialog();
		super.onDestroy();
	}
}
