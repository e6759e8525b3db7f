/*
 * Converts between Java objects and JSON text with Gson, and flattens one JSON object into a
 * string map with org.json. Each method catches its error, prints or logs it, and returns a
 * fallback instead of throwing: null from the Gson methods, and an empty or partly filled map from
 * toMap.
 */
package com.quadatra.voicelive.sdk.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataJsonTranslation {
    /**
     * 功能描述：把java对象转换成JSON数据
     * @param object java对象
     * @return JSON数据
     */
    public static String objectToJson(Object object) {
        String jsonStr = null;
        //使用谷歌开源的 Gson
        Gson gson = new Gson();
        try {
            jsonStr = gson.toJson(object);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return jsonStr;
    }

    /**
     * 功能描述：把JSON数据转换成指定的java对象
     * @param json JSON数据
     * @param classOfJson 指定的java对象类型
     * @return 指定的java对象
     */
    public static Object jsonToObject(String json,Class classOfJson) {
        Object jsonObject = null;
        //使用谷歌开源的 Gson
        Gson gson = new Gson();
        try {
            // Only JsonSyntaxException is caught here; Gson returns null for a null json string.
            jsonObject = gson.fromJson(json, classOfJson);
        }catch (JsonSyntaxException e) {
            Log.e("json ","error"+e);
        }

        return jsonObject;
    }

    public static Map<String, String> toMap(String jsonString) {
        Map<String, String> map = new HashMap<>();
        JSONObject object = null;
        try {
            object = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            // Text that does not parse as a JSON object gives an empty map.
            return map;
        }
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            String key = it.next();
            String value = "";
            try {
                // Non-string values come back as text, so {"a":1} maps "a" to "1"; if the read
                // fails, the key keeps the value "".
                value = object.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put(key, value);
        }
        return map;
    }
}
