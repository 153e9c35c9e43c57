/*
 * Screen offering two ways forward. Its top area is sized in initUi to three fifths of the display
 * height, and two areas are registered with onClick. The website area opens WebsiteActivity and
 * the register area opens RegisterActivity. This activity stays on the stack in both cases, so
 * Back returns here.
 */
package com.belbedor.obandapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.UIHelper;

/**
 * 在安装apk后，如果没有oband时点击没有oband显示界面
 */
public class HasNoBelbedorActivity extends BaseActivity implements IBaseView.InitUI,
        View.OnClickListener {
    public static final String TAG = "HasNoBelbedorActivity";

    // 上面的顶部区域
    private RelativeLayout hasNoBelbedorTopLay;
    // 1.跳转到网站的按钮区域
    private RelativeLayout hasNoBelbedorWebSetLay;
    // 2.跳转到注册区域按钮
    private RelativeLayout hasNoBelbedorToRegisterLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initDbManager();
        this.setTitleVisiable(View.GONE);
        this.showContentView(R.layout.hasnooband_layout, this);
    }

    @Override
    public void initUi() {
        hasNoBelbedorTopLay = (RelativeLayout) findViewById(R.id.hasnooband_toplay);
        hasNoBelbedorWebSetLay = (RelativeLayout) findViewById(R.id.hasnooband_websitelay);
        hasNoBelbedorToRegisterLay = (RelativeLayout) findViewById(R.id.hasnooband_toregisterlay);
        // The integer height is multiplied before dividing, so a 1280-pixel display gives 1280 * 3
        // / 5 = 768 pixels for the top area.
        int height = UIHelper.getDisplayHeight(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height * 3 / 5);
        // Keeps the resized top area aligned to the top of its RelativeLayout parent.
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        hasNoBelbedorTopLay.setLayoutParams(lp);
        hasNoBelbedorWebSetLay.setOnClickListener(this);
        hasNoBelbedorToRegisterLay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only the two registered areas reach this switch; the top area has no click listener.
        case R.id.hasnooband_websitelay:
            Intent toWebsite = new Intent(HasNoBelbedorActivity.this,
                    WebsiteActivity.class);
            startActivity(toWebsite);
            break;
        case R.id.hasnooband_toregisterlay:
            Intent toRegister = new Intent(HasNoBelbedorActivity.this,
                    RegisterActivity.class);
            startActivity(toRegister);
            break;
        default:
            break;
        }
    }
}
