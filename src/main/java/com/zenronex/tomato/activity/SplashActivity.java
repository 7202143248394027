/*
 * Starts the app. On first launch it shows a personal-information dialog; then, on API 23 and
 * later, it checks storage and phone-state permissions. It finally runs InitDataUtil and opens
 * either the guide or the main screen. Once the permissions are held, every path ends in init,
 * which posts the data setup to the main thread and waits 300 ms before jumpToMain finishes this
 * activity. Request code 500 marks the runtime permission request and 600 the trip to the app's
 * system settings page, and each result handler checks for its own code.
 */
package com.zenronex.tomato.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.zenronex.tomato.R;
import com.zenronex.tomato.common.InitDataUtil;
import com.zenronex.tomato.common.PermissionUtils;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.view.CommonDialog;
import com.zenronex.tomato.view.PersonalInformationDialog;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // 首次打开,显示APP信息界面
        int show = (int) SPUtils.getObject("key_show_personal_information_dialog", 0);
        // A stored 0, which is also the default when the key is unset, shows the dialog; any other
        // value skips it. This class only reads the key.
        if (show == 0) {
            PersonalInformationDialog dialog = new PersonalInformationDialog(this);
            dialog.show();
            // Startup goes on only from the confirm button; until it is pressed the splash stays
            // on screen.
            dialog.setOnSureClickListener(new CommonDialog.OnsureClickListener() {
                @Override
                public void onSureClick() {
                    // 权限申请
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkAndRequestPermission();
                    }else {
                        // Below API 23, permissions are granted at install time, so there is
                        // nothing to request.
                        init();
                    }
                }
            });
        }else {
            // 权限申请
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAndRequestPermission();
            }else {
                init();
            }
        }
    }

    /**
     * 初始化数据,300ms 后跳转
     */
    private void init() {
        // Posting runs the setup after the current message, which lets onCreate return first; the
        // inner handler then adds the 300 ms pause.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                initGuideData(); // 初始化引导页面数据
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpToMain();
                    }
                },300);
            }
        });
    }

    private void initGuideData() {
        InitDataUtil.initThing();
    }

    private void jumpToMain() {
        // The key defaults to false, so a fresh install goes to the guide; the main screen opens
        // only once the key is true.
        boolean isShowWelcome = (boolean) SPUtils.getObject("key_is_show_welcome", false);
        if (!isShowWelcome) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        // Finishing removes the splash, so pressing Back on the next screen does not return here.
        this.finish();
    }

    /**
     * 检查和请求权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Only the missing permissions are collected; if only storage is missing, the list holds
        // that one entry and only it is requested.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        // 权限都已经有了，直接初始化
        if (lackedPermission.size() == 0) {
            init();
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // The result comes back in onRequestPermissionsResult with code 500.
            requestPermissions(requestPermissions, 500);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result with code 500 goes on to init only when every permission was granted; a denial
        // shows the dialog, which asks again or leads to the settings page.
        if (requestCode == 500 && hasAllPermissionsGranted(grantResults)) {
            init();
        } else {
            // forever decides whether the button sends the user to the system settings page or
            // asks again in the app.
            final boolean forever = PermissionUtils.checkPermissionsDeniedForever(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            String tips = getString(R.string.permission_tips);
            int btn = forever ? R.string.permission_open_now : R.string.permission_open;
            new android.app.AlertDialog.Builder(SplashActivity.this)
                    .setTitle(getString(R.string.prompt))
                    .setMessage(tips)
                    .setPositiveButton(getString(btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (forever) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + getPackageName());
                                intent.setData(uri);
                                // Code 600 brings control back to onActivityResult once the user
                                // leaves the settings screen.
                                startActivityForResult(intent, 600);
                            } else {
                                checkAndRequestPermission();
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * 权限被全部获取
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty array returns true; a single denied entry is enough to return false.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 600) {
            // Both permissions must be held to go on. Otherwise a dialog that cannot be cancelled
            // sends the user back to settings, and this repeats until both are granted.
            if (PermissionUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                init();
            } else {
                new android.app.AlertDialog.Builder(SplashActivity.this)
                        .setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.permission_tips2))
                        .setPositiveButton(getString(R.string.permission_open_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + getPackageName());
                                intent.setData(uri);
                                startActivityForResult(intent, 600);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }
}
