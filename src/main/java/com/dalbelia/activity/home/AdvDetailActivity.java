/*
 * Shows an ad's page in a WebView with JavaScript enabled, below a navigation bar with a fixed
 * title. The address comes from the url extra of the starting intent.
 */
package com.dalbelia.activity.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.utils.ViewHolder;

/**
 * 广告详情：在页面内打开广告的 url
 */
public class AdvDetailActivity extends BaseActivity {

	private WebView wvHtml;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_webview_layout);
		// The order matters: the bar and web view are looked up after setContentView, and loading
		// needs the wvHtml field that initializeView sets.
		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("详情");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initializeView() {
		wvHtml = ViewHolder.init(this, R.id.wvHtml);
		wvHtml.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		wvHtml.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initializeData() {
		// The starting intent must carry extras with a url string.
		wvHtml.loadUrl(getIntent().getExtras().getString("url"));
	}
}
