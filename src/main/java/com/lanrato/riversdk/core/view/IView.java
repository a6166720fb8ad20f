package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * A screen-sized view hosted by an activity (e.g. GooglePlayV3Activity), which forwards its
 * lifecycle to it. Subclasses get the hosting activity and the arguments the activity was
 * started with.
 */
public abstract class IView extends FrameLayout {

    protected Activity mActivity;

    protected Bundle mBundle;

    public IView(Activity activity, Bundle bundle) {
        super(activity);
        this.mActivity = activity;
        // A null bundle becomes an empty one, so subclasses can read mBundle without a null check.
        this.mBundle = bundle == null ? new Bundle() : bundle;
    }

    /**
     * The host calls each lifecycle method below from its own callback of the same name.
     */
    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onBackPressed();

    public abstract void hide();

    public abstract void show();
}
