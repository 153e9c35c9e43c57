package com.belbedor.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows a row's clear area while its field holds text and hides it when the field is empty.
 */
public class CustomTextWatch implements TextWatcher {

	private View mClearView;

	public CustomTextWatch(Context context, View clearView) {
		mClearView = clearView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		mClearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
