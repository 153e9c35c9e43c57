package com.belbedor.obandapp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.context.AppContext;
import com.belbedor.obandappoem.R;

/**
 * Website page: the site address in a WebView.
 */
public class WebsiteActivity extends BaseActivity implements IBaseView.InitUI {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeft(View.VISIBLE);
		setTitleText(R.string.media_website_txt);
		showContentView(R.layout.webpage_layout, this);
	}

	/** The address this page shows. */
	protected String getAddress() {
		return AppContext.getInstance().getWebSite();
	}

	@Override
	public void initUi() {
		webView = (WebView) findViewById(R.id.webpage_webview);
		// Links open inside the page instead of in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getAddress());
	}
}
