/*
 * Shows the user agreement the way PrivacyActivity shows the privacy policy (the same layout and
 * web view set-up), with its own title and address.
 */
package com.zenronex.tomato.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenronex.tomato.R;

/**
 * 用户协议页面
 */

public class UserAgreenmentActivity extends PrivacyActivity {

    private static final String AGREEMENT_URL = "http://privacy-docs.example/app/agreement.jsp";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.user_agreement);
    }

    @Override
    protected void initData() {
        mWebView.loadUrl(AGREEMENT_URL);
    }
}
