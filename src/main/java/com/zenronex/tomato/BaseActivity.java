package com.zenronex.tomato;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * 带Toolbar的页面基类,布局里的Toolbar id为toolbar
 */
public class BaseActivity extends AppCompatActivity {

    protected Toolbar mToolBar;

    /**
     * 默认显示返回箭头
     */
    protected void initToolBar() {
        initToolBar(true);
    }

    /**
     * @param showBack 是否显示返回箭头,点击关闭当前页面
     */
    protected void initToolBar(boolean showBack) {
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        if (showBack) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Set after setSupportActionBar, which installs its own navigation listener.
            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
