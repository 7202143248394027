/*
 * Wraps the Tencent QQ SDK to share a bitmap as a local image and to sign the user in with QQ.
 * Login runs as a chain of callbacks: login() starts SDK authorization, TencentLoginListener
 * passes the result to getInfo, getInfo fetches the QQ profile, and the private login posts the
 * credentials to the app server. Both the success path and loginFail send the same broadcast and
 * end the SDK session. The context must be an Activity, because sharing and login cast it to one.
 */
package com.zenronex.tomato.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.ToastUtil;
import com.zenronex.tomato.common.UserPersistant;
import com.zenronex.tomato.event.LoginSuccessEvent;
import com.zenronex.tomato.http.HttpManager;
import com.zenronex.tomato.model.response.LoginResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class QQProxy {

    /**
     * Identifier handed to Tencent.createInstance in the constructor.
     */
    public static final String APP_ID = "YOUR_QQ_APP_ID";

    private Context context;
    private ShareListener mShareListener;
    private static QQProxy instance;
    private Tencent mTencent;

    private String savePath;
    private TencentLoginListener tencentLoginListener;
    /**
     * getInfo fills these credential and profile fields, and the server login request then reads
     * them.
     */
    String openID;
    String access_token;
    String expires;
    String name;
    String figureurl;
    /**
     * One intent carries the "wxLogin" action. It is broadcast when QQ is missing at login, after
     * a successful server login, and on every failure.
     */
    private Intent mIntent;

    private QQProxy(Context context) {
        this.context = context;
        mTencent = Tencent.createInstance(APP_ID, context);
        mShareListener = new ShareListener();
        tencentLoginListener = new TencentLoginListener();
        mIntent = new Intent();
        mIntent.setAction("wxLogin");
    }

    /**
     * Each call builds a new proxy and replaces the static reference, so it never returns an
     * earlier instance.
     */
    public static QQProxy getInstance(Context context) {
        instance = new QQProxy(context);
        return instance;
    }

    /**
     * Only drops the static reference; the SDK object and the listeners are left untouched.
     */
    public static void clear() {
        instance = null;
    }

    public ShareListener getShareListener() {
        if (mShareListener != null) {
            return mShareListener;
        }
        return null;
    }

    public TencentLoginListener getTencentLoginListener() {
        if (tencentLoginListener != null) {
            return tencentLoginListener;
        }
        return null;
    }

    /**
     * Returns quietly when QQ is missing (after isQQInstall shows its toast) or the file is
     * absent; any exception is printed and swallowed.
     */
    public void shareLocalImage(Bitmap bitmap) {
        try {
            if (!isQQInstall()) return;
            String url = saveBitmap(context, bitmap);
            // Both saveBitmap calls write the same fixed file, so url and file name one path. If
            // the path is null, the File constructor throws, and the catch below absorbs it.
            File file = new File(saveBitmap(context, bitmap));
            if (!file.exists()) return;
            final Bundle params = new Bundle();
            params.putString("imageLocalUrl", url);
            // Request type 5 with imageLocalUrl shares an image from a local path rather than a
            // web page.
            params.putInt("req_type", 5);
            mTencent.shareToQQ((Activity) context, params, mShareListener);
            Constants.fromWX = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When QQ is absent, the broadcast lets receivers end the login attempt at once instead of
     * waiting for a callback.
     */
    public void login() {
        if (!isQQInstall()) {
            context.sendBroadcast(mIntent);
            return;
        }

        // The "all" scope asks for every permission; the result arrives in TencentLoginListener.
        mTencent.login((Activity) context, "all", tencentLoginListener);
        Constants.fromWX = true;
    }


    /**
     * QQ登陆获取信息
     *
     * @param data
     */
    private void getInfo(Object data) {
        // A key missing from the SDK result makes getString throw, which turns into loginFail.
        JSONObject object = (JSONObject) data;
        try {
            openID = object.getString("openid");
            access_token = object.getString("access_token");
            expires = object.getString("expires_in");
        } catch (Exception e) {
            e.printStackTrace();
            loginFail();
            return;
        }

        // The token and openid must be set before getQQToken, so that the UserInfo request is
        // authorized with them.
        mTencent.setAccessToken(access_token, expires);
        mTencent.setOpenId(openID);

        QQToken qqToken = mTencent.getQQToken();
        UserInfo userInfo = new UserInfo(TomatoApplication.getContext(), qqToken);

        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object result) {
                JSONObject object = (JSONObject) result;
                try {
                    name = object.getString("nickname");
                    figureurl = object.getString("figureurl_qq_2");
                    // Uses the figureurl_qq_1 avatar when figureurl_qq_2 is empty. A missing key
                    // still throws and leads to loginFail.
                    if (TextUtils.isEmpty(figureurl)) {
                        figureurl = object.getString("figureurl_qq_1");
                    }
                    //登陆
                    login(access_token, openID, name, figureurl);

                } catch (Exception e) {
                    e.printStackTrace();
                    loginFail();
                }
            }

            @Override
            public void onError(UiError uiError) {
                loginFail();
            }

            @Override
            public void onCancel() {
                loginFail();
            }
        });

    }

    /**
     * Sends the QQ credentials and profile to the server's SNS login endpoint, with snsType "1"
     * marking the account type.
     */
    private void login(String accessToken, String openId, String nickname, String avatar) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("openId", openId);
        params.put("snsType", "1");
        params.put("nickname", nickname);
        params.put("avatar", avatar);
        new HttpManager(context, false).post("https://api.example/tomato/api/user/snsLogin", params, new HttpManager.HttpListener() {
            @Override
            public void onSuccess(String response) {
                // On success, the user is stored, a toast is shown, LoginSuccessEvent is posted,
                // the broadcast is sent, and the SDK session is logged out. A failed flag or a
                // failed request goes to loginFail.
                LoginResponse result = new Gson().fromJson(response, LoginResponse.class);
                if (result.isSuccess()) {
                    UserPersistant.getInstance().setUser(result.getData());
                    ToastUtil.showLongToast(context, "登陆成功");
                    EventBus.getDefault().post(new LoginSuccessEvent());
                    context.sendBroadcast(mIntent);
                    mTencent.logout(TomatoApplication.getContext());
                } else {
                    loginFail();
                }
            }

            @Override
            public void onFailed() {
                loginFail();
            }
        });

    }


    /**
     * Writes to the external storage root plus "/dsr/" when that storage is mounted, otherwise to
     * the app's internal files directory. The name is always dsrqq.jpg, so each save overwrites
     * the last one. Returns the absolute path, or null on IOException. It also sets savePath,
     * which deleteImage reads.
     */
    public String saveBitmap(Context context, Bitmap bmp) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory() + "/dsr/";
        } else {
            savePath = context.getApplicationContext().getFilesDir()
                    .getAbsolutePath()
                    + "/dsr/";
        }

        File file;
        try {
            file = new File(savePath + "dsrqq.jpg");
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the JPEG maximum, so the image is compressed as little as the format
            // allows.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file.getAbsolutePath();
    }

    /**
     * All three share outcomes are ignored.
     */
    private class ShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Sends completion to getInfo and sends error or cancel to loginFail. The private constructor
     * means only this class creates it.
     */
    public class TencentLoginListener implements IUiListener {

        private TencentLoginListener() {
        }

        @Override
        public void onComplete(Object o) {
            getInfo(o);
        }

        @Override
        public void onError(UiError uiError) {
            loginFail();
        }

        @Override
        public void onCancel() {
            loginFail();
        }
    }

    public ShareListener getmShareListener() {
        return mShareListener;
    }

    public void setmShareListener(ShareListener mShareListener) {
        this.mShareListener = mShareListener;
    }


    /**
     * 删除图片
     */
    private void deleteImage() {
        // Relies on savePath having been set by an earlier saveBitmap call.
        File file = new File(savePath + "dsrqq.jpg");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Scans every installed package for QQ's package name. Both the not-found case and a null list
     * show the not-installed toast and return false.
     */
    public boolean isQQInstall() {
        //获取所有已安装程序的包信息
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        Toast.makeText(context, context.getString(R.string.no_intall_app), Toast.LENGTH_SHORT).show();
        return false;
    }


    /**
     * Failure ends the same way as success for broadcast receivers and the SDK session; only the
     * toast text differs.
     */
    public void loginFail() {
        context.sendBroadcast(mIntent);
        ToastUtil.showLongToast(context, "登陆失败");
        mTencent.logout(TomatoApplication.getContext());
    }
}
