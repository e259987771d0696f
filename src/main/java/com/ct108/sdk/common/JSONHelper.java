package com.ct108.sdk.common;

import org.json.JSONObject;

/**
 * 读取JSON值，不存在时返回默认值，不抛出异常
 */
public class JSONHelper {

    public static int getJSONInt(JSONObject obj, String key) {
        return obj == null ? 0 : obj.optInt(key, 0);
    }

    public static String getJSONString(JSONObject obj, String key) {
        return getJSONString(obj, key, "");
    }

    public static String getJSONString(JSONObject obj, String key, String defaultValue) {
        if (obj == null || !obj.has(key) || obj.isNull(key)) {
            return defaultValue;
        }
        return obj.optString(key, defaultValue);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        return obj == null ? null : obj.optJSONObject(key);
    }
}
