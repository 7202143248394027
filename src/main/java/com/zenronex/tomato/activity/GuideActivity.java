package com.zenronex.tomato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.zenronex.tomato.common.SPUtils;

/**
 * 首次启动的引导页:记下已引导过,再进入主页面
 */
public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SplashActivity reads this key; once it is true the next starts go straight to the main
        // screen.
        SPUtils.putObject("key_is_show_welcome", true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
