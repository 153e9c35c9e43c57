/*
 * Shows the personal-info layout under its title with the left header control visible; initUi
 * binds no views after the layout is inflated.
 */
package com.belbedor.obandapp;

import android.os.Bundle;
import android.view.View;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.obandappoem.R;

public class PersonalInfoActivity extends BaseActivity implements IBaseView.InitUI{
	
	public static final String TAG = "PersonalInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeft(View.VISIBLE);
		setTitleText(R.string.personalinfotxt);
		showContentView(R.layout.personalinfo_layout, this);
	}

	@Override
	public void initUi() {
		
	}

}
