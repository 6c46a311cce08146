/*
 * Turns org.json values into beans by writing them back to JSON text and parsing that text with
 * one shared Gson instance.
 */
package com.evmetia.advert.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 转实体
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    /**
     * JSON 数组转实体列表（ArrayList）
     */
    public static <T> List<T> jsonToBeanList(JSONArray array, Class<T> cls) {
        // TypeToken.getParameterized builds the type ArrayList<cls> at runtime, which a plain
        // Class cannot express because of type erasure.
        return gson.fromJson(array.toString(), TypeToken.getParameterized(ArrayList.class, cls).getType());
    }

    /**
     * JSON 对象转实体
     */
    public static <T> T json2Bean(JSONObject object, Class<T> cls) {
        return gson.fromJson(object.toString(), cls);
    }
}
