/*
 * A HashMap of string keys and values whose named get and put methods pass straight through to it.
 */
package com.lanrato.riversdk.core.model;

import java.util.HashMap;

/**
 * String key-value map of SDK configuration.
 */
public class DataMap extends HashMap<String, String> {

    public String getStringData(String key) {
        return get(key);
    }

    public void putStringData(String key, String value) {
        put(key, value);
    }
}
