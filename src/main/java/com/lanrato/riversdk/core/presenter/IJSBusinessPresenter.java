package com.lanrato.riversdk.core.presenter;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;

/**
 * Base of the presenters that carry out what a web page asks for through its JS object; it
 * offers closing the page that made the call.
 */
public abstract class IJSBusinessPresenter {

    public static final String TAG = "IJSBusinessPresenter";

    /**
     * Finishes the web page's activity on the UI thread, if it is still running.
     */
    public void closeWebView(final Activity activity) {
        // Checked before posting so nothing is queued for an activity that is already gone.
        if (!CommonUtils.isValidActivity(activity)) {
            LogHelper.w(TAG, "closeWebView: the activity is not valid");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity can finish between posting and running.
                if (CommonUtils.isValidActivity(activity)) {
                    LogHelper.i(TAG, "closeWebView " + activity.getClass().getSimpleName());
                    activity.finish();
                }
            }
        });
    }
}
