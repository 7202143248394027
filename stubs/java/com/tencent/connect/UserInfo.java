/*
 * Stand-in for the QQ open SDK (com.tencent.connect.UserInfo): a plain stand-in written from this
 * project's callers; it talks to no network. For the local account of com.tencent.tauth.Tencent
 * it answers {nickname, figureurl_qq_1, figureurl_qq_2}; any other token gets an error.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /** Answers on the main thread. */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Tencent.LOCAL_OPENID.equals(mToken.getOpenId())
                        || !Tencent.LOCAL_ACCESS_TOKEN.equals(mToken.getAccessToken())) {
                    listener.onError(new UiError());
                    return;
                }
                try {
                    listener.onComplete(new JSONObject()
                            .put("nickname", Tencent.LOCAL_NICKNAME)
                            .put("figureurl_qq_1", Tencent.LOCAL_AVATAR)
                            .put("figureurl_qq_2", Tencent.LOCAL_AVATAR));
                } catch (JSONException e) {
                    listener.onError(new UiError());
                }
            }
        });
    }
}
