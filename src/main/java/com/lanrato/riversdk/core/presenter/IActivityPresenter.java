package com.lanrato.riversdk.core.presenter;

import android.app.Activity;
import android.content.Intent;

/**
 * Business logic attached to an SDK activity; the activity forwards its lifecycle to it.
 */
public interface IActivityPresenter {

    /**
     * Each method is called from the matching callback of the hosting activity, with that
     * activity.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Gets the activity's result arguments unchanged.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
