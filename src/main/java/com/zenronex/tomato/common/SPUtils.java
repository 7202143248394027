/*
 * Reads and writes app settings in one private SharedPreferences file, choosing the typed getter
 * or putter by the runtime type of the default (for reads) or the value (for writes).
 */
package com.zenronex.tomato.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenronex.tomato.TomatoApplication;

/**
 * 设置存储：值为 String、Integer 或 Boolean，类型由默认值（读）或值本身（写）决定
 */
public class SPUtils {
    private static final String FILE_NAME = "tomato_settings";

    private static SharedPreferences getSp() {
        return TomatoApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object getObject(String key, Object defaultObject) {
        SharedPreferences sp = getSp();
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        // Any other default is cast to Boolean, so callers must pass a String, Integer or Boolean
        // default.
        return sp.getBoolean(key, (Boolean) defaultObject);
    }

    public static void putObject(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Any other value is cast to Boolean, so only these three kinds can be stored.
            editor.putBoolean(key, (Boolean) value);
        }
        // apply 立即更新内存中的值，紧接着读取即可拿到
        editor.apply();
    }
}
