/*
 * Runs a three-step account registration screen. Step one takes a phone number or email plus a
 * verification code, step two takes nickname, sex, age, weight and height, and step three takes
 * the password twice. The field whitchLay tracks the visible step. Next on step one first asks the
 * server whether the account exists, and the screen advances only in
 * callBizIsExistsAccountCallBack, which stores the returned "vaildToken" that registration later
 * sends. A successful registration triggers a login, and a successful login saves the user, tokens
 * and default sport, sleep and diet targets locally before opening MainActivity in a cleared task.
 */
package com.belbedor.obandapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbedor.adapter.AgeAdapter;
import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.bean.DietSetting;
import com.belbedor.bean.ReqLoginUserEntity;
import com.belbedor.bean.RspLoginUserEntity;
import com.belbedor.bean.RspStringEntity;
import com.belbedor.bean.SleepSetting;
import com.belbedor.bean.SportSetting;
import com.belbedor.bean.User;
import com.belbedor.biz.session.BizUserSession;
import com.belbedor.biz.session.BizVerifyCodeSession;
import com.belbedor.bizcallback.user.BizIsExistsAccountCallBack;
import com.belbedor.bizcallback.user.BizLoginCallBack;
import com.belbedor.bizcallback.user.BizRegisterCallBack;
import com.belbedor.bizcallback.verifycode.BizSendVaildCodeForEmailCallBack;
import com.belbedor.bizcallback.verifycode.BizSendVaildCodeForPhoneCallBack;
import com.belbedor.context.BelbedorAppLog;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BaseToast;
import com.belbedor.utils.PopupHelper;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.StringUtils;
import com.belbedor.widget.CustomTextWatch;
import com.belbedor.widget.TVSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The activity is its own listener for clicks, focus, seek bars and the age list, and it receives
 * all five server callbacks. Each callback first dismisses the loading dialog and returns early
 * when responseFiter reports true for the response.
 */
public class RegisterActivity extends BaseActivity implements IBaseView.InitUI,View.OnClickListener,AdapterView.OnItemClickListener,View.OnFocusChangeListener,SeekBar.OnSeekBarChangeListener,BizSendVaildCodeForPhoneCallBack,BizSendVaildCodeForEmailCallBack,BizRegisterCallBack,BizLoginCallBack, BizIsExistsAccountCallBack {
	/**
	 * Current step, 1 to 3, starting at 1. Callers of showRegisterOne/Two/Three update it
	 * themselves, and onClick clamps it back into 1..3 before handling a click.
	 */
	private int whitchLay = 1;
	/**
	 * Message code for the resend countdown handled by handler.
	 */
	private final static int LASTTIME = 0;
	
	private LinearLayout registerTopLay;
	private LinearLayout registerOneLay;
	private LinearLayout registerTwoLay;
	private LinearLayout registerThreeLay;
	private LinearLayout registerBtnView;
	private LinearLayout registerPhoneLay;
	private LinearLayout registerEmailLay;
	private LinearLayout registerVerifyCodeLay;
	private LinearLayout registerPhoneClearLay;
	private LinearLayout registerEmailClearLay;
	private LinearLayout registerVerifyCodeClearLay;
	private ImageView registerPhoneImg;
	private ImageView registerEmailImg;
	private View registerPhoneArraw;
	private View registerEmailArraw;
	private EditText registerPhoneEdit;
	private EditText registerEmailEdit;
	private EditText registerVerifyCodeEdit;
	private EditText registerNameEdit;
	private EditText registerPwdEdit;
	private EditText registerPwdAginEdit;
    private TextView registerGetVerifyTxt;
    private TextView registerVerifyTimeTxt;
    private TextView registerErrorTxt;
    
    /**
     * Trimmed input values cached by the verify methods and sendVerifyCodeToWhitch. register and
     * login read these cached copies, so they hold what the last validation read, not necessarily
     * the current field text.
     */
    private String registerPhoneString;
    private String registerEmailString;
    private String registerVerifyCodeString;
    private String registerNameString;
    private String registerPwdString;
    private String registerPwdAginString;
    private String registerWeightString;
    private String registerHeightString;
    private String registerAgeString;
    
    private LinearLayout registerNameLay;
    private LinearLayout registerNameClearLay;
    private ImageView registerNameImg;
    private View registerNameArraw;
    
    private ImageView registerBoyImg;//registertwo_boyimg
    private ImageView registerGirlImg;//registertwo_girlimg
    
    private TextView registerAgeTxt;//registertwo_agetxt
    private TextView registerWeightTxt;//registertwo_weighttxt
    private TVSeekBar registerWeightBar;//registertwo_weightseekbar
    private TextView registerHeightTxt;//registertwo_heighttxt
    private TVSeekBar registerHeightBar;//registertwo_heightseekbar
    
