// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): records each event with
// its parameters sorted by key (Trace "Firebase") instead of sending it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

import standin.Trace;

/** One analytics logger per process. */
public class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Any name is accepted here, but Firebase drops events whose names are invalid.
     */
    public void logEvent(String name, Bundle params) {
        Map<String, Object> sorted = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                sorted.put(key, params.get(key));
            }
        }
        Trace.add("Firebase", name + " " + sorted);
    }
}
