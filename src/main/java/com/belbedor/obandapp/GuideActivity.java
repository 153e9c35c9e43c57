/*
 * Shows the guide pages through a ViewFlow fed by ViewFlowImageAdapter, with a CircleFlowIndicator
 * tracking the current page. The activity listens to both adapter buttons, and both lead to the
 * same exit: the "guideshow" preference is set to "1", MainActivity is started and the guide
 * finishes, so Back does not return to it.
 */
package com.belbedor.obandapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belbedor.adapter.ViewFlowImageAdapter;
import com.belbedor.base.BaseActivity;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.widget.CircleFlowIndicator;
import com.belbedor.widget.ViewFlow;

public class GuideActivity extends BaseActivity implements ViewFlowImageAdapter.OnGuideBottomBtnClickListener, ViewFlowImageAdapter.OnGuideRightBtnClickListener {
    public static final String TAG = "GuideActivity";
    private ViewFlow viewFlow;
    private CircleFlowIndicator indic;
    private ViewFlowImageAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        initView();
    }

    public void initView() {
        viewFlow = (ViewFlow) findViewById(R.id.guideviewflow);
        adapter = new ViewFlowImageAdapter(GuideActivity.this);
        adapter.setOnGuideBottomBtnClickListener(this);
        adapter.setOnGuideRightBtnClickListener(this);
        viewFlow.setAdapter(adapter);
        indic = (CircleFlowIndicator) findViewById(R.id.guideviewflowindic);
        indic.setVisibility(View.VISIBLE);
        viewFlow.setmSideBuffer(2);
        viewFlow.setFlowIndicator(indic);
        // Starts the flow on the first page.
        viewFlow.setSelection(0);
    }

    @Override
    public void onGuideRightBtnClick() {
    	// Delegates so both buttons take the same exit path.
    	onGuideBottomBtnClick();
    }

    @Override
    public void onGuideBottomBtnClick() {
    	// The flag is written before MainActivity is launched.
    	SharedPreferenceUtils.putValueAndKey(mContext, "guideshow", "1");
    	Intent toMain=new Intent();
    	toMain.setClass(GuideActivity.this, MainActivity.class);
    	startActivity(toMain);
    	finish();
    }
}
