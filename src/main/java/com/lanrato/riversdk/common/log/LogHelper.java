/*
 * Routes SDK log lines to android.util.Log under a shared prefix. init replaces the prefix and the
 * debug switch; i and d write only while that switch is on, and w and e write regardless. Each tag
 * becomes prefix-tag, e.g. RiverSDK-ReflectUtil with the default prefix.
 */
package com.lanrato.riversdk.common.log;

import android.util.Log;

/**
 * SDK logging wrapper over android.util.Log; init sets a tag prefix and whether debug output is
 * written. Warnings and errors are always written.
 */
public class LogHelper {

    private static String sLogTag = "RiverSDK";

    private static boolean sDebugMode = true;

    public static void init(String logTag, boolean debugMode) {
        // A null or empty tag keeps the current prefix, while the debug flag is set either way.
        if (logTag != null && logTag.length() > 0) {
            sLogTag = logTag;
        }
        sDebugMode = debugMode;
    }

    private static String tag(String tag) {
        return sLogTag + "-" + tag;
    }

    public static void i(String tag, String msg) {
        if (sDebugMode) {
            // String.valueOf writes a null message as the text null.
            Log.i(tag(tag), String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sDebugMode) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable e) {
        Log.w(tag(tag), String.valueOf(msg), e);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }
}
