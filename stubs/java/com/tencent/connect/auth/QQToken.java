/*
 * Stand-in for the QQ open SDK (com.tencent.connect.auth.QQToken): a small replacement written
 * from this project's callers. The signed-in account's openid and access token.
 */
package com.tencent.connect.auth;

public class QQToken {

    private String mOpenId;
    private String mAccessToken;

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }
}
