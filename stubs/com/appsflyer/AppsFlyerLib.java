// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib): records events with their values
// sorted by key, and the log settings (Trace "AppsFlyer"), instead of sending them.
package com.appsflyer;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

import standin.Trace;

/** The AppsFlyer client, one per process. */
public class AppsFlyerLib {

    private static AppsFlyerLib sInstance;

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> sorted = eventValues == null ? new TreeMap<>() : new TreeMap<>(eventValues);
        Trace.add("AppsFlyer", eventName + " " + sorted);
    }

    public void setDebugLog(boolean debug) {
        Trace.add("AppsFlyer", "debugLog " + debug);
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        Trace.add("AppsFlyer", "logLevel " + level);
    }
}
