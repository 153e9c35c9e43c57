/*
 * First step of password recovery: the user enters a phone number or email, asks for a reset code,
 * types it in and moves on to ResetPwdActivity with the code and the account. Clicks and focus
 * changes arrive through onClick and onFocusChange. The two validators read the edit boxes into
 * the shared string fields before anything is sent or passed on. A send request goes through
 * BizVerifyCodeSession and returns in callSendResetVaildCodeCallBack, which starts the Handler
 * countdown that hides the request link for about sixty seconds. A nonzero "from" extra, at
 * creation or on a new intent, closes the screen at once.
 */
package com.belbedor.obandapp;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.belbedor.biz.session.BizVerifyCodeSession;
import com.belbedor.bizcallback.user.BizIsExistsAccountCallBack;
import com.belbedor.bizcallback.verifycode.BizSendResetVaildCodeCallBack;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BaseToast;
import com.belbedor.utils.StringUtils;
import com.belbedor.widget.CustomTextWatch;

/**
 * 找回密码第一步输入手机号、邮箱，获取验证码
 */
public class FindPwdBackActivity extends BaseActivity implements
        IBaseView.InitUI, View.OnClickListener, View.OnFocusChangeListener,
        BizIsExistsAccountCallBack, BizSendResetVaildCodeCallBack {
    public static final String TAG = "FindPwdBackActivity";
    // 手机号输入区域
    private LinearLayout registerPhoneLay;

    private ImageView registerPhoneImg;
    private View registerPhoneArraw;
    private EditText registerPhoneEdit;

    // 手机号输入框的清空按钮区域
    private LinearLayout registerPhoneClearLay;

    // 验证区域
    private LinearLayout registerVerifyCodeLay;
    // 验证码输入框
    private EditText registerVerifyCodeEdit;
    // 注册验证码获取错误显示
    private TextView registerErrorTxt;
    // 注册界面验证码清空按钮及区域
    private LinearLayout registerVerifyCodeClearLay;

    private TextView registerGetVerifyTxt;
    private TextView registerVerifyTimeTxt;

    // 底部上一步下一步按钮
    private Button registerBackBtn;
    private Button registerNextBtn;

    // 手机号输入的字符串
    private String registerPhoneString = null;
    // 邮箱输入的字符串
    private String registerEmailString = null;
    // 验证码输入的字符
    private String registerVerifyCodeString = null;

    /**
     * Seconds left in the resend countdown; set back to 60 on each successful send and lowered by
     * one on each handler tick.
     */
    private int lastTime = 60;
    /**
     * Message code (what value) used for every countdown tick.
     */
    private static final int LASTTIME = 0;

    /**
     * Value of the "from" intent extra, 0 when absent; any other value makes onCreate and
     * onNewIntent close the activity.
     */
    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentParam();
        // Checked before any setup, so a nonzero extra finishes without initialising the database
        // manager or the content view.
        if (from != 0) {
            finish();
        } else {
            this.initDbManager();
            this.showLeft(View.GONE);
            this.setTitleText(R.string.forgetpwdtxt);
            this.showContentView(R.layout.findpwdback_layout, this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Overwrites from with the new intent's extra, so a later launch with a nonzero value also
        // closes this instance.
        from = intent.getIntExtra("from", 0);
        if (from != 0) {
            finish();
        }
    }

    public void getIntentParam() {
        from = this.getIntent().getIntExtra("from", 0);
    }

    @Override
    public void initUi() {
        registerPhoneLay = (LinearLayout) findViewById(R.id.findbackpwd_phonelay);
        registerPhoneImg = (ImageView) findViewById(R.id.findbackpwd_phoneimg);
        registerPhoneArraw = findViewById(R.id.findbackpwd_phonearraw);
        registerPhoneEdit = (EditText) findViewById(R.id.findbackpwd_phoneedit);
        registerPhoneClearLay = (LinearLayout) findViewById(R.id.findbackpwd_phoneclearlay);
        registerVerifyCodeLay = (LinearLayout) findViewById(R.id.findbackpwd_verifycodelay);
        registerVerifyCodeEdit = (EditText) findViewById(R.id.findbackpwd_verifycodeedit);
        registerVerifyCodeClearLay = (LinearLayout) findViewById(R.id.findbackpwd_verifycodeclearlay);
        registerGetVerifyTxt = (TextView) findViewById(R.id.findbackpwd_verifytxt);
        // OR-ing with the current flags adds the underline and keeps any paint flags already set.
        registerGetVerifyTxt.getPaint().setFlags(registerGetVerifyTxt.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        registerVerifyTimeTxt = (TextView) findViewById(R.id.findbackpwd_verifytimetxt);
        registerBackBtn = (Button) findViewById(R.id.findbackpwd_backbtn);
        registerNextBtn = (Button) findViewById(R.id.findbackpwd_nextbtn);
        registerErrorTxt = (TextView) findViewById(R.id.findbackpwd_errortxt);
        registerBackBtn.setOnClickListener(this);
        registerNextBtn.setOnClickListener(this);

        registerPhoneEdit.setOnFocusChangeListener(this);
        // Each edit box gets its own CustomTextWatch, built with that box's clear area.
        registerPhoneEdit.addTextChangedListener(new CustomTextWatch(this,
                registerPhoneClearLay));
        registerVerifyCodeEdit.setOnFocusChangeListener(this);
        registerVerifyCodeEdit.addTextChangedListener(new CustomTextWatch(this,
                registerVerifyCodeClearLay));
        registerPhoneClearLay.setOnClickListener(this);
        registerVerifyCodeClearLay.setOnClickListener(this);
        registerGetVerifyTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.findbackpwd_phoneclearlay:
            // The clear area empties its field only while it is shown on screen.
            if (registerPhoneClearLay.isShown()) {
                registerPhoneEdit.setText("");
            }
            break;
        case R.id.findbackpwd_verifycodeclearlay:
            if (registerVerifyCodeClearLay.isShown()) {
                registerVerifyCodeEdit.setText("");
            }
            break;
        case R.id.findbackpwd_verifytxt:
            // Validation also stores the trimmed account in registerPhoneString, which getType and
            // the send call below read.
            if (getVerifyCodeInputVerify()) {
                // The loading dialog is dismissed again in callSendResetVaildCodeCallBack.
                showLoadingDialog();
                BizVerifyCodeSession session = new BizVerifyCodeSession(mContext);
                session.sendResetVaildCode(getType(),
                        StringUtils.setDefaultValue(registerPhoneString), this);
            }
            break;
        case R.id.findbackpwd_backbtn:
            finish();
            break;
        case R.id.findbackpwd_nextbtn:
            // Re-reads both fields, so the extras carry what is typed now; this activity is not
            // finished and stays beneath ResetPwdActivity.
            if (verifyRegisterOne()) {
                Intent toResetPwd = new Intent(FindPwdBackActivity.this,
                        ResetPwdActivity.class);
                toResetPwd.putExtra("vaildCode", registerVerifyCodeString);
                toResetPwd.putExtra("account", registerPhoneString);
                startActivity(toResetPwd);
            }
            break;
        default:
            break;
        }
    }

    public String getType() {
        // Any value that fails isEmail counts as mobile, so the result depends on a validator
        // having run first; a valid phone number gives "mobile".
        return StringUtils.isEmail(registerPhoneString) ? "email" : "mobile";

    }

    public void showError(String errorMsg) {
        BaseToast.showBottomLongToast(errorMsg);
    }

    public void showError(int errorId) {
        BaseToast.showBottomLongToast(errorId);
    }

    /**
     * 验证注册界面信息的输入方法
     */
    public boolean verifyRegisterOne() {
        // Checks run in order: empty account, then an account that is neither phone nor email
        // (both show the same message), then an empty code; only the first failure is shown and
        // result stays false.
        boolean result = false;
        // Stores the trimmed inputs in the fields so the next-button handler can pass them on.
        registerPhoneString = registerPhoneEdit.getText().toString().trim();
        registerVerifyCodeString = registerVerifyCodeEdit.getText().toString()
                .trim();
        if (TextUtils.isEmpty(registerPhoneString)) {
            showError(R.string.mustinputphoneoremailtxt);
        } else if (!StringUtils.isPhoneNO(registerPhoneString)
                && !StringUtils.isEmail(registerPhoneString)) {
            showError(R.string.mustinputphoneoremailtxt);
        } else if (TextUtils.isEmpty(registerVerifyCodeString)) {
            showError(R.string.inputverifycodetxt);
        } else {
            result = true;
        }
        return result;
    }

    public boolean getVerifyCodeInputVerify() {
        // Same account checks as verifyRegisterOne but without the code field, so a code can be
        // requested before one is typed.
        boolean result = false;
        registerPhoneString = registerPhoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(registerPhoneString)) {
            showError(R.string.mustinputphoneoremailtxt);
        } else if (!StringUtils.isPhoneNO(registerPhoneString)
                && !StringUtils.isEmail(registerPhoneString)) {
            showError(R.string.mustinputphoneoremailtxt);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
        case R.id.findbackpwd_phoneedit:
            if (hasFocus) {
                // Highlights the container of the focused box and restores the normal background
                // when focus leaves.
                registerPhoneLay.setBackgroundResource(R.drawable.editlaybg_checked);
            } else {
                registerPhoneLay.setBackgroundResource(R.drawable.editlaybg_normal);
            }
            break;
        case R.id.findbackpwd_verifycodeedit:
            if (hasFocus) {
                registerVerifyCodeLay
                        .setBackgroundResource(R.drawable.editlaybg_checked);
            } else {
                registerVerifyCodeLay
                        .setBackgroundResource(R.drawable.editlaybg_normal);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, so no tick touches the views of a destroyed activity.
        handler.removeMessages(LASTTIME);
        super.onDestroy();
    }

    // 验证码重新获取的倒计时，每秒递减一次
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            switch (msg.what) {
            case LASTTIME:
                // The text is set before the zero check, so the last tick shows 0 before the link
                // comes back.
                registerVerifyTimeTxt.setText(lastTime + "秒后重新获取验证码");
                // At zero no new message is posted, which ends the loop; the request link returns
                // with its retry text and the countdown text is hidden.
                if (lastTime == 0) {
                    // Clears any tick still queued so the loop cannot go on after the reset.
                    if (handler.hasMessages(LASTTIME)) {
                        handler.removeMessages(LASTTIME);
                    }
                    registerGetVerifyTxt.setVisibility(View.VISIBLE);
                    registerGetVerifyTxt.setText(getResources().getString(
                            R.string.getverifycodeagintxt));
                    registerVerifyTimeTxt.setVisibility(View.GONE);
                } else {
                    lastTime--;
                    // Each tick posts the next one a second later; from lastTime = 60 the text
                    // shows 60, 59 and so on, and the 61st tick reaches 0.
                    handler.sendEmptyMessageDelayed(LASTTIME, 1000);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void callBizIsExistsAccountCallBack(RspStringEntity r) {
        dismissLoadingDialog();
        if (responseFiter(r)) {
        }
    }

    @Override
    public void callSendResetVaildCodeCallBack(RspStringEntity r) {
        dismissLoadingDialog();
        // The countdown and the confirmation toast happen only when responseFiter returns false.
        if (!responseFiter(r)) {
            // With the request link hidden during the countdown, a new code cannot be requested
            // until the loop reaches zero.
            registerGetVerifyTxt.setVisibility(View.GONE);
            registerVerifyTimeTxt.setVisibility(View.VISIBLE);
            lastTime = 60;
            // lastTime is reset first and the first tick is sent without delay, so 60 shows at
            // once.
            handler.sendEmptyMessage(LASTTIME);
            // getType reads the account stored when the request was made and picks the email or
            // phone toast.
            if ("email".equals(getType())) {
                BaseToast
                        .showBottomLongToast(R.string.verifycodesendtoemailtxt);
            } else {
                BaseToast
                        .showBottomLongToast(R.string.verifycodesendtophonetxt);
            }
        }
    }
}
