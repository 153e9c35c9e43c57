/*
 * Lets the user set a daily step target, a step length and a daily calorie target with three seek
 * bars, filling them from the local database when the UI is built. Pressing the button first
 * builds today's sport and diet setting objects in memory, then sends the sport setting to the
 * server. Only when that callback's responseFiter returns false is the diet setting sent, and only
 * when the diet callback also passes are both settings and the user's step distance written
 * locally. The fields stepCount, stepDistance and dietCount are shared by the seek-bar listener,
 * the builders and the requests, while the two update-type fields carry the insert-or-update
 * choice to the final callback.
 */
package com.belbedor.obandapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.bean.DietSetting;
import com.belbedor.bean.RspStringEntity;
import com.belbedor.bean.SportSetting;
import com.belbedor.bean.User;
import com.belbedor.biz.session.BizSettingSession;
import com.belbedor.biz.session.BizUserSession;
import com.belbedor.bizcallback.setting.BizDietSettingCallBack;
import com.belbedor.bizcallback.setting.BizSportsSettingCallBack;
import com.belbedor.context.BelbedorAppLog;
import com.belbedor.context.BelbedorApplication;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BaseToast;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.StringUtils;
import com.belbedor.widget.TVSeekBar;

import java.util.Date;
import java.util.UUID;

public class TargetSettingsActivity extends BaseActivity implements IBaseView.InitUI,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		BizSportsSettingCallBack, BizDietSettingCallBack {
	public static final String TAG = "TargetSettingsActivity";
	/**
	 * Step target taken straight from the seek bar progress and stored as text in the SportSetting
	 * value.
	 */
	private int stepCount;
	/**
	 * Kept in seek bar units and shown divided by 100 with two decimals, e.g. progress 65 is shown
	 * as "0.65" followed by the meter string.
	 */
	private float stepDistance;
	private int dietCount;
	private TVSeekBar stepCountSeekBar;
	private TVSeekBar stepDistanceSeekBar;
	private TVSeekBar dietCountSeekBar;
	private Button targetResetBtn;
	private TextView stepCountTxt, stepDistanceTxt, dietCountTxt;
	private BizUserSession userSession;
	private BizSettingSession settingSession;
	
