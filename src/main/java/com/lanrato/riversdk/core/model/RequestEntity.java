package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Form fields of an SDK server request.
 */
public class RequestEntity extends HashMap<String, String> {

    public RequestEntity() {
    }

    /**
     * Takes every entry of the bundle; values are stored as their string form, null as null.
     */
    public RequestEntity(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Non-string values keep only their text, e.g. the int 5 becomes "5", so their
                // type is lost.
                put(key, value == null ? null : value.toString());
            }
        }
    }
}
