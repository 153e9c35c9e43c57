/*
 * Shows one day's step data as a bar chart, with total steps and distance, and lets the user swipe
 * between days. Two inflated pages sit in a ViewSwitcher, and each swipe flips to the other page,
 * zeroes it, moves currentDate one day and reloads. Loading reads the local database first and
 * asks the server only when it finds nothing. The server callback stores returned items locally
 * and fills whichever page is showing. The Y scale, totals and the handler-driven grow animation
 * all read the shared stepItems, maxStepCount and date fields, so loading needs the views from
 * initUi.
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
import com.belbedor.bean.ResultEntity;
import com.belbedor.bean.RspSportsDetailEntity;
import com.belbedor.bean.SportItem;
import com.belbedor.biz.session.BizSportsDataSession;
import com.belbedor.bizcallback.mbm.BizSportsCallBack;
import com.belbedor.context.BelbedorAppLog;
import com.belbedor.context.BelbedorApplication;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.StringUtils;
import com.belbedor.widget.SportBarChartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SportDetailActivity extends BaseActivity implements IBaseView.InitUI,
		BaseView.CustomGestureLitsener, View.OnClickListener, BizSportsCallBack {
	public static final String TAG = "SportDetailActivity";
	/**
	 * These two values are both ViewSwitcher child indices and handler message codes, so each
	 * page's animation message matches its index.
	 */
	public static final int FIRSTSPORTDETAIL = 0;
	public static final int SECONDSPORTDETAIL = 1;

	private ViewSwitcher mViewSwitcher;
	private TextView sportDetailDateTxt;
	private Button sportBtn;
	/**
	 * Fixed when the activity is created; flingLeft will not move past this day.
	 */
	private Date initNow = new Date();
	private Date currentDate;
	/**
	 * lastDate and nextDate are recomputed from currentDate on every load, so a fling always jumps
	 * one day from the date last shown.
	 */
	private Date lastDate;
	private Date nextDate;
	private View sportFirstView;
	private View sportSecondView;
	private TextView sportFirstTotalSportTxt;
	private TextView sportFirstTotalDistanceTxt;
	private TextView sportFirstRemarkTxt;
	private SportBarChartView sportFirstViewBar;
	private TextView sportSecondTotalSportTxt;
	private TextView sportSecondTotalDistanceTxt;
	private TextView sportSecondRemarkTxt;
	private SportBarChartView sportSecondViewBar;
	/**
	 * Replaced as a whole by the database or server result, so it can become null after a load.
	 */
	private List<SportItem> stepItems = new ArrayList<SportItem>();
	private List<String> scaleYList = new ArrayList<String>();
	private List<String> scaleXList = new ArrayList<String>();
	private BizSportsDataSession sportDataSession;
	private int totalStep = 0;
	private float totalDistance = 0f;

	/**
	 * Skips the update when the date view has not been looked up yet.
	 */
	public void setSportDetailDateTxt() {
		if (sportDetailDateTxt != null) {
			sportDetailDateTxt.setText(StringUtils.dateToString(currentDate,
					"yyyy-MM-dd"));
		}
	}

	/**
	 * The largest single item's step count for the loaded day; it sets the top of the Y scale.
	 */
	private int maxStepCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDbManager();
		setTitleText(R.string.main_sporttxt);
		setTitleBgColor(getResources()
				.getColor(R.color.mainsportbararccolor));
		// The first page shows the same day as initNow, which flingLeft's boundary check compares
		// against.
		this.currentDate = initNow;
		showContentView(R.layout.sportdetail_layout, this);

		enableSliding(true);
		setBaseViewCustomeGestureListener(this);
		// X labels come from a fixed resource array and do not change with the date.
		getScaleXList();
		// The user record supplies the step length that calculateTotalStepsAndTotalDistance
		// multiplies by.
		mDbUser = mDBManager.getUserById(mUserId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the current day each time the screen comes back to the front, not only on
		// creation.
		getCurrentStepItems();
	}

	@Override
	public void initUi() {
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.sportdetail_switcher);
		sportDetailDateTxt = (TextView) findViewById(R.id.sportdetail_datetxt);
		sportBtn = (Button) findViewById(R.id.sportdetail_btn);

		// Both pages are inflated without a parent and become switcher children at the addView
		// calls below.
		sportFirstView = LayoutInflater.from(mContext).inflate(
				R.layout.sportfirst_view, null);
		sportSecondView = LayoutInflater.from(mContext).inflate(
				R.layout.sportsecond_view, null);

		sportFirstTotalSportTxt = (TextView) sportFirstView
				.findViewById(R.id.sportfirsttotalsteptxt);
		sportFirstTotalDistanceTxt = (TextView) sportFirstView
				.findViewById(R.id.sportfirsttotaldistancetxt);
		sportFirstRemarkTxt = (TextView) sportFirstView
				.findViewById(R.id.sportfirstremarktxt);
		sportFirstRemarkTxt.setVisibility(View.GONE);
		sportFirstViewBar = (SportBarChartView) sportFirstView
				.findViewById(R.id.sportfirstbar);

		sportSecondTotalSportTxt = (TextView) sportSecondView
				.findViewById(R.id.sportsecondtotalsteptxt);
		sportSecondTotalDistanceTxt = (TextView) sportSecondView
				.findViewById(R.id.sportsecondtotaldistancetxt);
		sportSecondRemarkTxt = (TextView) sportSecondView
				.findViewById(R.id.sportsecondremarktxt);
		sportSecondRemarkTxt.setVisibility(View.GONE);
		sportSecondViewBar = (SportBarChartView) sportSecondView
				.findViewById(R.id.sportsecondbar);

		mViewSwitcher.addView(sportFirstView);
		mViewSwitcher.addView(sportSecondView);
		// Child 0 is shown first, so the first load fills the first page.
		mViewSwitcher.setDisplayedChild(FIRSTSPORTDETAIL);
		sportBtn.setOnClickListener(this);

		initFirstBar();
		initSecondBar();
	}

	/**
	 * Sums every item's step count; distance stays 0 when there are no items, no user or no step
	 * length. Float.parseFloat throws on a non-numeric step length, and nothing here catches it.
	 */
	public void calculateTotalStepsAndTotalDistance() {
		totalStep = 0;
		totalDistance = 0f;
		if (stepItems != null && stepItems.size() > 0) {
			for (int i = 0; i < stepItems.size(); i++) {
				SportItem item = stepItems.get(i);
				totalStep += item.getStepCount();
			}

			if (mDbUser != null && mDbUser.getStepDistance() != null) {
				// Example: 5000 steps with a step length of "70" gives 5000 * 70 / 100 = 3500,
				// which the pages later show as 3.50.
				totalDistance = totalStep
						* Float.parseFloat(mDbUser.getStepDistance()) / 100;
			}

		}

	}

	/**
	 * Both neighbours are derived from currentDate formatted with dateFormater2, so the time of
	 * day plays no part.
	 */
	public void getLastAndNextDate() {
		lastDate = StringUtils.getSpecifiedDayBefore(StringUtils.dateFormater2
				.format(currentDate));
		nextDate = StringUtils.getSpecifiedDayAfter(StringUtils.dateFormater2
				.format(currentDate));
	}

	/**
	 * Refreshes the neighbour dates and the date label, then loads the day and fills only the page
	 * currently displayed; after a fling that is the page just switched to.
	 */
	public void getCurrentStepItems() {
		getLastAndNextDate();
		setSportDetailDateTxt();
		if (stepItems != null) {
			stepItems.clear();
		}
		// local data first, the server is asked only when there is none
		stepItems = mDBManager.getStepItemsByDate(currentDate, mUserId);

		// A null or empty local result falls through to the server request.
		if (stepItems != null && stepItems.size() > 0) {
			// The Y scale's top is the largest count of the day, whatever order the items come in.
			maxStepCount = 0;
			for (SportItem item : stepItems) {
				maxStepCount = Math.max(maxStepCount, item.getStepCount());
			}
			getScaleYList();
			if (mViewSwitcher.getCurrentView() == sportFirstView) {
				setFirstBarData();
			} else {
				setSecondBarData();
			}
		} else {
			getSportsInfoForMobile();
		}

	}

	/**
	 * Shows the loading dialog, which the callback or a fling dismisses. The session is created
	 * once and reused. Passing currentDate as both start and end asks for a single day.
	 */
	public void getSportsInfoForMobile() {
		showLoadingDialog();
		if (sportDataSession == null) {
			sportDataSession = new BizSportsDataSession(mContext);
		}
		sportDataSession.getSportsInfoForMobile(SharedPreferenceUtils
				.getValueByKey(mContext, "currentaccount"),
				currentDate, currentDate, this);
	}

	/**
	 * Builds five labels: 0 and four quarter marks of maxStepCount.
	 */
	public void getScaleYList() {
		if (scaleYList != null) {
			scaleYList.clear();
		}
		scaleYList.add("0");
		int step = 0;
		for (int i = 1; i <= 4; i++) {
			// The cast truncates: max 1000 gives 0, 250, 500, 750, 1000, while max 3 gives 0, 0,
			// 1, 2, 3.
			step = (int) ((i / 4.0f) * maxStepCount);
			scaleYList.add(step + "");
		}
	}

	public void getScaleXList() {
		if (scaleXList != null) {
			scaleXList.clear();
		}
		String[] items = getResources().getStringArray(R.array.sport_scales);
		scaleXList.addAll(Arrays.asList(items));
	}

	/**
	 * Styling matches initSecondBar, so both pages look the same as the switcher alternates.
	 */
	public void initFirstBar() {
		sportFirstViewBar.setScaleYOffset(30);
		sportFirstViewBar.setScaleXOffset(10);
		sportFirstViewBar.setAxisColor(getResources().getColor(
				R.color.sleepaxiscolor));

		sportFirstViewBar.setScaleColor(getResources().getColor(
				R.color.sportdetailtxtcolor));
		sportFirstViewBar.setReachedColor(getResources().getColor(
				R.color.sportreachedcolor));
		sportFirstViewBar.setNotReachedColor(getResources().getColor(
				R.color.sportnotreachedcolor));
		sportFirstViewBar.setLeftOffset(getResources().getInteger(
				R.integer.sportbarleftoffset));
		sportFirstViewBar.setRightOffset(50);
		sportFirstViewBar.setScaleSize(8);

	}

	/**
	 * Each message adds 10 percent to one page's chart and reposts itself after 50 ms, so a bar
	 * grows from 0 to 100 in about ten steps.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIRSTSPORTDETAIL:
				firstProgressPercent += 10;
				sportFirstViewBar.setProgressPercent(firstProgressPercent);
				// The stop test reads the chart's own percent, so the loop ends once the chart
				// reports 100 or more.
				if (sportFirstViewBar.getProgressPercent() < 100) {
					handler.sendEmptyMessageDelayed(FIRSTSPORTDETAIL, 50);
				}
				break;

			case SECONDSPORTDETAIL:
				secondProgressPercent += 10;
				sportSecondViewBar.setProgressPercent(secondProgressPercent);
				if (sportSecondViewBar.getProgressPercent() < 100) {
					handler.sendEmptyMessageDelayed(SECONDSPORTDETAIL, 50);
				}
				break;
			}
		}
	};
	/**
	 * Per-page progress counter; setFirstBarData resets it to 0 so every load replays the
	 * animation from the start.
	 */
	private int firstProgressPercent = 0;

	/**
	 * Totals and text are set first, then the scales and bars are handed to the chart, and only
	 * then is the animation started.
	 */
	public void setFirstBarData() {
		firstProgressPercent = 0;
		setSportDetailDateTxt();

		calculateTotalStepsAndTotalDistance();

		sportFirstTotalSportTxt.setText(totalStep + "");

		// Two decimals of the distance divided by 1000, so 3500 shows as "3.50".
		sportFirstTotalDistanceTxt.setText(String.format("%.2f",
				(totalDistance / 1000)));
		sportFirstViewBar.setYScaleList(scaleYList);
		sportFirstViewBar.setXScaleList(scaleXList);
		sportFirstViewBar.setBarList(stepItems);
		handler.sendEmptyMessageDelayed(FIRSTSPORTDETAIL, 50);

	}

	public void initSecondBar() {
		sportSecondViewBar.setScaleYOffset(30);
		sportSecondViewBar.setScaleXOffset(10);
		sportSecondViewBar.setAxisColor(getResources().getColor(
				R.color.sleepaxiscolor));

		sportSecondViewBar.setScaleColor(getResources().getColor(
				R.color.sportdetailtxtcolor));
		sportSecondViewBar.setReachedColor(getResources().getColor(
				R.color.sportreachedcolor));
		sportSecondViewBar.setNotReachedColor(getResources().getColor(
				R.color.sportnotreachedcolor));
		sportSecondViewBar.setLeftOffset(getResources().getInteger(
				R.integer.sportbarleftoffset));
		sportSecondViewBar.setRightOffset(50);
		sportSecondViewBar.setScaleSize(8);
	}

	private int secondProgressPercent = 0;

	public void setSecondBarData() {
		secondProgressPercent = 0;
		setSportDetailDateTxt();
		calculateTotalStepsAndTotalDistance();
		sportSecondTotalSportTxt.setText(totalStep + "");
		sportSecondTotalDistanceTxt.setText(String.format("%.2f",
				(totalDistance / 1000)));
		sportSecondViewBar.setYScaleList(scaleYList);
		sportSecondViewBar.setXScaleList(scaleXList);
		sportSecondViewBar.setBarList(stepItems);
		handler.sendEmptyMessageDelayed(SECONDSPORTDETAIL, 50);
	}

	/**
	 * Moves one day back. Any open dialog is dismissed and requests queued under this activity are
	 * cancelled before the date changes, so a pending request for the old day is dropped.
	 */
	@Override
	public void flingRight() {
		dismissLoadingDialog();
		BelbedorApplication.getmRequestQueue().cancelAll(this);
		mViewSwitcher.setInAnimation(this, R.anim.slide_in_left);
		mViewSwitcher.setOutAnimation(this, R.anim.slide_out_right);
		// lastDate was computed by the previous load, so currentDate moves back exactly one day.
		this.currentDate = lastDate;
		if (mViewSwitcher.getCurrentView() == sportFirstView) {
			mViewSwitcher.setDisplayedChild(SECONDSPORTDETAIL);
			setSportDetailDateTxt();
			// clear the second view data
			sportSecondTotalSportTxt.setText("0");
			sportSecondTotalDistanceTxt.setText("0");
			sportSecondViewBar.clear();

		} else {
			mViewSwitcher.setDisplayedChild(FIRSTSPORTDETAIL);
			setSportDetailDateTxt();
			sportFirstTotalSportTxt.setText("0");
			sportFirstTotalDistanceTxt.setText("0");
			sportFirstViewBar.clear();
		}
		getCurrentStepItems();
	}

	@Override
	public void flingLeft() {
		// Comparing formatted dates ignores the time of day; on the creation day the swipe is only
		// logged.
		if (StringUtils.dateFormater2.format(currentDate).equals(
				StringUtils.dateFormater2.format(initNow))) {
			BelbedorAppLog.v(TAG, "current is before====");
		} else {
			dismissLoadingDialog();
			BelbedorApplication.getmRequestQueue().cancelAll(this);
			mViewSwitcher.setInAnimation(this, R.anim.slide_in_right);
			mViewSwitcher.setOutAnimation(this, R.anim.slide_out_left);
			// nextDate comes from the previous load, one day after the date shown.
			this.currentDate = nextDate;
			if (mViewSwitcher.getCurrentView() == sportFirstView) {
				mViewSwitcher.setDisplayedChild(SECONDSPORTDETAIL);
				setSportDetailDateTxt();
				sportSecondTotalSportTxt.setText("0");
				sportSecondTotalDistanceTxt.setText("0");
				sportSecondViewBar.clear();

			} else {
				mViewSwitcher.setDisplayedChild(FIRSTSPORTDETAIL);
				setSportDetailDateTxt();
				sportFirstTotalSportTxt.setText("0");
				sportFirstTotalDistanceTxt.setText("0");
				sportFirstViewBar.clear();
			}
			getCurrentStepItems();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sportdetail_btn:
			// Opens DeviceSyncActivity; onResume reloads the day when this screen returns.
			Intent toAsyData = new Intent(this, DeviceSyncActivity.class);
			startActivity(toAsyData);
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is dismissed first in every case. When responseFiter returns true, the page is
	 * drawn from whatever stepItems already holds.
	 */
	@Override
	public void callBizGetSportsCallBack(RspSportsDetailEntity r) {
		dismissLoadingDialog();
		if (this.responseFiter(r)) {
			if (mViewSwitcher.getCurrentView() == sportFirstView) {
				setFirstBarData();
			} else {
				setSecondBarData();
			}
		} else {
			// A non-empty result replaces stepItems, rebuilds the scale from its largest count and
			// stores each item locally, so the next visit to this day reads from the database.
			if (r.getResult() != null && r.getResult().size() > 0) {
				stepItems = r.getResult();
				maxStepCount = 0;
				for (SportItem item : stepItems) {
					maxStepCount = Math.max(maxStepCount, item.getStepCount());
				}
				getScaleYList();
				for (int i = 0; i < stepItems.size(); i++) {
					SportItem item = stepItems.get(i);
					// add into db
					mDBManager.addStepItemFromServer(item);
				}
			}
			// The page is drawn even when the server sent no items, and the totals then show 0.
			if (mViewSwitcher.getCurrentView() == sportFirstView) {
				setFirstBarData();
			} else {
				setSecondBarData();
			}
		}
	}

	@Override
	public void callBizUploadSportsCallBack(ResultEntity r) {

	}

	@Override
	protected void onDestroy() {
		// Requests still queued under this activity are cancelled when it is destroyed.
		super.onDestroy();
		BelbedorApplication.getmRequestQueue().cancelAll(this);
	}
}
