package com.belbedor.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belbedor.db.BelbedorDBManager;

/**
 * Fields shared by every activity: its context and the database manager.
 */
public class BaseVarActivity extends FragmentActivity {

	protected Context mContext;

	protected BelbedorDBManager mDBManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	public void initDbManager() {
		mDBManager = new BelbedorDBManager(mContext);
	}
}
