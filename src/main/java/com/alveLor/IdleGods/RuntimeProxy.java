package com.alveLor.IdleGods;

import android.app.Activity;

import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * The host side of the LayaAir engine: answers the values the engine asks the app for.
 */
public class RuntimeProxy implements IPluginRuntimeProxy {

    private final Activity mActivity;

    public RuntimeProxy(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Keys are matched ignoring case; only "CacheDir" gets an answer, and every other key gives
     * null.
     */
    @Override
    public Object laya_get_value(String key) {
        // The engine keeps its downloaded game resources under the app's cache directory.
        if ("CacheDir".equalsIgnoreCase(key)) {
            return mActivity.getCacheDir().toString();
        }
        return null;
    }
}
