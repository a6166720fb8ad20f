/*
 * Wraps one private preferences file for app-wide boolean flags; every call opens it through the
 * application context, so a short-lived activity can be passed as the Context.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the SDK's application-wide SharedPreferences.
 */
public class ApplicationPrefUtils {

    public static final String PREF_NAME = "riversdk_app";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, but a following getBoolean already sees the new
        // value.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
