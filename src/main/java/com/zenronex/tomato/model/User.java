/*
 * There are getters but no setters, so values arrive through Gson, which sets fields directly. Any
 * field missing from the reply stays null.
 */
package com.zenronex.tomato.model;

/**
 * 登录用户，由服务器返回（Gson 解析）
 */
public class User {
    private Long id;
    private String openId;
    private String nickname;
    private String avatar;

    public Long getId() {
        return id;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
