package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends purchase errors that happen on the device to AppsFlyer as an analytics event.
 */
public class AFSDKHelper {

    public static final String TAG = "AFSDKHelper";

    public static final String EVENT_PURCHASE_ERROR = "rv_purchase_error";

    /**
     * @param channel the payment channel, e.g. "googleplay"
     * @param json    the error report as JSON
     */
    public static void reportPurchaseErrorInfo(Context context, String channel, String json) {
        // Without a context nothing is sent and no error is raised.
        if (context == null) {
            return;
        }
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("channel", channel);
        eventValues.put("error_info", json);
        LogHelper.i(TAG, "reportPurchaseErrorInfo channel = " + channel + " info = " + json);
        // The event name and the "channel" and "error_info" keys are what the analytics data is
        // grouped by; renaming them splits it.
        AppsFlyerLib.getInstance().trackEvent(context, EVENT_PURCHASE_ERROR, eventValues);
    }
}
