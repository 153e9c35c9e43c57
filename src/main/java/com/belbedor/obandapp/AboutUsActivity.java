package com.belbedor.obandapp;

import android.os.Bundle;

import com.belbedor.context.AppContext;
import com.belbedor.obandappoem.R;

/**
 * About page: the about address in the website page's WebView.
 */
public class AboutUsActivity extends WebsiteActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.media_aboutus_txt);
	}

	@Override
	protected String getAddress() {
		return AppContext.getInstance().getAboutUsSite();
	}
}
