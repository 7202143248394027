/*
 * Shows the user agreement inside a ProgressWebView below the toolbar, set up the same way as
 * PrivacyActivity: JavaScript on, mixed content allowed from API 21, SSL errors cancelled, and
 * only then the fixed address loaded. It uses PrivacyActivity's layout.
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
 * 用户协议页面
 */

public class UserAgreenmentActivity extends BaseActivity {

    private static final String AGREEMENT_URL = "http://privacy-docs.example/app/agreement.jsp";

    protected ProgressWebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);
        initToolBar();
        setTitle(R.string.user_agreement);

        mWebView = (ProgressWebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 5.0+ 混合模式
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        mWebView.loadUrl(AGREEMENT_URL);
    }
}
