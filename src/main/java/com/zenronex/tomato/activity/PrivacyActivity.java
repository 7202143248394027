/*
 * Shows the privacy page inside a ProgressWebView below the toolbar. onCreate sets up the WebView
 * first: JavaScript on, mixed content allowed from API 21, and SSL errors cancelled. Only then
 * does initData load the fixed address, so these settings apply to the very first load.
 */
package com.zenronex.tomato.activity;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenronex.tomato.BaseActivity;
import com.zenronex.tomato.R;
import com.zenronex.tomato.view.ProgressWebView;

/**
 * 隐私协议页面
 */

public class PrivacyActivity extends BaseActivity {

    private static final String PRIVACY_URL = "http://privacy-docs.example/app/privacy2.jsp";

    protected ProgressWebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);
        initToolBar();
        setTitle(R.string.privacy);

        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 5.0+ 混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load of a page whose certificate check failed instead of
                // going on to show it.
                handler.cancel();
            }
        });
        initData();
    }

    protected void initData() {
        mWebView.loadUrl(PRIVACY_URL);
    }
}