    private PopupWindow ageMenu;
    private List<String> ageList=new ArrayList<String>();
    private AgeAdapter ageAdapter;
    private ListView ageListView;
    
    private LinearLayout registerPwdLay;
    private LinearLayout registerPwdAginLay;
    private LinearLayout registerPwdClearLay;
    private LinearLayout registerPwdAginClearLay;
    private ImageView registerPwdImg;
    private ImageView registerPwdAginImg;
    private View registerPwdArraw;
    private View registerPwdAginArraw;
	
	private Button registerBackBtn;
	private Button registerNextBtn;
	private Button registerStartBtn;
	/**
	 * Stays false until one of the sex images is tapped, and verifyRegisterTwo refuses step two
	 * while it is false.
	 */
	private boolean isSex=false;
	/**
	 * 1 after the boy image is tapped, 0 after the girl image. It is sent as "1" or "0" by
	 * register.
	 */
	private int sex=0;
	/**
	 * Seconds left in the resend countdown, reset to 60 on every successful code send.
	 */
	private int lastTime=60;
	/**
	 * Age range sent by register. It keeps this default unless a popup item is chosen, and
	 * registerAgeString is read but not sent.
	 */
	private String ageString="0-5";
	public static final String TAG = "RegisterActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleVisiable(View.GONE);
        showContentView(R.layout.register_layout,this);
    }
    @Override
    public void initUi() {
        registerTopLay=(LinearLayout) findViewById(R.id.register_toplay);
        registerOneLay=(LinearLayout) findViewById(R.id.registeronelay);
        registerTwoLay=(LinearLayout) findViewById(R.id.registertwolay);
        registerThreeLay=(LinearLayout) findViewById(R.id.registerthreelay);
        registerBtnView=(LinearLayout) findViewById(R.id.registerbtnview);
        registerPhoneLay=(LinearLayout) findViewById(R.id.registerone_phonelay);
        registerPhoneImg=(ImageView) findViewById(R.id.registerone_phoneimg);
        registerPhoneArraw=findViewById(R.id.registerone_phonearraw);
        registerPhoneEdit=(EditText) findViewById(R.id.registerone_phoneedit);
        registerPhoneClearLay=(LinearLayout) findViewById(R.id.registerone_phoneclearlay);
        registerEmailLay=(LinearLayout) findViewById(R.id.registerone_emaillay);
        registerEmailImg=(ImageView) findViewById(R.id.registerone_emailimg);
        registerEmailArraw=findViewById(R.id.registerone_emailarraw);
        registerEmailEdit=(EditText) findViewById(R.id.registerone_emailedit);
        registerEmailClearLay=(LinearLayout) findViewById(R.id.registerone_emailclearlay);
        registerVerifyCodeLay=(LinearLayout) findViewById(R.id.registerone_verifycodelay);
        registerVerifyCodeEdit=(EditText) findViewById(R.id.registerone_verifycodeedit);
        registerVerifyCodeClearLay=(LinearLayout) findViewById(R.id.registerone_verifycodeclearlay);
        registerGetVerifyTxt=(TextView) findViewById(R.id.registerone_verifytxt);
        // OR-ing in the underline flag keeps the paint's existing flags, such as anti-aliasing.
        registerGetVerifyTxt.getPaint().setFlags(registerGetVerifyTxt.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        registerVerifyTimeTxt=(TextView) findViewById(R.id.registerone_verifytimetxt);
        registerNameLay=(LinearLayout) findViewById(R.id.registertwo_namelay);
        registerNameImg=(ImageView) findViewById(R.id.registertwo_nameimg);
        registerNameArraw=findViewById(R.id.registertwo_namearraw);
        registerNameEdit=(EditText) findViewById(R.id.registertwo_nameedit);
        registerNameClearLay=(LinearLayout) findViewById(R.id.registertwo_nameclearlay);
        registerBoyImg=(ImageView) findViewById(R.id.registertwo_boyimg);
        registerGirlImg=(ImageView) findViewById(R.id.registertwo_girlimg);
        registerAgeTxt=(TextView) findViewById(R.id.registertwo_agetxt);
        registerWeightTxt=(TextView) findViewById(R.id.registertwo_weighttxt);
        registerWeightBar=(TVSeekBar) findViewById(R.id.registertwo_weightseekbar);
        registerHeightTxt=(TextView) findViewById(R.id.registertwo_heighttxt);
        registerHeightBar=(TVSeekBar) findViewById(R.id.registertwo_heightseekbar);
        registerPwdLay=(LinearLayout) findViewById(R.id.registerthree_pwdlay);
        registerPwdImg=(ImageView) findViewById(R.id.registerthree_pwdimg);
        registerPwdArraw=findViewById(R.id.registerthree_pwdarraw);
        registerPwdEdit=(EditText) findViewById(R.id.registerthree_pwdedit);
        registerPwdClearLay=(LinearLayout) findViewById(R.id.registerthree_pwdclearlay);
        registerPwdAginLay=(LinearLayout) findViewById(R.id.registerthree_pwdaginlay);
        registerPwdAginImg=(ImageView) findViewById(R.id.registerthree_pwdaginimg);
        registerPwdAginArraw=findViewById(R.id.registerthree_pwdaginarraw);
        registerPwdAginEdit=(EditText) findViewById(R.id.registerthree_pwdaginedit);
        registerPwdAginClearLay=(LinearLayout) findViewById(R.id.registerthree_pwdaginclearlay);
        registerBackBtn=(Button) findViewById(R.id.registerbtnview_backbtn);
        registerNextBtn=(Button) findViewById(R.id.registerbtnview_nextbtn);
        registerStartBtn=(Button) findViewById(R.id.registerbtnview_okbtn);
        registerErrorTxt=(TextView) findViewById(R.id.register_errortxt);
        registerBackBtn.setOnClickListener(this);
        registerNextBtn.setOnClickListener(this);
        registerStartBtn.setOnClickListener(this);
        registerAgeTxt.setOnClickListener(this);
        registerPhoneEdit.setOnFocusChangeListener(this);
        registerPhoneEdit.addTextChangedListener(new CustomTextWatch(RegisterActivity.this, registerPhoneClearLay));
        registerEmailEdit.setOnFocusChangeListener(this);
        registerEmailEdit.addTextChangedListener(new CustomTextWatch(RegisterActivity.this, registerEmailClearLay));
        registerVerifyCodeEdit.setOnFocusChangeListener(this);
        registerVerifyCodeEdit.addTextChangedListener(new CustomTextWatch(RegisterActivity.this, registerVerifyCodeClearLay));
        registerNameEdit.setOnFocusChangeListener(this);
        registerNameEdit.addTextChangedListener(new CustomTextWatch(RegisterActivity.this, registerNameClearLay));
        registerPwdEdit.setOnFocusChangeListener(this);
        registerPwdEdit.addTextChangedListener(new CustomTextWatch(RegisterActivity.this, registerPwdClearLay));
        registerPwdAginEdit.setOnFocusChangeListener(this);
        registerPwdAginEdit.addTextChangedListener(new CustomTextWatch(RegisterActivity.this, registerPwdAginClearLay));
        registerWeightBar.setOnSeekBarChangeListener(this);
        registerHeightBar.setOnSeekBarChangeListener(this);
        registerBoyImg.setOnClickListener(this);
        registerGirlImg.setOnClickListener(this);
        registerPhoneClearLay.setOnClickListener(this);
        registerEmailClearLay.setOnClickListener(this);
        registerVerifyCodeClearLay.setOnClickListener(this);
        registerNameClearLay.setOnClickListener(this);
        registerPwdClearLay.setOnClickListener(this);
        registerPwdAginClearLay.setOnClickListener(this);
        registerGetVerifyTxt.setOnClickListener(this);
        initRegisterLay();
    }
    /**
     * Sets the same state as showRegisterOne: step one banner and layout, Back/Next bar visible,
     * start button hidden.
     */
    public void initRegisterLay(){
    	registerTopLay.setBackgroundResource(R.drawable.register_steponeimg);
    	registerOneLay.setVisibility(View.VISIBLE);
    	registerTwoLay.setVisibility(View.GONE);
    	registerThreeLay.setVisibility(View.GONE);
    	registerBtnView.setVisibility(View.VISIBLE);
    	registerStartBtn.setVisibility(View.GONE);
    }
    /**
     * Checks in order and toasts only the first failure. Phone and email may not both be empty, a
     * filled one must be valid, and the code must be non-empty. Example: phone empty, a valid
     * email and an empty code fails only at the code check and shows inputverifycodetxt.
     */
    public boolean verifyRegisterOne(){
    	boolean flag=false;
    	registerPhoneString=registerPhoneEdit.getText().toString().trim();
    	registerEmailString=registerEmailEdit.getText().toString().trim();
    	registerVerifyCodeString=registerVerifyCodeEdit.getText().toString().trim();
    	if(TextUtils.isEmpty(registerPhoneString)&&TextUtils.isEmpty(registerEmailString)){
    		showError(R.string.mustinputphoneoremailtxt);
    	}else if(!TextUtils.isEmpty(registerPhoneString)&&!StringUtils.isPhoneNO(registerPhoneString)){
    		showError(R.string.inputrightphonetxt);
    	}else if(!TextUtils.isEmpty(registerEmailString)&&!StringUtils.isEmail(registerEmailString)){
    		showError(R.string.inputrightemailtxt);
    	}else if(TextUtils.isEmpty(registerVerifyCodeString)){
    		showError(R.string.inputverifycodetxt);
    	}else{
    		flag=true;
    	}
    	return flag;
	}
    /**
     * Reads name, age label and the weight and height labels, whose text setSeekThumb fills from
     * the seek bars. It checks in order: name present, nickname rule, height, weight, then that a
     * sex was picked. The age label is read but never checked.
     */
    public boolean verifyRegisterTwo(){
    	boolean flag=false;
    	registerNameString=registerNameEdit.getText().toString().trim();
    	registerAgeString=registerAgeTxt.getText().toString().trim();
    	registerWeightString=registerWeightTxt.getText().toString().trim();//registertwo_weighttxt
    	registerHeightString=registerHeightTxt.getText().toString().trim();//registertwo_heighttxt
    	if(TextUtils.isEmpty(registerNameString)){
    		showError(R.string.inputnametxt);
    	}else if(!StringUtils.isVerifyNick(registerNameString)){
    		showError(R.string.nickverifytxt);
    	}else if(TextUtils.isEmpty(registerHeightString)){
    		showError("请选择身高");
    	}else if(TextUtils.isEmpty(registerWeightString)){
    		showError("请选择体重");
    	}
    	else if(!isSex){
    		showError(R.string.getsextxt);
    	}else{
    		flag=true;
    	}
    	return flag;
	}
    /**
     * Password must be non-empty, pass isVerifyPwd, and be repeated exactly. The comparison uses
     * the trimmed strings, so surrounding spaces in either field are ignored.
     */
    public boolean verifyRegisterThree(){
    	boolean flag=false;
    	registerPwdString=registerPwdEdit.getText().toString().trim();
    	registerPwdAginString=registerPwdAginEdit.getText().toString().trim();
    	if(TextUtils.isEmpty(registerPwdString)){
    		showError(R.string.inputpwdtxt);
    	}else if(!StringUtils.isVerifyPwd(registerPwdString)){
    		showError(R.string.pwdverifytxt);
    	}else if(TextUtils.isEmpty(registerPwdAginString)){
    		showError(R.string.inputpwdaginetxt);
    	}else if(!registerPwdString.equals(registerPwdAginString)){
    		showError(R.string.twopwdisnotsametxt);
    	}else{
    		flag=true;
    	}
    	return flag;
	}
    /**
     * Both overloads show a long toast at the bottom, one from a string resource id and one from
     * literal text.
     */
    public void showError(int str){
    	BaseToast.showBottomLongToast(str);
    }
    public void showError(String str){
    	BaseToast.showBottomLongToast(str);
    }
    /**
     * Appends the age array to ageList. It is called only while ageMenu is still null, so the
     * items are added once.
     */
    public void initAgeList(){
    	String[] ageItems = getResources().getStringArray(R.array.age_items);
    	ageList.addAll(Arrays.asList(ageItems));
    }
    /**
     * Builds the age popup lazily on the first tap: size from dimension resources, list inflated
     * and bound to ageList, this activity as item listener. Later taps reuse the same window.
     */
    public void createAgeMenuAndShow(View v){
    	if(ageMenu==null){
    		initAgeList();
    		ageMenu = PopupHelper.newBasicPopupWindow(RegisterActivity.this,R.dimen.registertwo_agetxt_width,R.dimen.agepopumenuview_height);
    		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	View menuView = mLayoutInflater.inflate(R.layout.agepopuview, null);
        	ageListView=(ListView) menuView.findViewById(R.id.agepopulistview);
        	ageAdapter=new AgeAdapter(RegisterActivity.this, ageList);
        	ageListView.setAdapter(ageAdapter);
        	ageListView.setOnItemClickListener(this);
        	ageMenu.setContentView(menuView);
        	ageMenu.showAsDropDown(v);
    	}else{
    		ageMenu.showAsDropDown(v);	
    	}
    }
    /**
     * Each showRegister method switches the step banner and which of the three step layouts is
     * visible. Step three swaps the Back/Next bar for the start button.
     */
    public void showRegisterOne(){
    	registerTopLay.setBackgroundResource(R.drawable.register_steponeimg);
    	registerOneLay.setVisibility(View.VISIBLE);
    	registerTwoLay.setVisibility(View.GONE);
    	registerThreeLay.setVisibility(View.GONE);
    	registerBtnView.setVisibility(View.VISIBLE);
    	registerStartBtn.setVisibility(View.GONE);
    }
    public void showRegisterTwo(){
    	registerTopLay.setBackgroundResource(R.drawable.register_steptwoimg);
    	registerOneLay.setVisibility(View.GONE);
    	registerTwoLay.setVisibility(View.VISIBLE);
    	registerThreeLay.setVisibility(View.GONE);
    	registerBtnView.setVisibility(View.VISIBLE);
    	registerStartBtn.setVisibility(View.GONE);
    }
    public void showRegisterThree(){
    	registerTopLay.setBackgroundResource(R.drawable.register_stepthreeimg);
    	registerOneLay.setVisibility(View.GONE);
    	registerTwoLay.setVisibility(View.GONE);
    	registerThreeLay.setVisibility(View.VISIBLE);
    	registerBtnView.setVisibility(View.GONE);
    	registerStartBtn.setVisibility(View.VISIBLE);
    }
    /**
     * Acts on the step being left, because onClick decrements whitchLay only after this call. On
     * step one it finishes the activity.
     */
    public void backShow(){
    	if(whitchLay==1){
    		finish();
    	}else if(whitchLay==2){
    		showRegisterOne();
    	}else if(whitchLay==3){
    		showRegisterTwo();
    	}
    }
    /**
     * Advances only from step one or two. Step three is the last.
     */
    public void nextShow(){
    	if(whitchLay==1){
    		showRegisterTwo();
    	}else if(whitchLay==2){
    		showRegisterThree();
    	}
    }
	@Override
	public void onClick(View v) {
		if(whitchLay<=1){
			whitchLay=1;
		}
		if(whitchLay>=3){
			whitchLay=3;
		}
		switch (v.getId()) {
		case R.id.registerbtnview_backbtn:
			backShow();
			// Decrement comes after backShow so that backShow sees the step the user is leaving.
			whitchLay--;
			break;
		case R.id.registerbtnview_nextbtn:
			// Step one does not advance here. whitchLay stays 1 until
			// callBizIsExistsAccountCallBack succeeds, so the step-two check below cannot also
			// fire on the same click.
			if(whitchLay==1){
				if(verifyRegisterOne()){
				    showLoadingDialog();
                    BizUserSession userSession = new BizUserSession(mContext);
                    // Sends the verification code, phone and email to the existence check. The
                    // result comes back through callBizIsExistsAccountCallBack.
                    userSession.isExistsAccount(StringUtils.setDefaultValue(registerVerifyCodeString), StringUtils.setDefaultValue(registerPhoneString), StringUtils.setDefaultValue(registerEmailString), RegisterActivity.this);
				}
			}
			if(whitchLay==2){
				if(verifyRegisterTwo()){
					nextShow();
					// Step two advances synchronously because it needs no server round trip.
					whitchLay++;
				}
			}
			break;
		case R.id.registerbtnview_okbtn:
			// Registration starts only when both password fields pass; the server result arrives
			// in callBizRegisterCallBack.
			if(verifyRegisterThree()){
				register();
			}
			break;
		case R.id.registerthree_pwdclearlay:
			// Each clear control empties its field only while it is actually displayed.
			if(registerPwdClearLay.isShown()){
				registerPwdEdit.setText("");
			}
			break;
		case R.id.registerthree_pwdaginclearlay:
			if(registerPwdAginClearLay.isShown()){
				registerPwdAginEdit.setText("");
			}
			break;
		case R.id.registertwo_nameclearlay:
			if(registerNameClearLay.isShown()){
				registerNameEdit.setText("");
			}
			break;
		case R.id.registertwo_boyimg:
			// Selecting one sex swaps both images so only one shows as checked, and marks the
			// choice as made.
			registerBoyImg.setImageResource(R.drawable.register_two_man_checked);
			registerGirlImg.setImageResource(R.drawable.register_two_women_normal);
			sex=1;
			isSex=true;
			break;
		case R.id.registertwo_girlimg:
			registerGirlImg.setImageResource(R.drawable.register_two_women_checked);
			registerBoyImg.setImageResource(R.drawable.register_two_man_normal);
			sex=0;
			isSex=true;
			break;
		case R.id.registertwo_agetxt:
			createAgeMenuAndShow(v);
			break;
		case R.id.registerone_phoneclearlay:
			if(registerPhoneClearLay.isShown()){
				registerPhoneEdit.setText("");
			}
			break;
		case R.id.registerone_emailclearlay:
			if(registerEmailClearLay.isShown()){
				registerEmailEdit.setText("");
			}
			break;
		case R.id.registerone_verifycodeclearlay:
			if(registerVerifyCodeClearLay.isShown()){
				registerVerifyCodeEdit.setText("");
			}
			break;
		case R.id.registerone_verifytxt:
            // Phone takes priority: with both fields filled the code goes to the phone, and the
            // email is not validated here.
            int type = sendVerifyCodeToWhitch();
			if(type==0){
				showError(R.string.mustinputphoneoremailtxt);
			}else if(type==1){
				if(!TextUtils.isEmpty(registerPhoneString)&&!StringUtils.isPhoneNO(registerPhoneString)){
		    		showError(R.string.inputrightphonetxt);
				}else{
				    showLoadingDialog();
                    BizVerifyCodeSession codeSession = new BizVerifyCodeSession(mContext);
                    codeSession.sendVaildCodeForPhone(registerPhoneString, RegisterActivity.this);
				}
			}else if(type==2){
				if(!TextUtils.isEmpty(registerEmailString)&&!StringUtils.isEmail(registerEmailString)){
		    		showError(R.string.inputrightemailtxt);
				}else{
				    showLoadingDialog();
                    BizVerifyCodeSession codeSession = new BizVerifyCodeSession(mContext);
                    // The email request passes the literal "email" as its first argument, then the
                    // address.
                    codeSession.sendVaildCodeForEmail("email",registerEmailString, RegisterActivity.this);
				}
			}
			break;
		}
	}

	/**
	 * Builds the User from the values cached during the steps. The password comes from the repeat
	 * field, which verifyRegisterThree has made equal to the first. The token is the "vaildToken"
	 * saved after the existence check.
	 */
	public void register(){
	    showLoadingDialog();
        User userEntity = new User(StringUtils.setDefaultValue(registerNameString), registerPwdAginString, 
                StringUtils.setDefaultValue(registerPhoneString), StringUtils.setDefaultValue(registerEmailString),
                StringUtils.setDefaultValue(ageString), StringUtils.setDefaultValue(registerWeightString),
                StringUtils.setDefaultValue(registerHeightString), sex+"", SharedPreferenceUtils.getValueByKey(RegisterActivity.this, "vaildToken"));
        BizUserSession userSession = new BizUserSession(mContext);
        userSession.register(userEntity,RegisterActivity.this);
	}
	@Override
	protected void onDestroy() {
		if(handler.hasMessages(LASTTIME)){
			handler.removeMessages(LASTTIME);
		}
		super.onDestroy();
	}
	/**
	 * Each LASTTIME message shows the remaining seconds, then either counts down and reposts
	 * itself after 1000 ms or, at zero, brings back the get-code link. Starting from 60, the label
	 * runs 60, 59 … 0 over about a minute (61 messages), and then the link reappears with the
	 * resend text.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LASTTIME:
				registerVerifyTimeTxt.setText(lastTime+"秒后重新获取验证码");{
					// The check comes after setText, so 0 is displayed once before the label is
					// hidden.
					if(lastTime==0){
						if(handler.hasMessages(LASTTIME)){
							handler.removeMessages(LASTTIME);
						}
						registerGetVerifyTxt.setVisibility(View.VISIBLE);
						registerGetVerifyTxt.setText(getResources().getString(R.string.getverifycodeagintxt));
						registerVerifyTimeTxt.setVisibility(View.GONE);
					}else{
						lastTime--;
						handler.sendEmptyMessageDelayed(LASTTIME, 1000);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Also refreshes the cached phone and email strings from the fields. Returns 0 when both are
	 * empty, 1 when the phone is filled (even if the email is too), and 2 when only the email is
	 * filled.
	 */
	public int sendVerifyCodeToWhitch(){
		registerPhoneString=registerPhoneEdit.getText().toString().trim();
		registerEmailString=registerEmailEdit.getText().toString().trim();
		if(TextUtils.isEmpty(registerPhoneString)&&TextUtils.isEmpty(registerEmailString)){
			return 0;
		}else if(!TextUtils.isEmpty(registerPhoneString)){
			return 1;
		}else{
			return 2;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		 switch (parent.getId()) {
		case R.id.agepopulistview:
			if(ageAdapter!=null){
				ageString=ageAdapter.getItem(position);
				registerAgeTxt.setText(ageString);
				ageMenu.dismiss();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	    switch (v.getId()) {
		case R.id.registerone_phoneedit:
			if(hasFocus){
				registerPhoneLay.setBackgroundResource(R.drawable.editlaybg_checked);
				registerPhoneImg.setImageResource(R.drawable.phoneicon_checked);
				registerPhoneArraw.setBackgroundResource(R.color.agelist_checkedcolor);
			}else{
				registerPhoneLay.setBackgroundResource(R.drawable.editlaybg_normal);
				registerPhoneImg.setImageResource(R.drawable.phoneicon_normal);
				registerPhoneArraw.setBackgroundResource(R.color.editlayviewbgcolor);
			}
			break;
		case R.id.registerone_emailedit:
			if(hasFocus){
				registerEmailLay.setBackgroundResource(R.drawable.editlaybg_checked);
				registerEmailImg.setImageResource(R.drawable.emailicon_checked);
				registerEmailArraw.setBackgroundResource(R.color.agelist_checkedcolor);
			}else{
				registerEmailLay.setBackgroundResource(R.drawable.editlaybg_normal);
				registerEmailImg.setImageResource(R.drawable.emailicon_normal);
				registerEmailArraw.setBackgroundResource(R.color.editlayviewbgcolor);
			}
			break;
		case R.id.registerone_verifycodeedit:
			if(hasFocus){
				registerVerifyCodeLay.setBackgroundResource(R.drawable.editlaybg_checked);
			}else{
				registerVerifyCodeLay.setBackgroundResource(R.drawable.editlaybg_normal);
			}
			break;
		case R.id.registertwo_nameedit://registertwo_namelay registertwo_nameimg registertwo_namearraw
			if(hasFocus){
				registerNameLay.setBackgroundResource(R.drawable.editlaybg_checked);
				registerNameImg.setImageResource(R.drawable.register_two_nameicon_checked);
				registerNameArraw.setBackgroundResource(R.color.agelist_checkedcolor);
			}else{
				registerNameLay.setBackgroundResource(R.drawable.editlaybg_normal);
				registerNameImg.setImageResource(R.drawable.register_two_nameicon_normal);
				registerNameArraw.setBackgroundResource(R.color.editlayviewbgcolor);
			}
			break;
		case R.id.registerthree_pwdedit://registerthree_pwdimg registerthree_pwdarraw
			if(hasFocus){
				registerPwdLay.setBackgroundResource(R.drawable.editlaybg_checked);
				registerPwdImg.setImageResource(R.drawable.register_two_nameicon_checked);
				registerPwdArraw.setBackgroundResource(R.color.agelist_checkedcolor);
			}else{
				registerPwdLay.setBackgroundResource(R.drawable.editlaybg_normal);
				registerPwdImg.setImageResource(R.drawable.register_two_nameicon_normal);
				registerPwdArraw.setBackgroundResource(R.color.editlayviewbgcolor);
			}
			break;
		case R.id.registerthree_pwdaginedit://registerthree_pwdaginimg registerthree_pwdaginarraw
			if(hasFocus){
				registerPwdAginLay.setBackgroundResource(R.drawable.editlaybg_checked);
				registerPwdAginImg.setImageResource(R.drawable.register_two_nameicon_checked);
				registerPwdAginArraw.setBackgroundResource(R.color.agelist_checkedcolor);
			}else{
				registerPwdAginLay.setBackgroundResource(R.drawable.editlaybg_normal);
				registerPwdAginImg.setImageResource(R.drawable.register_two_nameicon_normal);
				registerPwdAginArraw.setBackgroundResource(R.color.editlayviewbgcolor);
			}
			break;
		}
	}
    /**
     * Centres the value label over the seek bar thumb: left margin = thumb centre x − half the
     * label width, clamped at 0. Example: thumb centre 120 px with a 40 px label gives margin 100;
     * centre 10 gives −10, clamped to 0. The label width used is the one before the new text is
     * set.
     */
    private void setSeekThumb(TVSeekBar seekBar, TextView textView) {
		RelativeLayout.LayoutParams labelParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	int leftmargin=(seekBar.getSeekBarThumb().getBounds().centerX()-textView.getWidth()/2);
    	if(leftmargin<0){
    		leftmargin=0;
    	}
    	labelParams.leftMargin=leftmargin;
		textView.setLayoutParams(labelParams);
		// The progress number written here is the weight or height value that verifyRegisterTwo
		// later reads back from the label.
		textView.setText(""+seekBar.getProgress());
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
		switch (seekBar.getId()) {
		case R.id.registertwo_weightseekbar://registertwo_weighttxt
			setSeekThumb(registerWeightBar, registerWeightTxt);
			break;
		case R.id.registertwo_heightseekbar://registertwo_heighttxt
			setSeekThumb(registerHeightBar, registerHeightTxt);
			break;
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}
	@Override
	public void callSendVaildCodeForPhoneCallBack(RspStringEntity r) {
		dismissLoadingDialog();
		if (responseFiter(r)) {
			return;
		}
		registerGetVerifyTxt.setVisibility(View.GONE);
		registerVerifyTimeTxt.setVisibility(View.VISIBLE);
		lastTime=60;
		handler.sendEmptyMessage(LASTTIME);
		BaseToast.showBottomLongToast(R.string.verifycodesendtophonetxt);
	}
	@Override
	public void callSendVaildCodeForEmailCallBack(RspStringEntity r) {
		dismissLoadingDialog();
		if (responseFiter(r)) {
			return;
		}
		registerGetVerifyTxt.setVisibility(View.GONE);
		registerVerifyTimeTxt.setVisibility(View.VISIBLE);
		lastTime=60;
		handler.sendEmptyMessage(LASTTIME);
		BaseToast.showBottomLongToast(R.string.verifycodesendtoemailtxt);
	}
	@Override
	public void callBizRegisterCallBack(RspStringEntity r) {
		dismissLoadingDialog();
		if (responseFiter(r)) {
			return;
		}
		login();
	}
	/**
	 * Re-reads the phone and email fields through sendVerifyCodeToWhitch and logs in with the
	 * phone when it is filled, otherwise the email. The password is the repeat field, and "mobile"
	 * is passed as the third login argument.
	 */
	public void login() {
	    showLoadingDialog();
	    String account = "";
	    String pwd = "";
	    int type = sendVerifyCodeToWhitch();
	    if (type == 1) {
            account = registerPhoneString;
        } else {
            account = registerEmailString;
        }
	    pwd = registerPwdAginString;
        ReqLoginUserEntity loginEntity = new ReqLoginUserEntity(account, pwd,"mobile");

        BizUserSession userSession = new BizUserSession(mContext);
        userSession.login(loginEntity, RegisterActivity.this);
    }
	
	@Override
	public void callBizLoginCallBack(RspLoginUserEntity r) {
		dismissLoadingDialog();
		if (responseFiter(r)) {
			return;
		}
		this.mDBManager.saveUser(r.getResult());
		if(r.getResult() != null){
			BelbedorAppLog.v(TAG, "nickname========" + r.getResult().getUserName());
		}
		BaseToast.showBottomLongToast(R.string.registersuccesstxt);
        SharedPreferenceUtils.putValueAndKey(mContext, "currentuserid", r.getResult().getId());
		SharedPreferenceUtils.putValueAndKey(this, "firstopen", "1");
        if(r.getResult() != null){
        	SharedPreferenceUtils.putValueAndKey(mContext, "token", r.getResult().getToken());
        }
        int type = sendVerifyCodeToWhitch();
        String account = registerPhoneString;
        if (type == 1) {
            account = registerPhoneString;
        } else {
            account = registerEmailString;
        }
        SharedPreferenceUtils.putValueAndKey(mContext, "currentaccount", account);
        // Must run after "currentuserid" is stored above, because setDefaultSettings looks the
        // user up by that key.
        setDefaultSettings(r.getResult());
		Intent intentLogin = new Intent(RegisterActivity.this, MainActivity.class);
		// NEW_TASK together with CLEAR_TASK removes the registration screen from the back stack,
		// so Back from MainActivity cannot return here.
		intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intentLogin);
		finish();
	}
	
	/**
	 * Sets the stored user's step distance to "50" and adds three "target" records under the
	 * current user id: sport value "10000", sleep from minute 1290 to minute 420 of the day
	 * (21×60+30 and 7×60), and a diet value. Each record gets a random UUID and the current time
	 * as create and setup time.
	 */
	public void setDefaultSettings(User u){
	User currentUserEntity = mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(RegisterActivity.this, "currentuserid"));
	if(currentUserEntity != null){
		currentUserEntity.setStepDistance("50");
		mDBManager.updateUserByID(currentUserEntity);
	}
		
		SportSetting  sportSettings = new SportSetting();
		sportSettings.setId(UUID.randomUUID().toString());
		sportSettings.setSetupTime(new Date());
		sportSettings.setCreateTime(new Date());
		sportSettings.setValue("10000");
		sportSettings.setType("target");
		sportSettings.setUserId(SharedPreferenceUtils.getValueByKey(RegisterActivity.this, "currentuserid"));
		mDBManager.addSportsSetting(sportSettings);

		SleepSetting  sleepSettings = new SleepSetting();
		sleepSettings.setCreateTime(new Date());
		sleepSettings.setEndTime(420);//7点
		sleepSettings.setId(UUID.randomUUID().toString());
		sleepSettings.setSetupTime(new Date());
		sleepSettings.setStartTime(1290);//21点30分
		sleepSettings.setType("target");
		sleepSettings.setUserId(SharedPreferenceUtils.getValueByKey(RegisterActivity.this, "currentuserid"));
		mDBManager.addSleepSetting(sleepSettings);
		
		
		DietSetting  dietSetting = new DietSetting();
		dietSetting.setCreateTime(new Date());
		dietSetting.setId(UUID.randomUUID().toString());
		dietSetting.setSetupTime(new Date());
		dietSetting.setType("target");
		dietSetting.setUserId(SharedPreferenceUtils.getValueByKey(RegisterActivity.this, "currentuserid"));
		// Diet target is "1980" when the user's sex is "1" or no user was returned, otherwise
		// "1800".
		if(u!=null){
			if("1".equals(u.getSex())){
				dietSetting.setValue("1980");
			}else{
				dietSetting.setValue("1800");
			}
		}else{
			dietSetting.setValue("1980");
		}
		
		mDBManager.addDietSetting(dietSetting);
		
	}
	
    @Override
    public void callBizIsExistsAccountCallBack(RspStringEntity r) {
        dismissLoadingDialog();
        if (responseFiter(r)) {
            return;
        } else {
            SharedPreferenceUtils.putValueAndKey(mContext, "vaildToken", r.getResult());
          //要跳到注册的下一步     
            nextShow();
            whitchLay++;            
        }
    }
}
