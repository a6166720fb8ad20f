package com.lanrato.riversdk.core.controler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.UserInformation;

/**
 * Handles the intent that started the game: a deep link (data Uri) is kept in UserInformation.
 */
public class IntentRequest {

    public static final String TAG = "IntentRequest";

    public static void handleInboundIntent(Activity activity, Intent intent) {
        // A null intent, or one without a data Uri as in a normal launch, leaves the stored deep
        // link untouched.
        Uri data = intent == null ? null : intent.getData();
        if (data != null) {
            LogHelper.i(TAG, "handleInboundIntent deeplink = " + data);
            // The flag is set to 1 before the URL is stored.
            UserInformation.getInstance().setDeeplinkFlag(activity, 1);
            UserInformation.getInstance().setDeepLinkURL(activity, data.toString());
        }
    }
}
