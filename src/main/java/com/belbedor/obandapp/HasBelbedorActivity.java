/*
 * Entry screen with two tappable areas under a top image. initUi, which showContentView is given
 * through this activity, sizes the image to three fifths of the display height and registers both
 * areas with onClick. One area opens HasNoBelbedorActivity and the other opens
 * LoginOrRegisterActivity. Neither path finishes this screen, so Back returns to it.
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

/**
 * 在安装apk后，如果有oband时点击有oband显示界面
 */
public class HasBelbedorActivity extends BaseActivity implements IBaseView.InitUI,
        View.OnClickListener {
    public static final String TAG = "HasBelbedorActivity";

    // 上面的顶部图片
    private ImageView topImg;

    // 1.oband用户用手机登入
    private RelativeLayout hasBelbedorLay;
    // 2.没有oband用户进入没有oband的界面
    private RelativeLayout hasNoBelbedorLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initDbManager();
        this.setTitleVisiable(View.GONE);
        this.showContentView(R.layout.hasoband_layout, this);
    }

    @Override
    public void initUi() {
        topImg = (ImageView) findViewById(R.id.hasobandtopimg);
        // Multiplying before dividing keeps integer precision; a 1920-pixel display gives 1920 * 3
        // / 5 = 1152 pixels of image height.
        int height = UIHelper.getDisplayHeight(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height * 3 / 5);
        // Pins the resized image to the top of its RelativeLayout parent.
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topImg.setLayoutParams(lp);
        topImg.setBackgroundResource(R.drawable.hasobandtopimg);
        hasNoBelbedorLay = (RelativeLayout) findViewById(R.id.hasnoobandlay);
        hasBelbedorLay = (RelativeLayout) findViewById(R.id.hasobandlay);
        hasNoBelbedorLay.setOnClickListener(this);
        hasBelbedorLay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Leads to HasNoBelbedorActivity.
        case R.id.hasnoobandlay:
            Intent toHasNoBelbedor = new Intent(HasBelbedorActivity.this,
                    HasNoBelbedorActivity.class);
            startActivity(toHasNoBelbedor);
            break;
        // Opens LoginOrRegisterActivity and leaves this screen on the stack.
        case R.id.hasobandlay:
            Intent toLoginOrRegister = new Intent(HasBelbedorActivity.this,
                    LoginOrRegisterActivity.class);
            startActivity(toLoginOrRegister);
            break;
        default:
            break;
        }

    }
}
