/*
 * Signs a user in with an account and password and, on the normal path, copies that user's
 * settings and recent records from the server into the local database before opening the main
 * screen. Each network call answers through one of the callback interfaces this activity
 * implements, and each success callback starts the next request. The steps therefore run strictly
 * in order: sports, sleep and diet settings, then sports, sleep and diet records. Every step
 * shares the logged-in user, the account saved in shared preferences and mDBManager. When the
 * "from" extra is 1, only the login result is stored and the activity closes.
 */
package com.belbedor.obandapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.bean.DietItem;
import com.belbedor.bean.DietSetting;
import com.belbedor.bean.ReqLoginUserEntity;
import com.belbedor.bean.ResultEntity;
import com.belbedor.bean.RspDietDetailEntity;
import com.belbedor.bean.RspDietSettingsEntity;
import com.belbedor.bean.RspLoginUserEntity;
import com.belbedor.bean.RspSleepDetailEntity;
import com.belbedor.bean.RspSleepSettingsEntity;
import com.belbedor.bean.RspSportSettingsEntity;
import com.belbedor.bean.RspSportsDetailEntity;
import com.belbedor.bean.SleepItem;
import com.belbedor.bean.SleepSetting;
import com.belbedor.bean.SportItem;
import com.belbedor.bean.SportSetting;
import com.belbedor.bean.User;
import com.belbedor.biz.session.BizDietDataSession;
import com.belbedor.biz.session.BizSettingSession;
import com.belbedor.biz.session.BizSleepDataSession;
import com.belbedor.biz.session.BizSportsDataSession;
import com.belbedor.biz.session.BizUserSession;
import com.belbedor.bizcallback.mbm.BizDietCallBack;
import com.belbedor.bizcallback.mbm.BizSleepCallBack;
import com.belbedor.bizcallback.mbm.BizSportsCallBack;
import com.belbedor.bizcallback.setting.BizGetAllDietSettingCallBack;
import com.belbedor.bizcallback.setting.BizGetAllSleepSettingCallBack;
import com.belbedor.bizcallback.setting.BizGetAllSportsSettingCallBack;
import com.belbedor.bizcallback.user.BizLoginCallBack;
import com.belbedor.context.BelbedorApplication;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BaseToast;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class LoginActivity extends BaseActivity implements IBaseView.InitUI,
		View.OnClickListener, BizLoginCallBack, BizGetAllSportsSettingCallBack,
		BizGetAllSleepSettingCallBack, BizGetAllDietSettingCallBack,
		BizSportsCallBack, BizDietCallBack, BizSleepCallBack {

	public static final String TAG = "LoginActivity";
	
	private Button loginOkBtn; 
	private TextView loginFindPwdTxt;
	private EditText loginAccountEdit;
	private EditText loginPwdEdit;
	
	//错误提示信息
	private TextView loginErrorTxt;
	
	private String loginAccountEditString;
	private String loginPwdEditString;

	private User loginUser;

	private BizSettingSession settingSession;

	private BizSportsDataSession sportsDataSession;

	private BizSleepDataSession sleepDataSession;

	private BizDietDataSession dietDataSession;
	
	/**
	 * Read from the "from" intent extra. A value of 1 stores the login and returns to the caller;
	 * any other value, including the default 0 used when the extra is absent, runs the full sync
	 * and opens the main screen.
	 */
	private int from=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initDbManager();
		this.initIntentParam();
		showLeft(View.GONE);
		setTitleText(R.string.logintxt);
		showContentView(R.layout.login_layout, this);
	}
	
	public void initIntentParam(){
		// LoginOrRegisterActivity starts this screen without the extra, so that route always takes
		// the full sync path.
		from=getIntent().getIntExtra("from", 0);
	}

	@Override
	public void initUi() {
		loginAccountEdit=(EditText) findViewById(R.id.loginaccountedit);
		loginPwdEdit=(EditText) findViewById(R.id.loginpwdedit);
		loginOkBtn=(Button) findViewById(R.id.loginokbtn);
		loginFindPwdTxt=(TextView) findViewById(R.id.loginfindbackpwdtxt);
		loginErrorTxt=(TextView) findViewById(R.id.login_errortxt);
		loginOkBtn.setOnClickListener(this);
		loginFindPwdTxt.setOnClickListener(this);
	}
	
	public void showError(int resId) {
		BaseToast.showBottomLongToast(resId);
	}
	
	public void showError(String text) {
		BaseToast.showBottomLongToast(text);
	}
	
	/**
	 * Checks the rules in order and stops at the first that fails, showing one toast and returning
	 * false; true means both fields passed.
	 */
	public boolean verifyInput() {
		boolean isOk=false;
		// The trimmed values are kept in fields because login() and the login callback read them
		// later, so login() must run only after this method returns true.
		loginAccountEditString=loginAccountEdit.getText().toString().trim();
		loginPwdEditString=loginPwdEdit.getText().toString().trim();
		if(TextUtils.isEmpty(loginAccountEditString)){
			showError(R.string.mustinputphoneoremailtxt);
		}else if(!StringUtils.isEmail(loginAccountEditString)&&!StringUtils.isPhoneNO(loginAccountEditString)){
			showError(R.string.mustinputphoneoremailtxt);
		}else if(TextUtils.isEmpty(loginPwdEditString)){
			showError(R.string.inputpwdtxt);
		}else{
			isOk=true;
		}
		return isOk;
	}
	
	public void login(){
		showLoadingDialog();
		// Sends the trimmed account and password with the fixed string "mobile"; the loading
		// dialog opened just above is closed first thing in callBizLoginCallBack.
		ReqLoginUserEntity request=new ReqLoginUserEntity(loginAccountEditString,loginPwdEditString,"mobile");
		BizUserSession userSession=new BizUserSession(mContext);
		userSession.login(request, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginokbtn:
			if(this.verifyInput()){				
				login();
			}
			break;
		case R.id.loginfindbackpwdtxt:
			Intent toFindBack=new Intent(LoginActivity.this,FindPwdBackActivity.class);
			startActivity(toFindBack);
			break;
		default:
			break;
		}
	}

	@Override
	public void callBizLoginCallBack(RspLoginUserEntity response) {
		dismissLoadingDialog();
		// When responseFiter returns true the login is treated as failed: nothing is stored and
		// the chain never starts.
		if(!responseFiter(response)){
			loginUser=response.getResult();
			// Caller-requested login: store the account, token and user, then finish without
			// downloading any data.
			if(from==1){
				SharedPreferenceUtils.putValueAndKey(mContext, "currentaccount", loginAccountEditString);
				SharedPreferenceUtils.putValueAndKey(mContext, "token", loginUser.getToken());
				if(loginUser !=null){
					mDBManager.saveUser(loginUser);
					BaseToast.showBottomLongToast(R.string.loginsuccesstxt);
					SharedPreferenceUtils.putValueAndKey(mContext, "currentuserid", loginUser.getId());
					SharedPreferenceUtils.putValueAndKey(LoginActivity.this, "firstopen", "1");
					// A user with no step distance gets "50" through
					// setDefaultStepDistanceSettings. That method reads the user back from the
					// database, so saveUser must come first.
					if(TextUtils.isEmpty(loginUser.getStepDistance())){
						setDefaultStepDistanceSettings();
					}
				}
				finish();
			}else{
				//登录成功后，先从服务器下载数据到SQLite
				SharedPreferenceUtils.putValueAndKey(mContext, "currentaccount", loginAccountEditString);
				// The account must be saved before the chain starts, because every fetch below
				// reads "currentaccount" back from preferences rather than from the field.
				SharedPreferenceUtils.putValueAndKey(mContext, "token", loginUser.getToken());
				getAllSportsSetting();			
			}
		}		
	}
	
	public void getAllSportsSetting(){
		// This dialog stays up through the whole chain; each callback closes it only when its
		// response fails the filter.
		showLoadingDialog(getResources().getString(R.string.asyremotedatatxt));
		// Sessions are created on first use and reused by later calls.
		if(settingSession==null){
			settingSession=new BizSettingSession(mContext);
		}
		String account = SharedPreferenceUtils.getValueByKey(mContext, "currentaccount");
		settingSession.getAllSportsSetting(account, this);
	}
	
	public void getAllSleepSetting(){
		if(settingSession==null){
			settingSession=new BizSettingSession(mContext);
		}
		settingSession.getAllSleepSetting(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"), LoginActivity.this);
	}
	
	public void getAllDietSetting(){
		if(settingSession==null){
			settingSession=new BizSettingSession(mContext);
		}
		settingSession.getAllDietSetting(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"), this);
	}
	
	public void getSportsInfoForMobile(){
		if(sportsDataSession==null){
			sportsDataSession=new BizSportsDataSession(mContext);
		}
		// Passes the current time as both date arguments.
		sportsDataSession.getSportsInfoForMobile(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"), new Date(), new Date(), this);
	}
	
	public void getDietInfoForMobile(){
		if(dietDataSession==null){
			dietDataSession=new BizDietDataSession(mContext);
		}
		dietDataSession.getDietInfoForMobile(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"), new Date(), new Date(), this);
	}
	
	private void getSleepInfo(){
		if(sleepDataSession==null){
			sleepDataSession=new BizSleepDataSession(mContext);
		}
		// The first date is the day before today, derived from today's formatted date string; the
		// second is now.
		sleepDataSession.getSleepInfo(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"), StringUtils.getSpecifiedDayBefore(StringUtils.dateFormater2.format(new Date())), new Date(), LoginActivity.this);
	}
	
	public void setDefaultStepDistanceSettings(){
		// Loads the stored user by id and writes the default step distance; if no such user is
		// stored, nothing changes.
		User user=mDBManager.getUserById(loginUser.getId());
		if(user!=null){
			user.setStepDistance("50");
			mDBManager.updateUserByID(user);
		}
	}

	@Override
	public void callGetAllSportsSettingCallBack(RspSportSettingsEntity response) {
		if(responseFiter(response)){
			dismissLoadingDialog();
		}else{
			// A non-empty server list replaces this user's local sports settings. An empty or null
			// list leaves local rows alone and adds one "target" setting of 10000 with a fresh
			// UUID.
			if(response.getResult()!=null&&response.getResult().size()>0){
				//先清空本地表，再同步服务器数据到本地
				mDBManager.delSportsSettingByUserId(loginUser.getId());
				for(int i=0;i<response.getResult().size();i++){
					mDBManager.addSportsSetting(response.getResult().get(i));
				}
			}else{//服务器没有配置时新增默认目标
				SportSetting sportSetting=new SportSetting();
				sportSetting.setId(UUID.randomUUID().toString());
				sportSetting.setSetupTime(new Date());
				sportSetting.setCreateTime(new Date());
				sportSetting.setValue("10000");
				sportSetting.setType("target");
				sportSetting.setUserId(loginUser.getId());
				mDBManager.addSportsSetting(sportSetting);
			}
			//调用睡眠配置
			getAllSleepSetting();
		}
	}

	@Override
	public void callGetAllDietSettingCallBack(RspDietSettingsEntity response) {
		if(responseFiter(response)){
			dismissLoadingDialog();
		}else{
			// Same replace-or-default rule as the sports settings, but for diet settings.
			if(response.getResult()!=null&&response.getResult().size()>0){
				//先清空本地表，再同步服务器数据到本地
				mDBManager.delDietSettingByUserId(loginUser.getId());
				for(int i=0;i<response.getResult().size();i++){
					mDBManager.addDietSetting(response.getResult().get(i));
				}
			}else{
				DietSetting dietSetting=new DietSetting();
				dietSetting.setCreateTime(new Date());
				dietSetting.setId(UUID.randomUUID().toString());
				dietSetting.setSetupTime(new Date());
				dietSetting.setType("target");
				dietSetting.setUserId(loginUser.getId());
				// The default target is 1980 when the user's sex value is "1" and 1800 otherwise;
				// the null branch also falls back to 1980.
				if(loginUser!=null){
					if("1".equals(loginUser.getSex())){
						dietSetting.setValue("1980");
					}else{						
						dietSetting.setValue("1800");//默认1800卡路里
					}
				}else{
					dietSetting.setValue("1980");
				}
				mDBManager.addDietSetting(dietSetting);
			}
			// Diet settings are the last settings step; record downloads start with sports.
			getSportsInfoForMobile();
		}
	}

	@Override
	public void callGetAllSleepSettingCallBack(
			RspSleepSettingsEntity response) {
		if(responseFiter(response)){
			dismissLoadingDialog();
		}else{
			// Same replace-or-default rule for sleep settings.
			if(response.getResult()!=null&&response.getResult().size()>0){
				//先清空本地表，再同步服务器数据到本地
				mDBManager.delSleepSettingByUserId(loginUser.getId());
				for(int i=0;i<response.getResult().size();i++){
					mDBManager.addSleepSetting(response.getResult().get(i));
				}
			}else{
				SleepSetting sleepSetting=new SleepSetting();
				sleepSetting.setCreateTime(new Date());
				// The default sleep target stores the fixed end value 420 and start value 1290.
				sleepSetting.setEndTime(420);
				sleepSetting.setId(UUID.randomUUID().toString());
				sleepSetting.setSetupTime(new Date());
				sleepSetting.setStartTime(1290);
				sleepSetting.setType("target");
				sleepSetting.setUserId(loginUser.getId());
				mDBManager.addSleepSetting(sleepSetting);
			}
			// Diet settings are fetched only after the sleep settings are stored.
			getAllDietSetting();
		}
	}
	
	@Override
	public void callBizGetSportsCallBack(RspSportsDetailEntity response) {
		if(responseFiter(response)){
			dismissLoadingDialog();
		}else{
			
			// Server sports items are copied only when the database holds no step items for today,
			// so any local records for today are kept as they are.
			List<SportItem> items=mDBManager.getStepItemsByDate(new Date(), loginUser.getId());
			//本地数据库没有当天数据时备份服务器数据
			if(items==null||items.size()==0){
				List<SportItem> sportItems=response.getResult();
				if(sportItems!=null&&sportItems.size()>0){
					for(int i=0;i<sportItems.size();i++){
						mDBManager.addStepItemFromServer(sportItems.get(i));
					}
				}
			}
			// Sleep records are fetched next, whatever the outcome of the copy.
			getSleepInfo();
		}
	}
	
	@Override
	public void callBizUploadSportsCallBack(ResultEntity response) {}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests in the application's request queue whose tag is this activity.
		BelbedorApplication.getmRequestQueue().cancelAll(this);
	}

	@Override
	public void callBizGetDietCallBack(RspDietDetailEntity response) {
		if(responseFiter(response)){
			dismissLoadingDialog();
		}else{
			//将服务器数据库的饮食数据备份到本地sqlite
			List<DietItem> items=mDBManager.getCaloriesItemsByDate(new Date(), loginUser.getId());
			if(items==null||items.size()==0){
				List<DietItem> dietItems=response.getResult();
				if(dietItems!=null&&dietItems.size()>0){
					for(int i=0;i<dietItems.size();i++){						
						mDBManager.addDietItemFromServer(dietItems.get(i));
					}
				}
			}
			
			// This is the final step of the chain: the user is saved, marked as current and
			// flagged in "firstopen" only after all six downloads succeeded.
			if(loginUser !=null){
				mDBManager.saveUser(loginUser);
				BaseToast.showBottomLongToast(R.string.loginsuccesstxt);
				SharedPreferenceUtils.putValueAndKey(mContext, "currentuserid", loginUser.getId());
				SharedPreferenceUtils.putValueAndKey(LoginActivity.this, "firstopen", "1");
				if(TextUtils.isEmpty(loginUser.getStepDistance())){
					setDefaultStepDistanceSettings();
				}
			}
			Intent intent=new Intent(this, MainActivity.class);
			// NEW_TASK together with CLEAR_TASK removes the login screens from the task, so
			// pressing back on the main screen does not return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void callBizUploadDietCallBack(ResultEntity response) {}
	@Override
	public void callGetSleepInfoCallBack(RspSleepDetailEntity response) {
		if(responseFiter(response)){
			dismissLoadingDialog();
		}else{
			List<SleepItem> localItems=new ArrayList<SleepItem>();
			// Local sleep is checked in two windows: today from 0 to 720 (12*60), and the previous
			// day from 720 to 1440 (24*60).
			List<SleepItem> currentItems=mDBManager.getSleepItems(new Date(), 0, 12*60, loginUser.getId());
			List<SleepItem> lastItems=mDBManager.getSleepItems(StringUtils.getSpecifiedDayBefore(StringUtils.dateToString(new Date(), "yyyy-MM-dd")), 12*60, 24*60, loginUser.getId());
			if(currentItems!=null&&currentItems.size()>0){
				localItems.addAll(currentItems);
			}
			// Server sleep items are inserted only when both windows are empty.
			if(lastItems!=null&&lastItems.size()>0){
				localItems.addAll(lastItems);
			}
			//将服务器数据库的睡眠数据备份到本地sqlite
			if(localItems==null||localItems.size()==0){
				List<SleepItem> sleepItems=response.getResult();
				if(sleepItems!=null&&sleepItems.size()>0){
					for(int i=0;i<sleepItems.size();i++){
						mDBManager.addSleepItemFromServer(sleepItems.get(i));
					}
				}
			}
			// Diet records come last because their callback finishes the login.
			getDietInfoForMobile();
		}
	}

}
