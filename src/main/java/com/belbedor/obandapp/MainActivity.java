/*
 * Hosts the bottom tab bar and swaps a home or settings fragment into one frame. A tab change
 * builds a fresh fragment, replaces the frame's content and records it as the current fragment,
 * which receives forwarded activity results. The back key exits only when it is pressed twice
 * within two seconds.
 */
package com.belbedor.obandapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.fragment.menu.MainFragment;
import com.belbedor.fragment.menu.SettingsFragment;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BaseToast;

public class MainActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener,IBaseView.InitUI {

	public static final String TAG = "MainActivity";

	public static final int CREATESUCCESS = 0;

	private RadioGroup mRadioGroup;

	/**
	 * Holds the last checked tab id other than the settings button.
	 */
	private int 		mCurrentID = R.id.tb_home_button;

	private Fragment 	mCurrentFragment;
	
	// 检测网络状态
	public final static String NETSTATECHANGEACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	
	public final static String UPATEHEADTEXT="updateheadtext";
	
	// 双击退出程序
	private final static int TIME_EXIT = 2000; // 退出时间
	private long mExit = 0;
	
	/**
	 * Receiver for connectivity-change broadcasts; it is registered only through
	 * startNetBroadCast.
	 */
	private BroadcastReceiver BroadcastBaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NETSTATECHANGEACTION.equals(intent.getAction())) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				cm.getActiveNetworkInfo();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showContentView(R.layout.base, this);
		setTitleVisiable(View.GONE);
		enableSliding(false);
		// On a fresh start the home fragment is added; after recreation the fragment restored in
		// base_frame is looked up instead, so mCurrentFragment still points at what is shown.
		if (savedInstanceState == null) {//无fragment状态下
			mCurrentFragment = new MainFragment();
			changeFragment(mCurrentFragment);
		}else{
			mCurrentFragment=getSupportFragmentManager().findFragmentById(R.id.base_frame);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to whichever fragment is current, so mCurrentFragment must be set
		// before any result arrives.
		mCurrentFragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 注册网络状态变化的广播接受者
	 */
	private void startNetBroadCast() {
		IntentFilter netStateFilter = new IntentFilter();
		netStateFilter.addAction(NETSTATECHANGEACTION);
		registerReceiver(BroadcastBaseReceiver, netStateFilter);
	}
	
	@Override
	public void initUi() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_merchant);
		mRadioGroup.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The settings tab is excluded, so mCurrentID keeps the last other tab.
		if (checkedId != R.id.tb_setting_button) {
			mCurrentID = checkedId;
		}
		switch (checkedId) {
		case R.id.tb_home_button:
			mCurrentFragment = new MainFragment();
			break;
		case R.id.tb_setting_button:
			mCurrentFragment = new SettingsFragment();
			break;
		}
		// Runs for every checked id, including ids not matched above, which re-commit the current
		// fragment.
		changeFragment(mCurrentFragment);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long mNow = System.currentTimeMillis();
			// The first back press, or one more than 2000 ms after the previous press, only
			// records the time and shows a toast; a second press within 2000 ms finishes the
			// activity.
			if ((mNow - mExit) > TIME_EXIT) {
				mExit = mNow;
				BaseToast.showBottomToast(R.string.toast_exit_txt);
			} else {
				finish();
			}
		}
		// Returns false for every key without calling the superclass.
		return false;
	}

	/*
	 * Fragment切换函数
	 */
	private void changeFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// Replace drops whatever fragment was in base_frame, so each tab switch starts from a new
		// instance.
		fragmentTransaction.replace(R.id.base_frame, fragment);
		fragmentTransaction.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
