/*
 * Shows one day's sleep as a bar chart with light and deep sleep totals, where a day runs from
 * noon of the previous date to noon of the shown date. onResume reads today's sleep setting into
 * the planned start and end times, then getCurrentSleepItems loads items from the local database
 * and draws them. When none are stored, it asks the server, and callGetSleepInfoCallBack stores
 * and draws the reply. Two inflated pages alternate in a ViewSwitcher: each swipe moves
 * currentDate by one day, shows the other page and reloads. A Handler grows the chart in steps to
 * animate it.
 */
package com.belbedor.obandapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.BaseView;
import com.belbedor.base.IBaseView;
import com.belbedor.bean.RspSleepDetailEntity;
import com.belbedor.bean.SleepItem;
import com.belbedor.bean.SleepSetting;
import com.belbedor.biz.session.BizSleepDataSession;
import com.belbedor.bizcallback.mbm.BizSleepCallBack;
import com.belbedor.context.BelbedorAppLog;
import com.belbedor.context.BelbedorApplication;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.StringUtils;
import com.belbedor.widget.SleepBarChartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * @Description: 睡眠详细信息界面
 * 
 */
public class SleepDetailActivity extends BaseActivity implements IBaseView.InitUI,
		BaseView.CustomGestureLitsener, View.OnClickListener, BizSleepCallBack {

	/**
	 * Holds sleepFirstView at child index FIRSTSLEEPDETAIL and sleepSecondView at
	 * SECONDSLEEPDETAIL; whichever page is showing decides which chart and labels receive new
	 * data.
	 */
	private ViewSwitcher mViewSwitcher;
	private TextView sleepFirstLightHoursTxt;// 浅睡眠时间
	private TextView sleepFirstDelphHoursTxt;// 深睡眠时间
	private TextView sleepFirstStartTimeTxt;// 计划睡眠时间
	private TextView sleepFirstEndTimeTxt;// 计划睡眠时间
	private TextView sleepFirstRemarkTxt;
	private TextView sleepSecondLightHoursTxt;// 浅睡眠时间
	private TextView sleepSecondDelphHoursTxt;// 深睡眠时间
	private TextView sleepSecondStartTimeTxt;// 计划睡眠时间
	private TextView sleepSecondEndTimeTxt;// 计划睡眠时间
	private TextView sleepSecondRemarkTxt;
	private SleepBarChartView sleepFirstViewBar;
	private SleepBarChartView sleepSecondViewBar;
	private Button sleepBtn;
	/**
	 * Items drawn for the shown date, either from the database or from the server reply. The list
	 * is cleared and refilled on every load and handed to whichever chart is being updated.
	 */
	private List<SleepItem> sleepItems = new ArrayList<SleepItem>();// 当前以及前一天的所有睡眠记录
	private List<SleepItem> currentSleepItems;// 当前天的睡眠记录
	private List<SleepItem> lastSleepItems; // 前一天的睡眠记录
	private List<SleepItem> nextSleepItems; // 后一天的睡眠记录

	/**
	 * Axis labels from the sleep_scales array resource, reloaded before each chart update.
	 */
	private List<String> scaleList = new ArrayList<String>();// 刻度

	/**
	 * Totals in hours, recomputed from sleepItems by calculateLightAndDelphHours and shown with
	 * one decimal.
	 */
	private float lightHours = 0.0f;// 轻睡眠时间长度
	private float dephaHours = 0.0f;// 深睡眠时间长度

	private SleepSetting sleepSetting;
	/**
	 * Planned bedtime and wake time in minutes after midnight, read in onResume. When no setting
	 * exists they keep their previous values, which start as 0 and null.
	 */
	private int startTime;
	private int endTime;
	private String startTimeString;
	private String endTimeString;
	private BizSleepDataSession sleepDataSession;
	/**
	 * currentDate is the shown date. lastDate and nextDate are its neighbours, set by
	 * getLastAndNextDate and used by the swipe handlers to step one day.
	 */
	private Date currentDate;
	private Date lastDate;
	private Date nextDate;
	private View sleepFirstView;
	private View sleepSecondView;
	/**
	 * Date the screen was created; flingLeft refuses to move past this date.
	 */
	private Date initNow = new Date();
	public static final String TAG = "SleepDetailActivity";
	public static final int FIRSTSLEEPDETAIL = 0;
	public static final int SECONDSLEEPDETAIL = 1;
	/**
	 * Draw-in progress for each chart. It is reset to 0 when new data is set and raised by 10 on
	 * each handler tick.
	 */
	private int firstProgressPercent = 0;
	private int secondProgressPercent = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDbManager();
		setTitleText(R.string.main_sleeptxt);
		setTitleBgColor(getResources().getColor(R.color.mainsleepbararccolor));
		currentDate = initNow;
		initScaleList();

		showContentView(R.layout.sleepdetail_layout, this);
		enableSliding(true);
		showRight(View.VISIBLE);
		setRightClickListener(this);
		// Swipes on the base view arrive as flingLeft and flingRight.
		setBaseViewCustomeGestureListener(this);
	}

	/**
	 * 计算出浅睡眠以及深睡眠的时间
	 * 
	 * @Title: calculateLightAndDelphHours
	 * @return void
	 */
	public void calculateLightAndDelphHours() {
		// Both totals are reset first so they don't accumulate across reloads. Items with sleep
		// value 0 count as deep sleep and all others as light; each adds (end - start) / 60 hours,
		// so start 60 and end 150 adds 1.5.
		dephaHours = 0.0f;
		lightHours = 0.0f;
		for (int i = 0; i < sleepItems.size(); i++) {
			SleepItem sleepItem = sleepItems.get(i);
			if (sleepItem.getSleepValue() == 0) {
				dephaHours += (sleepItem.getEndMinutes() - sleepItem
						.getStartMinutes()) / 60.0f;
				BelbedorAppLog.v(TAG, "depha====="
						+ (float) (sleepItem.getEndMinutes() - sleepItem
								.getStartMinutes()));
			} else {
				lightHours += (sleepItem.getEndMinutes() - sleepItem
						.getStartMinutes()) / 60.0f;
				BelbedorAppLog.v(TAG, "light====="
						+ (float) (sleepItem.getEndMinutes() - sleepItem
								.getStartMinutes()));
			}
		}

	}

	public void initFirstBar() {
		sleepFirstViewBar.setScaleYOffset(30);
		sleepFirstViewBar.setAxisColor(getResources().getColor(
				R.color.sleepaxiscolor));
		sleepFirstViewBar.setScaleColor(getResources().getColor(
				R.color.sportdetailtxtcolor));
		sleepFirstViewBar.setLightSleepColor(getResources().getColor(
				R.color.qianshuimian));
		sleepFirstViewBar.setDepthSleepColor(getResources().getColor(
				R.color.shenshuimian));

		sleepFirstViewBar.setScaleSize(8);
		sleepFirstViewBar.setYOffset(80);
		sleepFirstViewBar.setLineColor(getResources().getColor(R.color.black));
	}

	/**
	 * Fills the first page from the shared fields, so the totals and start/end times must be
	 * current before the call. Posting FIRSTSLEEPDETAIL starts the animation: ten 50 ms ticks take
	 * progress from 10 to 100.
	 */
	public void setFirstBarData() {
		initScaleList();
		firstProgressPercent = 0;
		sleepFirstStartTimeTxt.setText(startTimeString);
		sleepFirstEndTimeTxt.setText(endTimeString);
		sleepFirstLightHoursTxt.setText(String.format("%.1f", lightHours));
		sleepFirstDelphHoursTxt.setText(String.format("%.1f", dephaHours));
		// 刻度
		sleepFirstViewBar.setScaleList(scaleList);
		// 睡眠记录
		sleepFirstViewBar.setBarList(sleepItems);
		// The chart gets both date strings because the item list spans two dates.
		sleepFirstViewBar.setCurrentDate(StringUtils.dateFormater2
				.format(currentDate));
		sleepFirstViewBar.setLastDate(StringUtils.dateFormater2
				.format(lastDate));
		sleepFirstViewBar.setStartTime(startTime);
		sleepFirstViewBar.setEndTime(endTime);
		handler.sendEmptyMessageDelayed(FIRSTSLEEPDETAIL, 50);
	}

	public void initSecondBar() {
		sleepSecondViewBar.setScaleYOffset(30);
		sleepSecondViewBar.setAxisColor(getResources().getColor(
				R.color.sleepaxiscolor));
		sleepSecondViewBar.setScaleColor(getResources().getColor(
				R.color.sportdetailtxtcolor));
		sleepSecondViewBar.setLightSleepColor(getResources().getColor(
				R.color.qianshuimian));
		sleepSecondViewBar.setDepthSleepColor(getResources().getColor(
				R.color.shenshuimian));

		sleepSecondViewBar.setScaleSize(8);
		sleepSecondViewBar.setYOffset(80);
		sleepSecondViewBar.setLineColor(getResources().getColor(R.color.black));
	}

	/**
	 * Works like setFirstBarData for the second page, but posts SECONDSLEEPDETAIL so that its
	 * animation counter runs separately.
	 */
	public void setSecondBarData() {
		initScaleList();
		secondProgressPercent = 0;
		sleepSecondStartTimeTxt.setText(startTimeString);
		sleepSecondEndTimeTxt.setText(endTimeString);
		sleepSecondLightHoursTxt.setText(String.format("%.1f", lightHours));
		sleepSecondDelphHoursTxt.setText(String.format("%.1f", dephaHours));
		// 刻度
		sleepSecondViewBar.setScaleList(scaleList);
		// 睡眠记录
		sleepSecondViewBar.setBarList(sleepItems);
		sleepSecondViewBar.setCurrentDate(StringUtils.dateFormater2
				.format(currentDate));
		sleepSecondViewBar.setLastDate(StringUtils.dateFormater2
				.format(lastDate));
		sleepSecondViewBar.setStartTime(startTime);
		sleepSecondViewBar.setEndTime(endTime);
		handler.sendEmptyMessageDelayed(SECONDSLEEPDETAIL, 50);
	}

	/**
	 * 初始化刻度的数据
	 * 
	 * @Title: initScaleList
	 * @return void
	 */
	public void initScaleList() {

		// Clearing before addAll keeps repeated calls from duplicating labels.
		if (scaleList != null) {
			scaleList.clear();
		}
		String[] scaleArray = getResources().getStringArray(
				R.array.sleep_scales);
		scaleList.addAll(Arrays.asList(scaleArray));

	}

	/**
	 * 获取当前日期的前一天以及后一天的具体时间
	 * 
	 * @Title: getLastAndNextDate
	 * @return void
	 */
	public void getLastAndNextDate() {
		// Must run before either swipe handler reads lastDate or nextDate.
		lastDate = StringUtils.getSpecifiedDayBefore(StringUtils.dateFormater2
				.format(currentDate));
		nextDate = StringUtils.getSpecifiedDayAfter(StringUtils.dateFormater2
				.format(currentDate));
	}

	/**
	 * Loads and draws the window for currentDate: minutes 720 to 1440 of the previous date and 0
	 * to 720 of the shown date, with the previous date's part added first. Totals are recomputed
	 * before the branch, so when nothing is stored they are 0 while the server request is pending.
	 */
	public void getCurrentSleepItems() {
		getLastAndNextDate();
		if(sleepItems != null){
			sleepItems.clear();
		}
		// 获取睡眠的记录
		currentSleepItems = mDBManager.getSleepItems(currentDate, 0, 720,
				mUserId);
		lastSleepItems = mDBManager.getSleepItems(lastDate, 720, 24 * 60,
				mUserId);

		if (lastSleepItems != null && lastSleepItems.size() > 0) {
			sleepItems.addAll(lastSleepItems);
		}
		if (currentSleepItems != null && currentSleepItems.size() > 0) {
			sleepItems.addAll(currentSleepItems);
		}
		calculateLightAndDelphHours();
		if (sleepItems != null && sleepItems.size() > 0) {
			// Only the page currently shown is redrawn; the swipe handlers switch pages before
			// calling here.
			if (mViewSwitcher.getCurrentView()==sleepFirstView) {
				setFirstBarData();
			} else {
				setSecondBarData();
			}
		} else {
			// 数据库中没有的话从服务器获取
			getSleepInfoForMobile();
		}
	}

	/**
	 * Requests items from lastDate to currentDate for the account stored under "currentaccount";
	 * the reply goes to callGetSleepInfoCallBack. The session is created once and reused.
	 */
	public void getSleepInfoForMobile() {
		showLoadingDialog();
		if (sleepDataSession == null) {
			sleepDataSession = new BizSleepDataSession(mContext);
		}
		// 当前天的数据数据
		sleepDataSession.getSleepInfo(SharedPreferenceUtils.getValueByKey(
				mContext, "currentaccount"), lastDate,
				currentDate, this);
	}

	@Override
	public void initUi() {
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.sleepdetail_switcher);
		sleepBtn = (Button) findViewById(R.id.sleepdetail_btn);
		// Pages are inflated without a parent and then added to the switcher, so their child
		// indices follow the addView order.
		sleepFirstView = LayoutInflater.from(mContext).inflate(
				R.layout.sleepfirst_view, null);
		sleepSecondView = LayoutInflater.from(mContext).inflate(
				R.layout.sleepsecond_view, null);
		sleepFirstViewBar = (SleepBarChartView) sleepFirstView
				.findViewById(R.id.sleepfirstbar);
		sleepSecondViewBar = (SleepBarChartView) sleepSecondView
				.findViewById(R.id.sleepsecondbar);
		sleepFirstLightHoursTxt = (TextView) sleepFirstView
				.findViewById(R.id.sleepfirstlighthourstxt);
		sleepFirstDelphHoursTxt = (TextView) sleepFirstView
				.findViewById(R.id.sleepfirstdelphhourstxt);
		sleepFirstStartTimeTxt = (TextView) sleepFirstView
				.findViewById(R.id.sleepfirststarttimetxt);
		sleepFirstEndTimeTxt = (TextView) sleepFirstView
				.findViewById(R.id.sleepfirstendtimetxt);
		sleepFirstRemarkTxt = (TextView) sleepFirstView
				.findViewById(R.id.sleepfirstremarktxt);
		sleepSecondLightHoursTxt = (TextView) sleepSecondView
				.findViewById(R.id.sleepsecondlighthourstxt);
		sleepSecondDelphHoursTxt = (TextView) sleepSecondView
				.findViewById(R.id.sleepseconddelphhourstxt);
		sleepSecondStartTimeTxt = (TextView) sleepSecondView
				.findViewById(R.id.sleepsecondstarttimetxt);
		sleepSecondEndTimeTxt = (TextView) sleepSecondView
				.findViewById(R.id.sleepsecondendtimetxt);
		sleepSecondRemarkTxt = (TextView) sleepSecondView
				.findViewById(R.id.sleepsecondremarktxt);
		mViewSwitcher.addView(sleepFirstView);
		mViewSwitcher.addView(sleepSecondView);
		// Starts on the first page; each fling alternates between the two.
		mViewSwitcher.setDisplayedChild(FIRSTSLEEPDETAIL);
		sleepBtn.setOnClickListener(this);

		// Styling is set once here; later loads change only the data.
		initFirstBar();
		initSecondBar();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 从数据库获取该天的睡眠的设置时间
		sleepSetting = mDBManager.getSleepSetting(new Date(), mUserId);
		if (sleepSetting != null) {
			startTime = sleepSetting.getStartTime();
			endTime = sleepSetting.getEndTime();
			// Formats minutes as hour:minute, padding the minute but not the hour: 1350 gives
			// "22:30" and 425 gives "7:05".
			startTimeString = startTime / 60
					+ ":"
					+ ((startTime % 60) < 10 ? "0" + startTime % 60
							: startTime % 60);
			endTimeString = endTime / 60
					+ ":"
					+ ((endTime % 60) < 10 ? "0" + endTime % 60 : endTime % 60);
		}
		// Reloading on every resume shows changes made in the setting or sync screens once the
		// user returns.
		getCurrentSleepItems();
	}

	/**
	 * Runs the chart draw-in: each message raises that chart's progress by 10 and reposts itself
	 * 50 ms later until the chart reports 100 or more.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIRSTSLEEPDETAIL:
				firstProgressPercent += 10;
				sleepFirstViewBar.setProgressPercent(firstProgressPercent);
				if (sleepFirstViewBar.getProgressPercent() < 100) {
					handler.sendEmptyMessageDelayed(FIRSTSLEEPDETAIL, 50);
				}
				break;
			case SECONDSLEEPDETAIL:
				secondProgressPercent += 10;
				sleepSecondViewBar.setProgressPercent(secondProgressPercent);
				if (sleepSecondViewBar.getProgressPercent() < 100) {
					handler.sendEmptyMessageDelayed(SECONDSLEEPDETAIL, 50);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void flingRight() {
		// 设置动画
		mViewSwitcher.setInAnimation(this, R.anim.slide_in_left);
		mViewSwitcher.setOutAnimation(this, R.anim.slide_out_right);
		// Moves one day back using the lastDate set by the previous load.
		currentDate = lastDate;

		// Closes any loading dialog and cancels requests queued under this activity before the new
		// date is loaded.
		dismissLoadingDialog();
		BelbedorApplication.getmRequestQueue().cancelAll(this);

		// The incoming page is cleared, and its labels show the previous values until
		// getCurrentSleepItems redraws it.
		if (mViewSwitcher.getCurrentView() == sleepFirstView) {
			mViewSwitcher.setDisplayedChild(SECONDSLEEPDETAIL);
			sleepSecondViewBar.clear();
			sleepSecondStartTimeTxt.setText(startTimeString);
			sleepSecondEndTimeTxt.setText(endTimeString);
			sleepSecondLightHoursTxt.setText(String.format("%.1f", lightHours));
			sleepSecondDelphHoursTxt
					.setText(String.format("%.1f", dephaHours));
		} else {
			mViewSwitcher.setDisplayedChild(FIRSTSLEEPDETAIL);
			sleepFirstViewBar.clear();
			sleepFirstStartTimeTxt.setText(startTimeString);
			sleepFirstEndTimeTxt.setText(endTimeString);
			sleepFirstLightHoursTxt.setText(String.format("%.1f", lightHours));
			sleepFirstDelphHoursTxt.setText(String.format("%.1f", dephaHours));
		}

		getCurrentSleepItems();
	}

	@Override
	public void flingLeft() {
		// Stops at the creation day, whose page holds the night ending that morning.
		if (StringUtils.dateFormater2.format(currentDate).equals(
				StringUtils.dateFormater2.format(initNow))) {
			BelbedorAppLog.v(TAG, "current is before====");
		} else {
			// Moves one day forward using the nextDate set by the previous load.
			currentDate = nextDate;
			dismissLoadingDialog();
			BelbedorApplication.getmRequestQueue().cancelAll(this);
			// 设置动画
			mViewSwitcher.setInAnimation(this, R.anim.slide_in_right);
			mViewSwitcher.setOutAnimation(this, R.anim.slide_out_left);
			if (mViewSwitcher.getCurrentView() == sleepFirstView) {
				mViewSwitcher.setDisplayedChild(SECONDSLEEPDETAIL);
				sleepSecondViewBar.clear();
				sleepSecondStartTimeTxt.setText(startTimeString);
				sleepSecondEndTimeTxt.setText(endTimeString);
				sleepSecondLightHoursTxt.setText(String.format("%.1f",
						lightHours));
				sleepSecondDelphHoursTxt.setText(String.format("%.1f",
						dephaHours));
			} else {
				mViewSwitcher.setDisplayedChild(FIRSTSLEEPDETAIL);
				sleepFirstViewBar.clear();
				sleepFirstStartTimeTxt.setText(startTimeString);
				sleepFirstEndTimeTxt.setText(endTimeString);
				sleepFirstLightHoursTxt.setText(String.format("%.1f", lightHours));
				sleepFirstDelphHoursTxt
						.setText(String.format("%.1f", dephaHours));
			}
			getCurrentSleepItems();
		}
	}

	/**
	 * The title's right button opens the sleep time setting screen; the sync button opens the
	 * device sync screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleRightsleep:
			Intent toSleepTimeSet = new Intent(this,
					SleepTimeSettingActivity.class);
			startActivity(toSleepTimeSet);
			break;
		case R.id.sleepdetail_btn:
			// 同步数据界面
			Intent toAsyData = new Intent(this, DeviceSyncActivity.class);
			startActivity(toAsyData);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests still queued under this activity.
		BelbedorApplication.getmRequestQueue().cancelAll(this);
	}

	/**
	 * Handles the reply to the fetch started in getSleepInfoForMobile. When responseFiter returns
	 * true, sleepItems is drawn as it stands. Otherwise a non-empty result replaces sleepItems and
	 * each item is written to the local database, so the next load of this date finds it locally;
	 * an empty result leaves the list unchanged.
	 */
	@Override
	public void callGetSleepInfoCallBack(RspSleepDetailEntity response) {
		dismissLoadingDialog();
		if (responseFiter(response)) {
            calculateLightAndDelphHours();
			if (mViewSwitcher.getCurrentView() == sleepFirstView) {
				setFirstBarData();
			} else {
				setSecondBarData();
			}
		} else {
			if (response.getResult() != null && response.getResult().size() > 0) {
				if (sleepItems != null) {
					sleepItems.clear();
				}
				sleepItems.addAll(response.getResult());
				// 存入本地数据库中
				for (int i = 0; i < sleepItems.size(); i++) {
					SleepItem sleepItem = sleepItems.get(i);
					mDBManager.addSleepItemFromServer(sleepItem);
				}
			}
            calculateLightAndDelphHours();
			if(mViewSwitcher.getCurrentView() == sleepFirstView){
				setFirstBarData();
			}else {
				setSecondBarData();
			}
		}
	}
}
