package com.lanrato.riversdk.core.api;

import android.app.Application;

/**
 * Platform part of the app's Application, created by RiverSDKTransfer for the platform code and
 * called from RiverSDKApplication.onCreate.
 */
public abstract class BaseApplication {

    /**
     * This class is not an Application itself, so it receives the real one.
     */
    public abstract void onCreate(Application application);
}
