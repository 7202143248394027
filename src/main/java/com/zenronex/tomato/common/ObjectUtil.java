/*
 * Turns objects into JSON with Gson and passes the result through DESUtils, and reverses both
 * steps to read them back.
 */
package com.zenronex.tomato.common;

import com.google.gson.Gson;

public class ObjectUtil {

    public static String objectToDesString(Object object) {
        Gson gson = new Gson();
        return DESUtils.encode(gson.toJson(object));
    }

    public static <T> T desStringToObject(String str, Class<T> tClass) {
        Gson gson = new Gson();
        return gson.fromJson(DESUtils.decode(str), tClass);
    }
}
