package com.lanrato.riversdk.core.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Common base of the SDK's own activities (e.g. WebViewActivity). It adds nothing to the
 * Activity lifecycle but a creation log line, so subclasses override the usual Activity methods.
 */
public class BaseActivity extends Activity {

    public static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first, as Activity requires. The log names the subclass, for
        // example WebViewActivity.
        super.onCreate(savedInstanceState);
        LogHelper.d(TAG, "onCreate " + getClass().getSimpleName());
    }
}
