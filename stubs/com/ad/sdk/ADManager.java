// Stand-in for the ad SDK (com.ad.sdk.ADManager): records its setup and the activity lifecycle it is given
// (Trace "AdSDK") and keeps an AppsFlyer-style install id in the app's preferences.
package com.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ad.sdk.config.ADConfig;

import java.util.Locale;
import java.util.Random;

import standin.Trace;

/** Ad and attribution SDK front; init(ADConfig) sets it up. */
public class ADManager {

    private static final String PREFS = "standin_ad_sdk";
    private static final String KEY_UID = "appsflyer_uid";

    private static ADManager sInstance;

    private ADConfig mConfig;

    public static synchronized void init(ADConfig config) {
        getInstance().mConfig = config;
        Trace.add("AdSDK", "init " + config);
    }

    public static synchronized ADManager getInstance() {
        if (sInstance == null) {
            sInstance = new ADManager();
        }
        return sInstance;
    }

    /** The install id, made on first use ("millis-19 digits", as AppsFlyer's) and kept in preferences. */
    public String getAppsFlyerUniqueId(Activity activity) {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            long random = new Random().nextLong() & Long.MAX_VALUE;
            uid = System.currentTimeMillis() + "-" + String.format(Locale.US, "%019d", random);
            prefs.edit().putString(KEY_UID, uid).apply();
        }
        return uid;
    }

    public void onCreate(Activity activity) {
        record("onCreate", activity);
    }

    public void onStart(Activity activity) {
        record("onStart", activity);
    }

    public void onResume(Activity activity) {
        record("onResume", activity);
    }

    public void onPause(Activity activity) {
        record("onPause", activity);
    }

    public void onStop(Activity activity) {
        record("onStop", activity);
    }

    public void onDestroy(Activity activity) {
        record("onDestroy", activity);
    }

    private void record(String event, Activity activity) {
        Trace.add("AdSDK", event + " " + activity.getClass().getSimpleName() + (mConfig == null ? " (not initialised)" : ""));
    }
}
