package com.zenronex.tomato.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.view.WelcomeDescDialog;
import com.zenronex.tomato.view.WelcomeDialog;

/**
 * 首次启动的引导页:欢迎和使用说明,看完后记下已引导过,再进入主页面
 */
public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WelcomeDialog welcomeDialog = new WelcomeDialog(this);
        // 取消: the guide closes without the key, so the next start shows it again.
        welcomeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        welcomeDialog.setOnSureClickListener(new WelcomeDialog.OnsureClickListener() {
            @Override
            public void onSureClick() {
                // 开始使用 cancels the welcome dialog too; that leaves the guide open.
                welcomeDialog.setOnCancelListener(null);
                WelcomeDescDialog descDialog = new WelcomeDescDialog(GuideActivity.this);
                descDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // SplashActivity reads this key; once it is true the next starts go
                        // straight to the main screen.
                        SPUtils.putObject("key_is_show_welcome", true);
                        startActivity(new Intent(GuideActivity.this, MainActivity.class));
                        finish();
                    }
                });
                descDialog.show();
            }
        });
        welcomeDialog.show();
    }
}
