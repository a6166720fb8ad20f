package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;

/**
 * Small helpers shared by the SDK: activity and dialog checks, the time stamp used in signed
 * requests, and the advertising id.
 */
public class CommonUtils {

    /**
     * An activity can host dialogs and be finished only while it is neither finishing nor destroyed.
     */
    public static boolean isValidActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Dismisses a showing dialog; a dialog whose activity is gone is left alone.
     */
    public static void dismissWithCheck(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Activity owner = dialog.getOwnerActivity();
        // A dialog with no owner activity is still dismissed; only a destroyed owner keeps it from
        // being dismissed.
        if (owner == null || !owner.isDestroyed()) {
            dialog.dismiss();
        }
    }

    /**
     * Current time in milliseconds, as the string sent in signed requests.
     */
    public static String getSystemTimeMillis() {
        // Decimal milliseconds since the epoch, from the device clock, so it follows any change
        // made to that clock.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * The device's advertising id. Without Google Play services the platform's ANDROID_ID stands
     * in for it; "" when the device has none.
     */
    public static String getGoogleAdvertisingId(Activity activity) {
        // The value read here is always ANDROID_ID; a null from the platform becomes "".
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
