/*
 * Lets the user pick a planned bedtime and wake time on two 24-hour pickers and saves them as a
 * sleep setting. initUi fills the pickers from the setting stored for today. The OK button builds
 * or edits a setting in minutes after midnight and sends it to the server. When responseFiter
 * returns false for the reply, the callback writes the setting to the local database and closes
 * the screen.
 */
package com.belbedor.obandapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.bean.RspStringEntity;
import com.belbedor.bean.SleepSetting;
import com.belbedor.biz.session.BizSettingSession;
import com.belbedor.bizcallback.setting.BizSleepSettingCallBack;
import com.belbedor.context.BelbedorApplication;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BaseToast;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.StringUtils;

import java.util.Date;
import java.util.UUID;

/**
 * @Description: 睡眠设置
 * 
 */
public class SleepTimeSettingActivity extends BaseActivity implements IBaseView.InitUI,
		View.OnClickListener, BizSleepSettingCallBack {
	public static final String TAG = "SleepTimeSettingActivity";
	private TimePicker startPicker;
	private TimePicker endPicker;
	private Button timeOkBtn;

	private BizSettingSession settingSession;
	private int startTime;
	private int endTime;
	private SleepSetting sleepSetting;
	/**
	 * 0 means the pending setting is new and is inserted locally; 1 means today's existing setting
	 * was edited and is updated.
	 */
	private int updateSleepSettingType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDbManager();
		showLeft(View.VISIBLE);
		setTitleText(R.string.sleeptimesettingtxt);
		showContentView(R.layout.sleeptimesetting_layout, this);
	}

	@Override
	public void initUi() {
		startPicker = (TimePicker) findViewById(R.id.sleeptime_startpicker);
		endPicker = (TimePicker) findViewById(R.id.sleeptime_endpicker);
		timeOkBtn = (Button) findViewById(R.id.sleeptime_okbtn);
		startPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);
		timeOkBtn.setOnClickListener(this);
		initTimePickerData();

	}

	/**
	 * Reads into a local variable, so the field stays null until OK is pressed. Stored minutes are
	 * split back into picker fields: 1350 gives hour 22 and minute 30.
	 */
	public void initTimePickerData() {
		SleepSetting sleepSetting = mDBManager.getSleepSetting(new Date(),
				mUserId);
		if (sleepSetting != null) {
			startPicker.setCurrentHour(sleepSetting.getStartTime() / 60);
			startPicker.setCurrentMinute(sleepSetting.getStartTime() % 60);
			endPicker.setCurrentHour(sleepSetting.getEndTime() / 60);
			endPicker.setCurrentMinute(sleepSetting.getEndTime() % 60);
		}
	}

	/**
	 * 睡眠设置
	 * 
	 * @Title: sleepSetting
	 * @return void
	 */
	public void sleepSetting() {
		// Sends every field as text, with dates cut to yyyy-MM-dd; the reply arrives at
		// callBizSleepSettingCallBack. Nothing is sent while the field is null.
		if (settingSession == null) {
			settingSession = new BizSettingSession(mContext);
		}
		if (sleepSetting != null) {
			showLoadingDialog();
			settingSession.sleepSetting(SharedPreferenceUtils.getValueByKey(
					mContext, "currentaccount"),
					sleepSetting.getId(), sleepSetting.getStartTime() + "",
					sleepSetting.getEndTime() + "", sleepSetting.getType(),
					StringUtils.dateToString(sleepSetting.getSetupTime(),
							"yyyy-MM-dd"),
					StringUtils.dateToString(sleepSetting.getCreateTime(),
							"yyyy-MM-dd"),
					StringUtils.dateToString(sleepSetting.getLastUpdateTime(),
							"yyyy-MM-dd"), this);
		}

	}

	public void getStartTimeAndEndTime() {
		// Minutes after midnight: 22:30 gives 22 * 60 + 30 = 1350.
		startTime = startPicker.getCurrentHour() * 60
				+ startPicker.getCurrentMinute();
		endTime = endPicker.getCurrentHour() * 60 + endPicker.getCurrentMinute();
	}

	/**
	 * Keeps one setting per setup date. A setting already set up today is edited in place;
	 * otherwise a new one with a fresh UUID and type "target" is made, leaving earlier dates'
	 * settings as they were. The local database isn't touched until the server replies.
	 */
	public void addOrUpdateSleepTimeSetting() {
		getStartTimeAndEndTime();
		sleepSetting = mDBManager.getSleepSetting(new Date(), mUserId);
		if (sleepSetting == null) {
			sleepSetting = new SleepSetting();
			sleepSetting.setId(UUID.randomUUID().toString());
			sleepSetting.setSetupTime(new Date());
			sleepSetting.setCreateTime(new Date());
			sleepSetting.setLastUpdateTime(new Date());
			sleepSetting.setType("target");
			sleepSetting.setUserId(mUserId);
			sleepSetting.setStartTime(startTime);
			sleepSetting.setEndTime(endTime);
			updateSleepSettingType = 0;
		} else {
			String todayString = StringUtils.dateToString(new Date(),
					"yyyy-MM-dd");
			String setupDate = StringUtils.dateToString(
					sleepSetting.getSetupTime(), "yyyy-MM-dd");
			if (todayString.equals(setupDate)) {
				sleepSetting.setStartTime(startTime);
				sleepSetting.setEndTime(endTime);
				updateSleepSettingType = 1;
			} else {
				sleepSetting = new SleepSetting();
				sleepSetting.setId(UUID.randomUUID().toString());
				sleepSetting.setSetupTime(new Date());
				sleepSetting.setCreateTime(new Date());
				sleepSetting.setLastUpdateTime(new Date());
				sleepSetting.setType("target");
				sleepSetting.setUserId(mUserId);
				sleepSetting.setStartTime(startTime);
				sleepSetting.setEndTime(endTime);
				updateSleepSettingType = 0;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleeptime_okbtn:
			// The setting must be built before it is sent.
			addOrUpdateSleepTimeSetting();
			sleepSetting();
			break;
		default:
			break;
		}
	}

	@Override
	public void callBizSleepSettingCallBack(RspStringEntity response) {
		dismissLoadingDialog();
		// Local storage happens only after this check passes, so a rejected request leaves the
		// database unchanged and the screen open.
		if (!responseFiter(response)) {
			if (updateSleepSettingType == 0)
				mDBManager.addSleepSetting(sleepSetting);
			else
				mDBManager.updateSleepSetting(sleepSetting);
			BaseToast.showBottomLongToast(R.string.targetresetsuccesstxt);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests still queued under this activity.
		BelbedorApplication.getmRequestQueue().cancelAll(this);
	}
}