	private User user;									//用户信息
	private DietSetting dietSetting;					//饮食目标设置
	private SportSetting sportSetting;					//计步和运动距离设置
	/**
	 * 0 means the built SportSetting is new and must be inserted, 1 means today's stored row was
	 * changed and must be updated; read in callDietSettingCallBack.
	 */
	private int updateSportSettingType = 0;
	private int updateDietSettingType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDbManager();
		showLeft(View.VISIBLE);
		setTitleText(R.string.sportdiettxt);
		showContentView(R.layout.targetsettings_layout, this);
	}

	@Override
	public void initUi() {
		stepCountTxt = (TextView) findViewById(R.id.targetset_stepcounttxt);
		stepDistanceTxt = (TextView) findViewById(R.id.targetset_stepdistancetxt);
		dietCountTxt = (TextView) findViewById(R.id.targetset_dietcounttxt);

		stepCountSeekBar = (TVSeekBar) findViewById(R.id.targetset_stepseekbar);
		stepDistanceSeekBar = (TVSeekBar) findViewById(R.id.targetset_stepdistanceseekbar);
		dietCountSeekBar = (TVSeekBar) findViewById(R.id.targetset_dietseekbar);
		targetResetBtn = (Button) findViewById(R.id.targetset_okbtn);

		stepCountSeekBar.setOnSeekBarChangeListener(this);
		stepDistanceSeekBar.setOnSeekBarChangeListener(this);
		dietCountSeekBar.setOnSeekBarChangeListener(this);

		targetResetBtn.setOnClickListener(this);
		initData();
	}

	public void initData() {
		SportSetting sportSetting = mDBManager.getSportsSetting(new Date(), mUserId);
		if (sportSetting != null) {
			// A null or empty value gives progress 0; a non-numeric value makes Integer.parseInt
			// throw NumberFormatException.
			stepCountSeekBar.setProgress((sportSetting.getValue() != null && !"".equals(sportSetting.getValue())) ? Integer.parseInt(sportSetting.getValue()) : 0);
			stepCount = TextUtils.isEmpty(sportSetting.getValue())?0:Integer.parseInt(sportSetting.getValue());
			stepCountTxt.setText(stepCount + getResources().getString(R.string.steptxt));
		}
		User user = mDBManager.getUserById(mUserId);
		BelbedorAppLog.v(TAG, "initdata-------===user=" + user);
		if (user != null) {
			BelbedorAppLog.v(TAG, "user.getstepdistan=======" + user.getStepDistance());
			// The bar gets the distance truncated to int while the field keeps the float, so a
			// stored "65.7" sets progress 65 but shows "0.66".
			stepDistanceSeekBar.setProgress(TextUtils.isEmpty(user.getStepDistance())?0:(int)Float.parseFloat(user.getStepDistance()));
			stepDistance = TextUtils.isEmpty(user.getStepDistance())?0:Float.parseFloat(user.getStepDistance());
			stepDistanceTxt.setText(String.format("%.2f", stepDistance/100) + getResources().getString(R.string.metertxt));
			BelbedorAppLog.v(TAG, "stepdistance========" + stepDistance);
		}
		DietSetting dietSetting = mDBManager.getDietSetting(new Date(), mUserId);
		if (dietSetting != null) {
			dietCountSeekBar.setProgress(TextUtils.isEmpty(dietSetting.getValue())?0:Integer.parseInt(dietSetting.getValue()));
			dietCount = TextUtils.isEmpty(dietSetting.getValue())?0:Integer.parseInt(dietSetting.getValue());
			dietCountTxt.setText(dietCount
					+ getResources().getString(R.string.caloriestxt));
		}
	}

	/**
	 * update user stepdistance setting
	 */
	public void updateStepDistanceSetting() {
		user = mDBManager.getUserById(mUserId);
		if (user != null) {
			BelbedorAppLog.v(TAG, "user  is  not  null====update userstepdistance");
			user.setStepDistance(stepDistance + "");
			mDBManager.updateUserByID(user);
		}
	}
	
	public void addOrUpdateStepSetting(){
		// A stored row is edited only when its setup day is today; a row from another day is left
		// alone and a fresh one is built, so each day keeps its own target.
		sportSetting = mDBManager.getSportsSetting(new Date(), mUserId);
		if (sportSetting == null) {
			sportSetting = new SportSetting();
			sportSetting.setId(UUID.randomUUID().toString());
			sportSetting.setSetupTime(new Date());
			sportSetting.setCreateTime(new Date());
			sportSetting.setLastUpdateTime(new Date());
			sportSetting.setType("target");
			sportSetting.setUserId(mUserId);
			sportSetting.setValue(stepCount + "");
			updateSportSettingType = 0 ;
		} else {
			// Both times are cut to yyyy-MM-dd, so only the calendar day is compared and the time
			// of day is ignored.
			String setupTime = StringUtils.dateToString(new Date(), "yyyy-MM-dd");
			String dbTime = StringUtils.dateToString(sportSetting.getSetupTime(), "yyyy-MM-dd");
			if (setupTime.equals(dbTime)) {
				sportSetting.setValue(stepCount + "");
				updateSportSettingType = 1 ;
			} else {
				sportSetting = new SportSetting();
				sportSetting.setId(UUID.randomUUID().toString());
				sportSetting.setSetupTime(new Date());
				sportSetting.setCreateTime(new Date());
				sportSetting.setLastUpdateTime(new Date());
				sportSetting.setType("target");
				sportSetting.setUserId(mUserId);
				sportSetting.setValue(stepCount + "");
				updateSportSettingType = 0 ;
			}
		}
	}
	
	public void addOrUpdateDietSetting(){
		dietSetting = mDBManager.getDietSetting(new Date(), mUserId);
		if (dietSetting == null) {
			dietSetting = new DietSetting();
			dietSetting.setCreateTime(new Date());
			dietSetting.setId(UUID.randomUUID().toString());
			dietSetting.setLastUpdateTime(new Date());
			dietSetting.setSetupTime(new Date());
			dietSetting.setType("calories");
			dietSetting.setUserId(mUserId);
			dietSetting.setValue(dietCount + "");
			updateDietSettingType = 0 ;
		} else {
			String setupTime = StringUtils.dateToString(new Date(), "yyyy-MM-dd");
			String dbTime = StringUtils.dateToString(dietSetting.getSetupTime(), "yyyy-MM-dd");
			if (setupTime.equals(dbTime)) {
				dietSetting.setValue(dietCount + "");
				updateDietSettingType = 1 ;
			} else {
				dietSetting = new DietSetting();
				dietSetting.setCreateTime(new Date());
				dietSetting.setId(UUID.randomUUID().toString());
				dietSetting.setLastUpdateTime(new Date());
				dietSetting.setSetupTime(new Date());
				dietSetting.setType("calories");
				dietSetting.setUserId(mUserId);
				dietSetting.setValue(dietCount + "");
				updateDietSettingType = 0 ;
			}
		}
	}
	
	/**
	 * Only builds the objects in memory; nothing reaches the database until
	 * callDietSettingCallBack passes.
	 */
	public void updateTargetToLocaldb(){
		addOrUpdateDietSetting();
		addOrUpdateStepSetting();
	}

	/**
	 * update sportssetting
	 */
	public void sportsSetting() {
		showLoadingDialog();
		if (settingSession == null) {
			settingSession = new BizSettingSession(mContext);
		}
		if (sportSetting != null) {
			// The step distance is sent truncated to an int string, e.g. 65.7 becomes "65".
			settingSession.sportsSetting(
					SharedPreferenceUtils.getValueByKey(mContext,
							"currentaccount"),
					sportSetting.getId(), 
					sportSetting.getValue(),
					StringUtils.dateToString(sportSetting.getSetupTime(), "yyyy-MM-dd"),
					(int) stepDistance + "", 
					sportSetting.getType(),
					StringUtils.dateToString(sportSetting.getCreateTime(), "yyyy-MM-dd"),
					StringUtils.dateToString(sportSetting.getLastUpdateTime(), "yyyy-MM-dd"),
					this);
		}
	}

	/**
	 * update dietssetting
	 */
	public void dietSetting() {
		showLoadingDialog();
		if (settingSession == null) {
			settingSession = new BizSettingSession(mContext);
		}
		if (dietSetting != null) {
			settingSession.dietSetting(
					SharedPreferenceUtils.getValueByKey(mContext,
							"currentaccount"),
					dietSetting.getId(),
					dietSetting.getValue(),
					dietSetting.getType(),
					StringUtils.dateToString(dietSetting.getSetupTime(), "yyyy-MM-dd"),
					StringUtils.dateToString(dietSetting.getCreateTime(), "yyyy-MM-dd"),
					StringUtils.dateToString(dietSetting.getLastUpdateTime(), "yyyy-MM-dd"),
					this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.targetset_okbtn:
			// The objects must be built first because sportsSetting reads the sportSetting field
			// and sends nothing while it is null.
			updateTargetToLocaldb();
			sportsSetting();
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.targetset_stepseekbar:
			// Each bar only updates its own field and label; nothing is saved until the button is
			// pressed.
			stepCount = seekBar.getProgress();
			stepCountTxt.setText(stepCount
					+ getResources().getString(R.string.steptxt));
			break;
		case R.id.targetset_stepdistanceseekbar:
			stepDistance = seekBar.getProgress();
			stepDistanceTxt.setText(String.format("%.2f", stepDistance/100)
					+ getResources().getString(R.string.metertxt));
			break;
		case R.id.targetset_dietseekbar:
			dietCount = seekBar.getProgress();
			dietCountTxt.setText(dietCount
					+ getResources().getString(R.string.caloriestxt));
			break;
		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	
	@Override
	public void callSportsSettingCallBack(RspStringEntity response) {
		dismissLoadingDialog();
		// Chaining the diet request here makes the two requests run one after the other; if
		// responseFiter returns true the chain stops and nothing is saved locally.
		if(!responseFiter(response)){
			dietSetting();
		}
	}

	@Override
	public void callDietSettingCallBack(RspStringEntity response) {
		dismissLoadingDialog();
		if(!responseFiter(response)){
			// Chooses insert or update from the flag set when the object was built, so a row
			// created today is updated rather than added twice.
			if(updateSportSettingType == 0){
				mDBManager.addSportsSetting(sportSetting);
			}else{
				mDBManager.updateSportsSetting(sportSetting);
			}
			if(updateDietSettingType == 0){
				mDBManager.addDietSetting(dietSetting);
			}else{
				mDBManager.updateDietSetting(dietSetting);
			}
			// Fetches the user again and stores the current stepDistance as text.
			updateStepDistanceSetting();
			BaseToast.showBottomLongToast(R.string.targetresetsuccesstxt);
			finish();
		}
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests still queued with this activity as their tag, so their callbacks do not
		// touch a destroyed screen.
		BelbedorApplication.getmRequestQueue().cancelAll(this);
	}

}
