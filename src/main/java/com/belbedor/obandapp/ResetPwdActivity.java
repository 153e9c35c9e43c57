/*
 * Lets a user set a new password once an account and a verification code have been passed in
 * through the launching Intent. onCreate builds the screen and reads those two extras. The confirm
 * button runs the two-field check; if it passes, it shows a loading dialog and passes the code,
 * account and new password to BizUserSession.resetPwd, with this activity as the callback.
 * callBizResetPwdCallBack closes the dialog and, when responseFiter does not reject the response,
 * returns to LoginActivity. Focus changes only restyle the two input rows, and each row's clear
 * area empties its own field.
 */
package com.belbedor.obandapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.bean.RspStringEntity;
import com.belbedor.biz.session.BizUserSession;
import com.belbedor.bizcallback.user.BizResetPwdCallBack;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BaseToast;
import com.belbedor.utils.StringUtils;
import com.belbedor.widget.CustomTextWatch;

public class ResetPwdActivity extends BaseActivity implements IBaseView.InitUI, View.OnClickListener, View.OnFocusChangeListener, BizResetPwdCallBack {
	
	public final static String TAG=ResetPwdActivity.class.getSimpleName();
	
	private LinearLayout registerPwdLay,registerPwdClearLay,registerPwdAginLay,registerPwdAginClearLay;//密码输入框框布局
	private ImageView registerPwdImg,registerPwdAginImg;//密码输入框图标
	private View registerPwdArraw,registerPwdAginArraw;//密码输入框箭头
	private EditText registerPwdEdit,registerPwdAginEdit;//密码输入框
	private Button registerStartBtn;//确定
	private String registerPwdString,//密码
			        registerPwdAginString;//再次密码
	private TextView  registerErrorTxt;//错误提示栏
	/**
	 * Set by getIntentParam; a missing extra leaves null, which is passed unchanged into resetPwd.
	 */
	private String account,vaildCode;//帐号及验证码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDbManager();
		showLeft(View.GONE);
		setTitleText(R.string.resetpwdtxt);
		showContentView(R.layout.resetpwd_layout, this);
		// Runs after the content view is set, so both extras are read before any click can send
		// them.
		getIntentParam();
	}
	
	public void getIntentParam(){
		Intent intent=getIntent();
		vaildCode=intent.getStringExtra("vaildCode");
		account=intent.getStringExtra("account");
	}

	@Override
	public void initUi() {
		registerPwdLay=(LinearLayout) findViewById(R.id.resetpwd_pwdlay);
		registerPwdImg=(ImageView) findViewById(R.id.resetpwd_pwdimg);
		registerPwdArraw=findViewById(R.id.resetpwd_pwdarraw);
		registerPwdEdit=(EditText) findViewById(R.id.resetpwd_pwdedit);
		registerPwdClearLay=(LinearLayout) findViewById(R.id.resetpwd_pwdclearlay);
		registerPwdAginLay=(LinearLayout) findViewById(R.id.resetpwd_pwdaginlay);
		registerPwdAginImg=(ImageView) findViewById(R.id.resetpwd_pwdaginimg);
		registerPwdAginArraw=findViewById(R.id.resetpwd_pwdaginarraw);
		registerPwdAginEdit=(EditText) findViewById(R.id.resetpwd_pwdaginedit);
		registerPwdAginClearLay=(LinearLayout) findViewById(R.id.resetpwd_pwdaginclearlay);
		registerStartBtn=(Button) findViewById(R.id.resetpwd_okbtn);
		registerErrorTxt=(TextView) findViewById(R.id.resetpwd_errortxt);
		registerStartBtn.setOnClickListener(this);
		registerPwdEdit.setOnFocusChangeListener(this);
		// Each field gets its own watcher bound to its own clear area, whose visibility the clear
		// clicks check.
		registerPwdEdit.addTextChangedListener(new CustomTextWatch(ResetPwdActivity.this,registerPwdClearLay));
		registerPwdAginEdit.setOnFocusChangeListener(this);
		registerPwdAginEdit.addTextChangedListener(new CustomTextWatch(ResetPwdActivity.this,registerPwdAginClearLay));
		registerPwdClearLay.setOnClickListener(this);
		registerPwdAginClearLay.setOnClickListener(this);
	}

	/**
	 * 校验两次输入的新密码
	 */
	public boolean verifyRegisterThree() {
		// Both values are trimmed before any check, so "abc1 " and "abc1" count as equal. Checks
		// run in order: empty, format by StringUtils.isVerifyPwd, confirmation empty, mismatch.
		// Only the first failure is shown.
		registerPwdString=registerPwdEdit.getText().toString().trim();
		registerPwdAginString=registerPwdAginEdit.getText().toString().trim();
		if (TextUtils.isEmpty(registerPwdString)) {
			showError(R.string.inputpwdtxt);
			return false;
		} else if (!StringUtils.isVerifyPwd(registerPwdString)) {
			showError(R.string.pwdverifytxt);
			return false;
		} else if(TextUtils.isEmpty(registerPwdAginString)){
			showError(R.string.inputpwdaginetxt);
			return false;
		} else if(!registerPwdString.equals(registerPwdAginString)){
			showError(R.string.twopwdisnotsametxt);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Both overloads show the message as a long toast at the bottom of the screen.
	 */
	public void showError(int resId) {
		BaseToast.showBottomLongToast(resId);
	}
	
	public void showError(String info) {
		BaseToast.showBottomLongToast(info);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetpwd_pwdclearlay:
			// The clear area empties its field only while it is shown on screen.
			if (registerPwdClearLay.isShown()) {
				registerPwdEdit.setText("");
			}
			break;
		case R.id.resetpwd_pwdaginclearlay:
			if (registerPwdAginClearLay.isShown()) {
				registerPwdAginEdit.setText("");
			}
			break;
		case R.id.resetpwd_okbtn:
			// verifyRegisterThree has just set registerPwdAginString, and it equals the first
			// entry, so sending the confirmation value sends the same password; "mobile" is always
			// passed as a fixed argument.
			if(verifyRegisterThree()){
				// The dialog stays up until callBizResetPwdCallBack dismisses it.
				showLoadingDialog();
				BizUserSession sessionBiz=new BizUserSession(mContext);
				sessionBiz.resetPwd(vaildCode,account, StringUtils.setDefaultValue(registerPwdAginString), "mobile",this);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.resetpwd_pwdedit:
			// A focused row gets the checked background, icon and arrow color; losing focus
			// restores the normal ones.
			if (hasFocus) {
				registerPwdLay.setBackgroundResource(R.drawable.editlaybg_checked);
				registerPwdImg.setImageResource(R.drawable.register_two_nameicon_checked);
				registerPwdArraw.setBackgroundResource(R.color.agelist_checkedcolor);
			} else {
				registerPwdLay.setBackgroundResource(R.drawable.editlaybg_normal);
				registerPwdImg.setImageResource(R.drawable.register_two_nameicon_normal);
				registerPwdArraw.setBackgroundResource(R.color.editlayviewbgcolor);
			}
			break;
		case R.id.resetpwd_pwdaginedit:
			if (hasFocus) {
				registerPwdAginLay.setBackgroundResource(R.drawable.editlaybg_checked);
				registerPwdAginImg.setImageResource(R.drawable.register_two_nameicon_checked);
				registerPwdAginArraw.setBackgroundResource(R.color.agelist_checkedcolor);
			} else {
				registerPwdAginLay.setBackgroundResource(R.drawable.editlaybg_normal);
				registerPwdAginImg.setImageResource(R.drawable.register_two_nameicon_normal);
				registerPwdAginArraw.setBackgroundResource(R.color.editlayviewbgcolor);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void callBizResetPwdCallBack(RspStringEntity appData) {
		// Dismissed before the response check, so the dialog closes on a rejected response too.
		dismissLoadingDialog();
		if(!responseFiter(appData)){
			BaseToast.showBottomLongToast(R.string.resetpwdsuccesstxt);
			Intent toLogin=new Intent(this,LoginActivity.class);
			// CLEAR_TOP removes any activities above an existing LoginActivity in the task, and
			// finish closes this screen, so Back does not return here.
			toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(toLogin);
			finish();
		}
	}

}
