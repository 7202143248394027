/*
 * Stand-in for the QQ open SDK (com.tencent.tauth.Tencent): a plain stand-in for the QQ sign-in
 * service, written from this project's callers; it talks to no network. Signing in always gives
 * the one local account below: login() answers the listener on the main thread with
 * {openid, access_token, expires_in}; the same answer handed back as an activity result
 * (requestCode REQUEST_LOGIN, data from loginResultData()) reaches the listener passed to
 * onActivityResultData. UserInfo answers that account's nickname and avatar address.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** Request code of a login result. */
    public static final int REQUEST_LOGIN = 11101;
    /** Extra of a login result's data: the answer as JSON text. */
    public static final String KEY_RESPONSE = "key_response";

    /** The local account. */
    public static final String LOCAL_OPENID = "LOCALQQ0000000000000000000000001";
    public static final String LOCAL_ACCESS_TOKEN = "LOCALQQTOKEN00000000000000000001";
    public static final String LOCAL_EXPIRES_IN = "7776000";
    public static final String LOCAL_NICKNAME = "本机QQ用户";
    public static final String LOCAL_AVATAR = "https://api.example/tomato/avatar/qq_local.png";

    private final QQToken mToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Signs the local account in; the listener hears of it on the main thread. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = loginResponse();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    /** The data of a login result for the local account, as onActivityResultData reads it. */
    public static Intent loginResultData() {
        return new Intent().putExtra(KEY_RESPONSE, loginResponse().toString());
    }

    /**
     * Hands a login result on to the listener: its answer on RESULT_OK, otherwise a cancel.
     * Returns false, telling nothing, when it is not a login result of this stand-in.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || data == null || !data.hasExtra(KEY_RESPONSE) || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra(KEY_RESPONSE)));
        } catch (JSONException e) {
            listener.onError(new UiError());
        }
        return true;
    }

    /** There is no QQ to share to here: the share is reported as cancelled. */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void logout(Context context) {
        mToken.setAccessToken(null);
        mToken.setOpenId(null);
    }

    private static JSONObject loginResponse() {
        try {
            return new JSONObject()
                    .put("openid", LOCAL_OPENID)
                    .put("access_token", LOCAL_ACCESS_TOKEN)
                    .put("expires_in", LOCAL_EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
