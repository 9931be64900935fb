/*
 * Turns any object into a JSON string of its fields using one shared Gson instance.
 */
package com.talveto.flowertown.utils;

import com.google.gson.Gson;

public class JsonUtil {
    private static final Gson gson = new Gson();

    //对象字段转成JSON字符串
    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
