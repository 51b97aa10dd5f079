/*
 * Reads single top-level fields from JSON text, returning defaults instead of throwing. Also
 * converts nested Map and List structures into org.json objects by recursing through toJsonValue,
 * so maps inside lists and lists inside maps become real JSON nodes.
 */
package com.evralio.core.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * JSON 工具
 */
public class JsonUtils {

    /**
     * 读取JSON文本最外层的一个字段：对象/数组返回其JSON文本，字符串返回其值，JSON null 返回 "null"；
     * 字段不存在或文本不是JSON对象时返回 ""
     */
    public static String getFiledData(String json, String field) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(field)) {
            return "";
        }
        try {
            // opt returns the raw value, so numbers and booleans come back as text too: {"a":1}
            // gives 1 and {"a":true} gives true.
            Object value = new JSONObject(json).opt(field);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 读取JSON文本最外层的一个整数字段，不存在或不是整数时返回 -1
     */
    public static int getFiledIntData(String json, String field) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(field)) {
            return -1;
        }
        try {
            // optInt coerces numbers and numeric strings, so 3.7 and "3.7" both give 3. A stored
            // -1 cannot be told apart from a missing field.
            return new JSONObject(json).optInt(field, -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Map 转成 JSON 对象（嵌套的 Map、List 一并转换）
     */
    public static JSONObject getJsonArrayByMap(Map map) throws Exception {
        JSONObject jsonObject = new JSONObject();
        for (Object key : map.keySet()) {
            // Keys go through String.valueOf, so the keys 1 and "1" land on the same JSON key, and
            // the later one in iteration order wins.
            jsonObject.put(String.valueOf(key), toJsonValue(map.get(key)));
        }
        return jsonObject;
    }

    /**
     * List 转成 JSON 数组（嵌套的 Map、List 一并转换）
     */
    public static JSONArray getJsonArrayByList(List list) throws Exception {
        JSONArray jsonArray = new JSONArray();
        for (Object item : list) {
            jsonArray.put(toJsonValue(item));
        }
        return jsonArray;
    }

    private static Object toJsonValue(Object value) throws Exception {
        if (value == null) {
            // Null becomes JSONObject.NULL, so the key is kept with a JSON null value.
            return JSONObject.NULL;
        } else if (value instanceof Map) {
            return getJsonArrayByMap((Map) value);
        } else if (value instanceof List) {
            return getJsonArrayByList((List) value);
        }
        // wrap covers strings, numbers, booleans, arrays and other collections.
        return JSONObject.wrap(value);
    }
}
