/*
 * Stand-in for the QQ open SDK (com.tencent.connect.auth.QQToken): a small replacement written
 * from this project's callers. The app id and the signed-in account's openid and access token.
 */
package com.tencent.connect.auth;

public class QQToken {

    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private String mExpiresIn;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpiresIn = expiresIn;
    }
}
