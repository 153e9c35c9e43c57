/*
 * Landing screen that offers registration or login. A header image sized to the display sits above
 * two tappable layouts, and each layout starts its own activity while this screen stays on the
 * back stack.
 */
package com.belbedor.obandapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.UIHelper;

public class LoginOrRegisterActivity extends BaseActivity implements IBaseView.InitUI,View.OnClickListener{
	
	public static final String TAG="HasBelbedorActivity";
	
	public static final int TOMAIN=0;

	private ImageView topImg;
	private RelativeLayout toRegisterLay;
	private RelativeLayout toLoginLay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleVisiable(View.GONE);
		showContentView(R.layout.loginorregister_layout, this);
	}

	@Override
	public void initUi() {
		topImg=(ImageView) findViewById(R.id.loginorregistertopimg);
		int height=UIHelper.getDisplayHeight(mContext);
		// The header height is three fifths of the display height, computed with integer math; a
		// 1920-pixel display gives 1920*3/5 = 1152.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height*3/5);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topImg.setLayoutParams(lp);
		topImg.setBackgroundResource(R.drawable.hasobandtopimg);
		toRegisterLay=(RelativeLayout) findViewById(R.id.toregisterlay);
		toLoginLay=(RelativeLayout) findViewById(R.id.tologinlay);
		toRegisterLay.setOnClickListener(this);
		toLoginLay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toregisterlay:
			Intent toRegister=new Intent(LoginOrRegisterActivity.this,RegisterActivity.class);
			startActivity(toRegister);
			break;
		case R.id.tologinlay:
			// Starts login without a "from" extra, so LoginActivity runs its full data sync.
			Intent toLogin=new Intent(LoginOrRegisterActivity.this,LoginActivity.class);
			startActivity(toLogin);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
