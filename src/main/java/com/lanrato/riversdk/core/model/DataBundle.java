package com.lanrato.riversdk.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * String key-value container whose values can also be read as booleans.
 */
public class DataBundle {

    /**
     * A key holds one value; putting it again replaces the old one.
     */
    private final Map<String, String> mData = new HashMap<>();

    public void putStringData(String key, String value) {
        mData.put(key, value);
    }

    public String getStringData(String key) {
        return mData.get(key);
    }

    /**
     * "true" (any case) is true, any other stored value false, and an absent key gives defValue.
     */
    public boolean getBoolData(String key, boolean defValue) {
        String value = mData.get(key);
        // A stored null reads like an absent key and gives defValue.
        return value == null ? defValue : Boolean.parseBoolean(value);
    }
}
