/*
 * Shows one article in an embedded WebView and lets the user share it to WeChat. onCreate reads
 * the url, title, dec and id extras, builds a thin horizontal progress bar and registers a WeChat
 * API handle. It then sets up the navigation, attaches the bar and loads the page. The
 * WebChromeClient feeds load progress into the bar. The WebViewClient hides the bar's container
 * when a page finishes, keeps link clicks inside the WebView and cancels loads that hit an SSL
 * error. The back key steps through the WebView history before it leaves the activity.
 */
package com.dalbelia.activity.mine;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.ActionSheetDialog.ActionSheetDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ArticleDetailActivity";

    private WebView webView;
    private LinearLayout llPro;
    private String url;
    private String title;
    private String dec;
    private String id;
    ProgressBar progressBar;
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_article_detail);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        dec = getIntent().getStringExtra("dec");
        id = getIntent().getStringExtra("id");
        // The bar is built in code rather than in the layout, with a fixed height of 3 pixels set
        // two lines below; initializeView adds it to llPro.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setBackgroundColor(getResources().getColor(R.color.red));
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
        // Both share calls in onClick pass this handle, so it is created here before the share
        // label can be tapped.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        // Keep this order: initializeView needs progressBar from above, and fillData needs the
        // webView and llPro found by initializeView.
        initializeNavigation();
        initializeView();
        fillData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("精华文章");
        nav_right.setVisibility(View.VISIBLE);
        nav_right.setText("分享");
        nav_right.setTextColor(getResources().getColor(R.color.red));
        // Taps on the share label reach onClick below, which matches on R.id.nav_right.
        nav_right.setOnClickListener(this);
    }

    @Override
    protected void initializeView() {
        webView = ViewHolder.init(this, R.id.webView);
        llPro = findViewById(R.id.llPro);
        llPro.addView(progressBar);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_right:
                // The sheet cannot be dismissed by cancel or by touching outside it, so the user
                // must pick one of the two items.
                new ActionSheetDialog(this)
                        .builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("分享到微信朋友圈", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Both items send the url, title and dec read in onCreate;
                                        // only the first argument differs, 1 for the moments-feed
                                        // item here and 0 for the friend item below.
                                        dataManager.wechatShareArticle(1, iwxapi,url,title,dec);
                                    }
                                })
                        .addSheetItem("分享给微信好友", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dataManager.wechatShareArticle(0, iwxapi,url,title,dec);
                                    }
                                }).show();
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void fillData() {
        // JavaScript is switched on here and again through webSettings two lines down; both calls
        // reach the same settings object.
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.loadUrl(url);
        //设置Web视图
        webView.setWebViewClient(new WebViewClient() {

            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //如果不需要其他对点击链接事件的处理返回true，否则返回false
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels that load instead of letting it proceed.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Nothing sets llPro back to visible, so the bar disappears after the first page
                // finishes and stays hidden for later link navigations.
                llPro.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100, which matches the default maximum of a
                // ProgressBar.
                progressBar.setProgress(newProgress);
                progressBar.postInvalidate();//刷新界面
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果按下的是回退键且历史记录里确实还有页面
        if ((webView.canGoBack()) && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
