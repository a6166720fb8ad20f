/*
 * Application subclass that reads a platform code from SDKConfig by reflection in
 * attachBaseContext, gets a matching BaseApplication proxy, and forwards onCreate to it. It also
 * publishes itself through a static instance. Through lifecycle callbacks it tracks the activity
 * in the foreground, exposed by getCurrentActivity.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.core.api.BaseApplication;
import com.lanrato.riversdk.core.route.RiverSDKTransfer;

/**
 * Application 包装类
 *
 * 说明：Application 的 attachBaseContext(base) 比 onCreate() 先执行
 */
public class RiverSDKApplication extends Application {

    public static final String TAG = RiverSDKApplication.class.getSimpleName();

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    protected static RiverSDKApplication instance;

    private BaseApplication mApplicationProxy;

    public static RiverSDKApplication getInstance() {
        return instance;
    }
    /**
     * Holds the resumed activity, or null while none is resumed; only the callbacks below update
     * it.
     */
    private static Activity mCurrentActivity;

    @Override
    protected void attachBaseContext(Context base) {
        // The proxy is chosen here, before onCreate runs, so it already exists when onCreate
        // forwards to it.
        super.attachBaseContext(base);

        //获取渠道号
        String ptCode = ReflectUtil.reflectGetValue("com.lanrato.riversdk.core.config.SDKConfig", "PTCODE");

      //通过RiverSDKTransfer产生不同平台的RiverSDKApplication具体实现
        mApplicationProxy = RiverSDKTransfer.getRiverSDKApplication(ptCode);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the proxy's onCreate, so code it runs can already reach getInstance.
        instance = this;
        registerActivityListener();
        // A null proxy simply skips the platform setup.
        if (mApplicationProxy != null) {
            mApplicationProxy.onCreate(this);
        }
    }

    public static Activity getCurrentActivity(){
        return mCurrentActivity;
    }

    private void registerActivityListener(){
        // Lifecycle callbacks need API 14; on older devices getCurrentActivity stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    LogHelper.i(TAG,"onActivityResumed activity="+activity);
                    mCurrentActivity = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    LogHelper.i(TAG,"onActivityPaused activity="+activity);
                    // Pausing clears the reference, so between one activity's pause and the next
                    // one's resume no activity is reported.
                    mCurrentActivity = null;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Cleared only when the destroyed activity is the one being tracked.
                    if (mCurrentActivity == activity) {
                        mCurrentActivity = null;
                    }
                }
            });
        }
    }
}
