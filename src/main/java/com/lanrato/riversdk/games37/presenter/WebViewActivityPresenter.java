/*
 * Writes one info log line for each lifecycle callback of the 37games web page activity, under TAG
 * and with the activity's simple class name. It holds no state and changes nothing on the
 * activity, so no order of calls is needed and none is checked.
 */
package com.lanrato.riversdk.games37.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;

/**
 * Activity presenter of the 37games web pages (named by Games37WebViewUtils); it keeps a log
 * of the page's lifecycle.
 */
public class WebViewActivityPresenter implements IActivityPresenter {

    public static final String TAG = "WebViewActivityPresenter";

    public WebViewActivityPresenter() {
    }

    /**
     * A null activity is logged as "null" instead of throwing, so each callback is safe to log
     * even without an activity.
     */
    private static String name(Activity activity) {
        return activity == null ? "null" : activity.getClass().getSimpleName();
    }

    @Override
    public void onCreate(Activity activity) {
        LogHelper.i(TAG, "onCreate " + name(activity));
    }

    @Override
    public void onStart(Activity activity) {
        LogHelper.i(TAG, "onStart " + name(activity));
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.i(TAG, "onResume " + name(activity));
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.i(TAG, "onPause " + name(activity));
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.i(TAG, "onStop " + name(activity));
    }

    @Override
    public void onRestart(Activity activity) {
        LogHelper.i(TAG, "onRestart " + name(activity));
    }

    @Override
    public void onDestroy(Activity activity) {
        LogHelper.i(TAG, "onDestroy " + name(activity));
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the request and result codes are logged; the returned Intent is not read.
        LogHelper.i(TAG, "onActivityResult " + name(activity) + " requestCode = " + requestCode
                + " resultCode = " + resultCode);
    }
}
