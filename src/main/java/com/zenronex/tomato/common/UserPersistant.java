/*
 * Keeps the signed-in user in a process-wide singleton, backed by its own private
 * SharedPreferences file. The constructor reads the saved string once and turns it back into a
 * User through ObjectUtil. After that, reads come from memory and each setUser writes through to
 * storage.
 */
package com.zenronex.tomato.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.model.User;

/**
 * 登录用户：内存中缓存，加密后存入SharedPreferences，重启后仍然有效；setUser(null)即退出登录
 */
public class UserPersistant {
    private static final String FILE_NAME = "tomato_user";
    private static final String KEY_USER = "key_user";
    private static UserPersistant sInstance;
    private User mUser;

    private UserPersistant() {
        String str = getSp().getString(KEY_USER, "");
        if (!TextUtils.isEmpty(str)) {
            try {
                mUser = ObjectUtil.desStringToObject(str, User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * synchronized so that two threads cannot each build an instance.
     */
    public static synchronized UserPersistant getInstance() {
        if (sInstance == null) {
            sInstance = new UserPersistant();
        }
        return sInstance;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
        if (user == null) {
            getSp().edit().remove(KEY_USER).apply();
        } else {
            // apply writes in the background; mUser is already set, so getUser returns the new
            // user at once.
            getSp().edit().putString(KEY_USER, ObjectUtil.objectToDesString(user)).apply();
        }
    }

    private SharedPreferences getSp() {
        return TomatoApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
