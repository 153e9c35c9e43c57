/*
 * Shows the current user's progress for today in three areas (steps, diet calories and sleep),
 * each as a ring bar with text beside it, and opens a detail screen when a ring is tapped. initUi
 * binds and styles the views and shows the user's name. Each onResume then reloads the photo and
 * recomputes targets and totals in getTargetAndActual, which stores ring angles (0–360) in fields.
 * It then posts handler messages that move each ring toward its angle. The view fields must be
 * bound before onResume's methods use them.
 */
package com.belbedor.fragment.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.belbedor.base.BaseFragment;
import com.belbedor.base.IBaseView;
import com.belbedor.bean.DietItem;
import com.belbedor.bean.DietSetting;
import com.belbedor.bean.SleepItem;
import com.belbedor.bean.SleepSetting;
import com.belbedor.bean.SportItem;
import com.belbedor.bean.SportSetting;
import com.belbedor.context.AppContext;
import com.belbedor.context.BelbedorAppLog;
import com.belbedor.obandapp.DietDetailActivity;
import com.belbedor.obandapp.SleepDetailActivity;
import com.belbedor.obandapp.SportDetailActivity;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.ImageUtils;
import com.belbedor.utils.StringUtils;
import com.belbedor.widget.CircleProgressBarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainFragment extends BaseFragment implements View.OnClickListener, IBaseView.InitUI {

	public static final String TAG = "MainFragment";
	private ImageView mainPhotoImg, mainPhotoEditImg, mainHealthImg;
	private TextView mainNickTxt, mainRemarkTxt, mainHealthTxt,
			mainSportRemarkTxt, mainSportPercentTxt, mainHeatTxt,
			mainSleepRemarkTxt, mainSleepPercentTxt, mainDistanceTxt,
			mainDietRemarkTxt, mainDietPercentTxt;
	private Button mainHealthCheckBtn;
	private CircleProgressBarView mainSportBar, mainSleepBar, mainDietBar;
	/**
	 * Message codes for the handler; each one redraws one ring and reschedules itself.
	 */
	private static final int DRAWSLEEP = 0;
	private static final int DRAWSPORT = 1;
	private static final int DRAWDIET = 2;

	/**
	 * Targets are not reset in getTargetAndActual, so a missing setting keeps the previous value
	 * (0 at first).
	 */
	private int targetStepCount = 0;
	private int actualStepCount = 0;
	private int actualTotalMinites = 0;
	private int actualSleepMins = 0;
	private int actualDelphaMins = 0;
	private int actualDietCount = 0;
	private int targetSleepMins = 0;
	private int targetDietCount = 0;
	private float dietPercent = 0f;
	private float sleepPercent = 0f;
	private float totalDistance = 0;
	private float actualConsumeCalories = 0f;
	private float stepPercent = 0f;
	private float sleepDephaPercent = 0f;

	/**
	 * Ring angles in 0–360, matching the max set on each bar; the handler animates toward these.
	 */
	private float stepProgress = 0f;
	private float sleepProgress = 0f;
	private float dietProgress = 0f;
	private Drawable drawable;

	/**
	 * Each message moves one ring by at most 20 units and re-posts itself after 50 ms until it
	 * reaches its target. For example, a target of 250 from 0 takes twelve steps of 20 and a final
	 * step of 10. A ring already above its target jumps straight down, because the difference is
	 * then negative.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DRAWSLEEP:

				mainSleepBar.setProgress(mainSleepBar.getProgress()
						+ getAverageProgress((int) sleepProgress,
								mainSleepBar.getProgress()));
				if (mainSleepBar.getProgress() < (int) sleepProgress) {
					handler.sendEmptyMessageDelayed(DRAWSLEEP, 50);
				}

				break;
			case DRAWSPORT:

				mainSportBar.setProgress(mainSportBar.getProgress()
						+ getAverageProgress((int) stepProgress,
								mainSportBar.getProgress()));
				if (mainSportBar.getProgress() < (int) stepProgress) {
					BelbedorAppLog.v(TAG, "sleepProgress======" + stepProgress);
					BelbedorAppLog.v(TAG,
							"main.getprogress====" + mainSportBar.getProgress());
					BelbedorAppLog.v(TAG, "handler======");
					handler.sendEmptyMessageDelayed(DRAWSPORT, 50);
				}

				break;

			case DRAWDIET:

				mainDietBar.setProgress(mainDietBar.getProgress()
						+ getAverageProgress((int) dietProgress,
								mainDietBar.getProgress()));
				if (mainDietBar.getProgress() < (int) dietProgress) {
					handler.sendEmptyMessageDelayed(DRAWDIET, 50);
				}

				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onCreateView() {
		setTitleVisiable(View.GONE);
		showContentView(R.layout.activity_main, this);

	}
	
	/**
	 * initDBManager runs here, so mDBManager exists for the later calls in onResume.
	 */
	public void setUserInfo() {
		initDBManager();
		mDbUser = mDBManager.getUserById(mUserId);
		if (mDbUser != null) {
			mainNickTxt.setText(mDbUser.getUserName());
			// A sex value of "0" gets the girl icon; any other value, including null, gets the boy
			// icon.
			if ("0".equals(mDbUser.getSex())) {
				drawable = getResources().getDrawable(R.drawable.maingirlicon);
			} else {
				drawable = getResources().getDrawable(R.drawable.mainboyicon);
			}
			// setCompoundDrawables draws with the drawable's current bounds, so without them the
			// icon would not show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight()); // 设置边界
			mainNickTxt.setCompoundDrawables(null, null, drawable, null);// 画在右边
		}
	}

	/**
	 * Totals are zeroed first so repeated onResume calls don't add up. Each module follows the
	 * same pattern. If the target is 0, the percent is 1 (100%). Otherwise the percent is
	 * actual/target, and the angle is percent×360 capped at 360. For example, 6000 of 8000 steps
	 * gives 0.75, shown as 75.0%, with an angle of 270.
	 */
	public void getTargetAndActual() {
		actualStepCount = 0;
		actualTotalMinites = 0;
		actualDietCount = 0;
		actualSleepMins = 0;
		actualDelphaMins = 0;
		actualConsumeCalories = 0f;
		mDbUser = mDBManager.getUserById(mUserId);
		// 运动模块
		SportSetting sportSetting = mDBManager.getSportsSetting(new Date(), mUserId);
		if (sportSetting != null) {
			// A non-numeric setting value makes parseInt throw; an empty value gives a target of
			// 0.
			targetStepCount = TextUtils.isEmpty(sportSetting.getValue()) ? 0
					: Integer.parseInt(sportSetting.getValue());
		}
		mainSportRemarkTxt.setText(getResources().getString(R.string.targettxt)
				+ targetStepCount
				+ getResources().getString(R.string.steptxt));

		List<SportItem> stepItems = mDBManager
				.getStepItemsByDate(new Date(), mUserId);
		if (stepItems != null && stepItems.size() > 0) {
			for (int i = 0; i < stepItems.size(); i++) {
				actualStepCount += stepItems.get(i).getStepCount();
				// Calories are summed as floats, and an empty calorie string counts as 0.
				actualConsumeCalories += TextUtils.isEmpty(stepItems.get(i)
						.getCalorie()) ? 0 : Float.parseFloat(stepItems.get(i)
						.getCalorie());
			}
		}
		if (targetStepCount == 0) {
			stepPercent = 1f;
		} else {
			stepPercent = actualStepCount / (float) targetStepCount;
		}

		stepProgress = stepPercent * 360 >= 360 ? 360 : stepPercent * 360;
		mainSportPercentTxt.setText(getPercentString(stepPercent));
		if (mDbUser != null) {
			// The user's step distance is divided by 100, with 0.5 used when it is empty. For
			// example, 10000 steps at "70" gives 7000, displayed divided by 1000 as "7.00".
			totalDistance = actualStepCount
					* (TextUtils.isEmpty(mDbUser.getStepDistance()) ? 0.5f
							: Float.parseFloat(mDbUser.getStepDistance()) / 100);
		}
		mainDistanceTxt.setText(String.format("%.2f", totalDistance / 1000));
		mainHeatTxt.setText(String.format("%.2f", actualConsumeCalories));

		// 食物模块
		DietSetting dietSetting = mDBManager.getDietSetting(new Date(), mUserId);
		if (dietSetting != null) {
			targetDietCount = TextUtils.isEmpty(dietSetting.getValue()) ? 0
					: Integer.parseInt(dietSetting.getValue());
		}
		List<DietItem> dietItems = mDBManager.getCaloriesItemsByDate(
				new Date(), mUserId);

		if (dietItems != null && dietItems.size() > 0) {
			for (int i = 0; i < dietItems.size(); i++) {
				actualDietCount += dietItems.get(i).getCaloriesCount();
			}
		}

		if (targetDietCount == 0) {
			dietPercent = 1f;
		} else {
			dietPercent = actualDietCount / (float) targetDietCount;
		}

		dietProgress = dietPercent * 360 >= 360 ? 360 : dietPercent * 360;
		mainDietPercentTxt.setText(getPercentString(dietPercent));

		// The remaining-calories hint appears only below target. For example, a target of 2000
		// with 1500 eaten shows 500. Otherwise the hint is hidden, but it still takes its space in
		// the layout.
		if (actualDietCount < targetDietCount) {
			mainDietRemarkTxt.setText(getResources().getString(
					R.string.recommendtxt)
					+ (targetDietCount - actualDietCount)
					+ getResources().getString(R.string.caloriestxt));
			mainDietRemarkTxt.setVisibility(View.VISIBLE);
		} else {
			mainDietRemarkTxt.setVisibility(View.INVISIBLE);
		}

		// 睡眠模块
		SleepSetting sleepSetting = mDBManager.getSleepSetting(new Date(), mUserId);
		if (sleepSetting != null) {
			// An end at or before the start wraps past midnight. For example, start 1320 and end
			// 420 gives 1440 − 900 = 540 minutes. Equal start and end gives the full 1440.
			if (sleepSetting.getEndTime() <= sleepSetting.getStartTime()) {
				targetSleepMins = 24 * 60
						- Math.abs(sleepSetting.getEndTime()
								- sleepSetting.getStartTime()); // 获得总的睡眠时长
			} else {
				targetSleepMins = sleepSetting.getEndTime()
						- sleepSetting.getStartTime(); // 获得总的睡眠时长
			}
		}
		// Sleep counts from noon yesterday to noon today. Yesterday's minutes 720–1440 are added
		// first, then today's minutes 0–720.
		List<SleepItem> currentItems = mDBManager
				.getSleepItems(new Date(), 0, 12 * 60, mUserId);
		List<SleepItem> lastItems = mDBManager
				.getSleepItems(
						StringUtils.getSpecifiedDayBefore(StringUtils
								.dateToString(new Date(), "yyyy-MM-dd")),
						12 * 60, 24 * 60, mUserId);
		List<SleepItem> sleepItems = new ArrayList<SleepItem>();
		if (lastItems != null && lastItems.size() > 0) {
			sleepItems.addAll(lastItems);
		}
		if (currentItems != null && currentItems.size() > 0) {
			sleepItems.addAll(currentItems);
		}
		if (sleepItems != null && sleepItems.size() > 0) {
			for (int i = 0; i < sleepItems.size(); i++) {
				actualSleepMins += sleepItems.get(i).getEndMinutes()
						- sleepItems.get(i).getStartMinutes();

				// Only segments whose sleep value is 0 add to actualDelphaMins; their share of all
				// sleep minutes is shown as the quality figure.
				if (sleepItems.get(i).getSleepValue() == 0) {
					actualDelphaMins += sleepItems.get(i).getEndMinutes()
							- sleepItems.get(i).getStartMinutes();
				}
			}
		}

		if (targetSleepMins == 0) {
			sleepPercent = 1f;
		} else {
			sleepPercent = actualSleepMins / (float) targetSleepMins;
		}

		sleepProgress = sleepPercent * 360 >= 360 ? 360 : sleepPercent * 360;
		mainSleepPercentTxt.setText(getPercentString(sleepPercent));

		// The zero check avoids dividing by zero when no sleep was recorded, so the quality figure
		// shows 0.00%.
		if (actualSleepMins == 0) {
			sleepDephaPercent = 0f;
		} else {
			sleepDephaPercent = actualDelphaMins / (float) actualSleepMins;
		}
		mainSleepRemarkTxt.setText(getResources().getString(
				R.string.sleepqualitytxt)
				+ getPercentString(sleepDephaPercent)
				+ getResources().getString(R.string.overtxt));

	}

	/**
	 * The number of decimals depends on size. 0.005 gives "0.50%", 0.456 gives "45.6%", and 1.234
	 * gives "123%". Values above 100% are not capped here, unlike the ring angles.
	 */
	public String getPercentString(float percent) {

		String percentString;

		if (percent * 100 < 1) {
			percentString = String.format("%.2f", percent * 100) + "%";
		} else if (percent * 100 < 100) {
			percentString = String.format("%.1f", percent * 100) + "%";
		} else {
			percentString = String.format("%.0f", percent * 100) + "%";
		}

		return percentString;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * The three rings are the only click targets; setUserInfo and the bar styling need the views
	 * found above.
	 */
	@Override
	public void initUi() {

		mainSportBar = (CircleProgressBarView) findViewById(R.id.main_sportbar);
		mainSleepBar = (CircleProgressBarView) findViewById(R.id.main_sleepbar);
		mainDietBar = (CircleProgressBarView) findViewById(R.id.main_dietbar);

		mainPhotoImg = (ImageView) findViewById(R.id.main_photoimg);
		mainPhotoEditImg = (ImageView) findViewById(R.id.main_editphotoimg);
		mainNickTxt = (TextView) findViewById(R.id.main_nicktxt);
		mainRemarkTxt = (TextView) findViewById(R.id.main_remarktxt);
		mainHealthImg = (ImageView) findViewById(R.id.main_ishealthimg);
		mainHealthTxt = (TextView) findViewById(R.id.main_ishealthtxt);
		mainHealthCheckBtn = (Button) findViewById(R.id.main_healthcheckbtn);
		mainSportRemarkTxt = (TextView) findViewById(R.id.main_sportremarktxt);
		mainSportPercentTxt = (TextView) findViewById(R.id.main_sportpercenttxt);
		mainDistanceTxt = (TextView) findViewById(R.id.main_distancetxt);
		mainHeatTxt = (TextView) findViewById(R.id.main_heattxt);
		mainSleepRemarkTxt = (TextView) findViewById(R.id.main_sleepremarktxt);
		mainSleepPercentTxt = (TextView) findViewById(R.id.main_sleeppercenttxt);
		mainDietRemarkTxt = (TextView) findViewById(R.id.main_dietremarktxt);
		mainDietPercentTxt = (TextView) findViewById(R.id.main_dietpercenttxt);

		mainSportBar.setOnClickListener(this);
		mainSleepBar.setOnClickListener(this);
		mainDietBar.setOnClickListener(this);
		setUserInfo();
		initMainSportBar();
		initMainSleepBar();
		initMainDietBar();

	}

	public void setMainBarProgress() {

		setMainSportProgress();
		setMainSleepProgress();
		setMainDietProgress();

	}

	public void setMainSportProgress() {
		handler.sendEmptyMessage(DRAWSPORT);
	}

	public void setMainSleepProgress() {
		handler.sendEmptyMessage(DRAWSLEEP);
	}

	public void setMainDietProgress() {
		handler.sendEmptyMessage(DRAWDIET);
	}

	/**
	 * Returns the remaining distance, capped at 20. A negative difference is returned unchanged,
	 * which moves the ring straight back to the target.
	 */
	public int getAverageProgress(int totalProgress, int currentProgress) {

		return totalProgress - currentProgress < 20 ? totalProgress
				- currentProgress : 20;
	}

	/**
	 * The cached copy is removed from both memory and disk before display, so a new photo stored
	 * under the same URL is fetched again instead of reusing the old image.
	 */
	public void updatePhoto() {
		mDbUser = mDBManager.getUserById(mUserId);
		if (mDbUser != null && mDbUser.getLogo() != null) {

			BelbedorAppLog.v(TAG, "logo=====" + mDbUser.getLogo());
			String logoUrl = ImageUtils.getUserLogoImgUrl(getActivity(),mUserId, mDbUser.getLogo().trim(), 0);
			MemoryCacheUtils.removeFromCache(logoUrl,ImageLoader.getInstance().getMemoryCache());
			DiskCacheUtils.removeFromCache(logoUrl,ImageLoader.getInstance().getDiskCache());
			ImageLoader.getInstance().displayImage(logoUrl, mainPhotoImg,
					AppContext.getInstance().getUserLogoOptions(),
					AppContext.getInstance().getAnimateFirstListener());
		}
	}

	/**
	 * The max of 360 matches the angle scale computed in getTargetAndActual. The sport ring uses
	 * type 0, while the sleep and diet rings use type 1.
	 */
	public void initMainSportBar() {
		mainSportBar.setMax(360);
		mainSportBar
				.setOutSideCircleOneColor(getResources().getColor(
						R.color.mainbaroutsideonecolor));
		mainSportBar.setOutSideCircleStrokeWidth(3);
		mainSportBar
				.setOutSideCircleTwoColor(getResources().getColor(
						R.color.mainbaroutsidetwocolor));
		mainSportBar.setInSideCircleColor(getResources().getColor(
				R.color.mainsportbarinsidecirclecolor));
		mainSportBar.setInSideCircleStrokeWidth(10);
		mainSportBar.setArcColor(getResources().getColor(
				R.color.mainsportbararccolor));
		mainSportBar.setType(0);

	}

	public void initMainSleepBar() {
		mainSleepBar.setMax(360);
		mainSleepBar
				.setOutSideCircleOneColor(getResources().getColor(
						R.color.mainbaroutsideonecolor));
		mainSleepBar.setOutSideCircleStrokeWidth(3);
		mainSleepBar
				.setOutSideCircleTwoColor(getResources().getColor(
						R.color.mainbaroutsidetwocolor));
		mainSleepBar.setInSideCircleColor(getResources().getColor(
				R.color.mainsleepbarinsidecirclecolor));
		mainSleepBar.setInSideCircleStrokeWidth(10);
		mainSleepBar.setArcColor(getResources().getColor(
				R.color.mainsleepbararccolor));
		mainSleepBar.setType(1);
	}

	public void initMainDietBar() {
		mainDietBar.setMax(360);
		mainDietBar
				.setOutSideCircleOneColor(getResources().getColor(
						R.color.mainbaroutsideonecolor));
		mainDietBar.setOutSideCircleStrokeWidth(3);
		mainDietBar
				.setOutSideCircleTwoColor(getResources().getColor(
						R.color.mainbaroutsidetwocolor));
		mainDietBar.setInSideCircleColor(getResources().getColor(
				R.color.maindietbarinsidecirclecolor));
		mainDietBar.setInSideCircleStrokeWidth(10);
		mainDietBar.setArcColor(getResources().getColor(
				R.color.maindietbararccolor));
		mainDietBar.setType(1);
	}

	/**
	 * Order matters. getTargetAndActual must set the angle fields before setMainBarProgress posts
	 * the messages that read them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updatePhoto();
		getTargetAndActual();
		setMainBarProgress();
	}

	
	/**
	 * Each ring id opens its own detail activity; other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_sportbar:
			Intent toSportDetail = new Intent(getActivity(),
					SportDetailActivity.class);
			startActivity(toSportDetail);
			break;

		case R.id.main_sleepbar:
			Intent toSleepDetail = new Intent(getActivity(),
					SleepDetailActivity.class);
			startActivity(toSleepDetail);
			break;

		case R.id.main_dietbar:
			Intent toDietDetail = new Intent(getActivity(),
					DietDetailActivity.class);
			startActivity(toDietDetail);
			break;
		default:
			break;
		}

	}

	/**
	 * Empty implementations; this screen does nothing with the right-hand diet control.
	 */
	@Override
	public void showRightDiet(int visible) {

		
	}

	@Override
	public void setRightDietClickListener(View.OnClickListener onClickListener) {
		
		
	}
}
