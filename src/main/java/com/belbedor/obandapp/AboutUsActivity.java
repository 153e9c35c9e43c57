package com.belbedor.obandapp;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.context.AppContext;
import com.belbedor.obandappoem.R;

/**
 * About page: the about address in a WebView.
 */
public class AboutUsActivity extends BaseActivity implements IBaseView.InitUI {
	public static final String TAG = "AboutUsActivity";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeft(0);
		setTitleText(R.string.media_aboutus_txt);
		showContentView(R.layout.webpage_layout, this);
	}

	@Override
	public void initUi() {
		webView = (WebView) findViewById(R.id.webpage_webview);
		// Links open inside the page instead of in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(AppContext.getInstance().getAboutUsSite());
	}
}
