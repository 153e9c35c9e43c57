/*
 * onResume loads the current day's records from the local database; only when none are found does
 * it ask the server through BizDietDataSession. The answer comes back in callBizGetDietCallBack,
 * which stores the records locally and draws the page. The diet button opens a number dialog, and
 * addCalories saves the entry and reloads the day. mDBManager, mUserId and mContext come from
 * BaseActivity.
 */
package com.belbedor.obandapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbedor.adapter.FoodImgAdapter;
import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.bean.CaloriesDetail;
import com.belbedor.bean.DietItem;
import com.belbedor.bean.DietSetting;
import com.belbedor.bean.ResultEntity;
import com.belbedor.bean.RspDietDetailEntity;
import com.belbedor.biz.session.BizDietDataSession;
import com.belbedor.bizcallback.mbm.BizDietCallBack;
import com.belbedor.context.BelbedorApplication;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BaseToast;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows the day's calorie records and their total against the diet target. The title's diet
 * button records calories eaten now.
 */
public class DietDetailActivity extends BaseActivity implements IBaseView.InitUI, BizDietCallBack {

	private TextView dietDetailDateTxt;
	private TextView dietTotalTxt;
	private TextView dietTargetTxt;
	private ListView dietListView;
	/**
	 * This is set once when the page is created and used for both the local query and the server
	 * range, so a page left open past midnight keeps showing the earlier day.
	 */
	private Date currentDate = new Date();
	/**
	 * The whole list is replaced, either by the database read or by the server's result, and never
	 * appended to.
	 */
	private List<DietItem> dietItems = new ArrayList<DietItem>();
	/**
	 * The session is created on the first server request and reused for later ones.
	 */
	private BizDietDataSession dietDataSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.dietdetail_titletxt);
		setTitleBgColor(getResources().getColor(R.color.maindietbararccolor));
		showContentView(R.layout.diet_detail, this);
		showRightDiet(View.VISIBLE);
		setRightDietClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputDialog();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		getCurrentDietItems();
	}

	@Override
	public void initUi() {
		dietDetailDateTxt = (TextView) findViewById(R.id.dietdetail_datetxt);
		dietTotalTxt = (TextView) findViewById(R.id.dietdetail_totaltxt);
		dietTargetTxt = (TextView) findViewById(R.id.dietdetail_targettxt);
		dietListView = (ListView) findViewById(R.id.dietdetail_list);
	}

	public void getCurrentDietItems() {
		// local data first, the server is asked only when there is none
		dietItems = mDBManager.getCaloriesItemsByDate(currentDate, mUserId);
		// An empty day falls through to the server, so a day with no local records asks the server
		// on each visit.
		if (dietItems.size() > 0) {
			setDietData();
		} else {
			getDietInfoForMobile();
		}
	}

	public void getDietInfoForMobile() {
		showLoadingDialog();
		if (dietDataSession == null) {
			dietDataSession = new BizDietDataSession(mContext);
		}
		// The account comes from the shared preference "currentaccount", and currentDate is both
		// the start and the end, so the request covers a single day.
		dietDataSession.getDietInfoForMobile(SharedPreferenceUtils
				.getValueByKey(mContext, "currentaccount"),
				currentDate, currentDate, this);
	}

	/** Lists one CaloriesDetail per record and shows the total against the target. */
	public void setDietData() {
		// The total sums every record on the day, so records of 300 and 450 show a total of 750.
		int totalCalories = 0;
		List<CaloriesDetail> details = new ArrayList<CaloriesDetail>();
		for (int i = 0; i < dietItems.size(); i++) {
			totalCalories += dietItems.get(i).getCaloriesCount();
			CaloriesDetail detail = new CaloriesDetail();
			detail.setCalorie(dietItems.get(i).getCaloriesCount() + "");
			details.add(detail);
		}
		DietSetting dietSetting = mDBManager.getDietSetting(currentDate, mUserId);
		// A missing setting or an empty value shows a target of 0; a non-numeric value would throw
		// NumberFormatException from parseInt.
		int targetCalories = (dietSetting == null || TextUtils.isEmpty(dietSetting.getValue())) ? 0
				: Integer.parseInt(dietSetting.getValue());
		dietDetailDateTxt.setText(StringUtils.dateToString(currentDate, "yyyy-MM-dd"));
		dietTotalTxt.setText(getResources().getString(R.string.dietdetail_totaltxt)
				+ totalCalories + getResources().getString(R.string.caloriestxt));
		dietTargetTxt.setText(getResources().getString(R.string.targettxt)
				+ targetCalories + getResources().getString(R.string.caloriestxt));
		// A fresh adapter is set on each draw, built from the list just made.
		dietListView.setAdapter(new FoodImgAdapter(this, details));
	}

	public void showInputDialog() {
		final EditText caloriesEdit = new EditText(this);
		caloriesEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Only digits are allowed and at most five of them, so the largest entry is 99999 and
		// Integer.parseInt in addCalories cannot overflow.
		caloriesEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		caloriesEdit.setHint(R.string.dietdetail_inputhinttxt);
		new AlertDialog.Builder(this)
				.setTitle(R.string.dietdetail_inputtitletxt)
				.setView(caloriesEdit)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addCalories(caloriesEdit.getText().toString().trim());
					}
				})
				.setNegativeButton(R.string.base_cancel_txt, null).show();
	}

	/** Adds the calories to the current hour's record, then redraws the day. */
	public void addCalories(String calories) {
		// Empty input shows a toast and stores nothing, so parseInt never sees an empty string.
		if (TextUtils.isEmpty(calories)) {
			BaseToast.showBottomToast(R.string.dietdetail_inputemptytxt);
			return;
		}
		Calendar now = Calendar.getInstance();
		DietItem item = new DietItem();
		item.setUserId(mUserId);
		item.setItemDate(now.getTime());
		// HOUR_OF_DAY runs from 0 to 23 and names the record this entry is saved under.
		item.setHour(now.get(Calendar.HOUR_OF_DAY));
		item.setCaloriesCount(Integer.parseInt(calories));
		mDBManager.addOrUpdateDietItem(item);
		// The re-read finds at least this record, so the page redraws from the database without a
		// server call.
		getCurrentDietItems();
	}

	@Override
	public void callBizGetDietCallBack(RspDietDetailEntity r) {
		// The loading dialog is dismissed before the answer is checked, so a rejected answer does
		// not leave it showing.
		dismissLoadingDialog();
		// The server's records are stored, so the next visit reads them locally.
		if (!responseFiter(r) && r.getResult() != null) {
			// The server's list is drawn directly from memory rather than re-read from the
			// database.
			dietItems = r.getResult();
			for (int i = 0; i < dietItems.size(); i++) {
				mDBManager.addDietItemFromServer(dietItems.get(i));
			}
		}
		// Drawn even when nothing came, so the page shows 0.
		setDietData();
	}

	@Override
	public void callBizUploadDietCallBack(ResultEntity r) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Volley's cancelAll with a tag drops only the queued requests whose tag is this activity
		// object.
		BelbedorApplication.getmRequestQueue().cancelAll(this);
	}
}
