/*
 * In onCreate the activity only passes View.VISIBLE to showLeft after the base setup, and it sets
 * no content layout of its own here.
 */
package com.belbedor.obandapp;

import android.os.Bundle;
import android.view.View;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;

/**
 * 输入用户个人信息的界面
 */
public class InputPersonalInfoActivity extends BaseActivity implements IBaseView.InitUI {
    public static final String TAG = "InputPersonalInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.showLeft(View.VISIBLE);
    }

    @Override
    public void initUi() {

    }

}
