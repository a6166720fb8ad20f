package com.lanrato.riversdk.common.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON conversions used by the SDK callbacks.
 */
public class JsonUtil {

    /**
     * Top-level entries as strings; nested objects and arrays become their JSON text.
     */
    public static Map<String, String> jsonObject2Map(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        // A null object gives an empty map, never null.
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers and booleans into their text, so every value is stored
                // as a String.
                map.put(key, jsonObject.optString(key));
            }
        }
        return map;
    }
}
