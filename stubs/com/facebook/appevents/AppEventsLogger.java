// Stand-in for Facebook app events (com.facebook.appevents.AppEventsLogger): records app activation and
// deactivation (Trace "Facebook") instead of reporting them.
package com.facebook.appevents;

import android.app.Activity;

import standin.Trace;

/** App install/activation reporting to Facebook. */
public class AppEventsLogger {

    public static void activateApp(Activity activity, String applicationId) {
        Trace.add("Facebook", "activateApp " + applicationId + " " + activity.getClass().getSimpleName());
    }

    public static void deactivateApp(Activity activity) {
        Trace.add("Facebook", "deactivateApp " + activity.getClass().getSimpleName());
    }
}
