/*
 * Wraps the ad and attribution SDKs (ADManager, AppsFlyer and Facebook app events) behind one
 * lazily created singleton. initAdSdk must run first: it validates and stores the config map and
 * request bundle, builds an ADConfig that turns on AdWords and AppsFlyer only when their keys are
 * non-empty, and initializes ADManager. The lifecycle methods then forward each Activity callback
 * to ADManager. onCreate also starts the install report in SDKTrackerManager with the stored
 * request bundle, and onResume and onPause activate and deactivate Facebook app event logging. The
 * AppsFlyer unique ID is re-read on init, create and resume, and getApps exposes it.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.os.Bundle;

import com.ad.sdk.ADManager;
import com.ad.sdk.config.ADConfig;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.DataMap;

public class ADPlugin {
    public static final String TAG = "ADPlugin";
    //标记是否是第一次启动
    public static final String FIRST_RUN_FLAG = "FirstRunFlag";
    //AppsFlyer的唯一ID，在ADManager.init之后才能获取到
    private static String mApps;
    /**
     * Static and assigned only in initAdSdk; onCreate passes it to SDKTrackerManager, which reads
     * the report url from it, so initAdSdk must come before onCreate.
     */
    private static Bundle mRequestBundle;
    private DataMap mSdkConfigMap;
    private static volatile ADPlugin instance = null;

    /**
     * Double-checked locking: the volatile field lets other threads see the fully constructed
     * instance, and the second null check inside the lock stops two threads from both creating
     * one.
     */
    public static ADPlugin getInstance(){
        if(instance == null ){
            synchronized(ADPlugin.class){
                if(instance==null){
                    instance =new ADPlugin();
                }
            }
        }
        return instance;
    }

    public void initAdSdk(Activity activity, DataMap sdkConfigMap, Bundle requestBundle){
        if(sdkConfigMap == null || sdkConfigMap.size() == 0){
            throw  new IllegalArgumentException("the sdk config map is null!");
        }

        if(requestBundle == null || requestBundle.size() == 0){
            throw new IllegalArgumentException("the request bundle is null!");
        }

        this.mRequestBundle = requestBundle;
        this.mSdkConfigMap = sdkConfigMap;
        ADConfig adConfig = new ADConfig();
        String adwords_appid = sdkConfigMap.getStringData("ADWORDS_APP_ID");
        String install_label = sdkConfigMap.getStringData("ADWORDS_APP_INSTALL_LABEL");
        String install_value = sdkConfigMap.getStringData("ADWORDS_APP_INSTALL_VALUE");
        // AdWords is enabled only when an app id is configured; the install label and value are
        // passed on exactly as read from the map.
        if(!StringVerifyUtil.isEmpty(adwords_appid)){
            adConfig.setAdWords(true, adwords_appid, install_label, install_value);
        }

        String appsFlyer_key = sdkConfigMap.getStringData("APPFLYER_KEY");
        if(!StringVerifyUtil.isEmpty(appsFlyer_key)){
            adConfig.setAppsFlyer(true, appsFlyer_key);
        }

        // The unique ID is read only after ADManager.init, since the field comment above says it
        // is not available before init.
        ADManager.init(adConfig);
        this.mApps = ADManager.getInstance().getAppsFlyerUniqueId(activity);
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
    }

    public void onCreate(Activity activity){
        ADManager.getInstance().onCreate(activity);
        this.mApps = ADManager.getInstance().getAppsFlyerUniqueId(activity);
        //start the GM realtime track
        SDKTrackerManager.onCreate(activity, mRequestBundle);
    }

    public void onStart(Activity activity){
        ADManager.getInstance().onStart(activity);
    }

    public void onResume(Activity acitivity){
        ADManager.getInstance().onResume(acitivity);
        this.mApps = ADManager.getInstance().getAppsFlyerUniqueId(acitivity);
        // mSdkConfigMap is assigned only by initAdSdk, so onResume also depends on initAdSdk
        // having run before the first resume.
        String facebook_app_id = mSdkConfigMap.getStringData("FACEBOOK_APP_ID");
        AppEventsLogger.activateApp(acitivity, facebook_app_id);
    }

    public void onPause(Activity activity){
        ADManager.getInstance().onPause(activity);
        AppEventsLogger.deactivateApp(activity);
    }

    public void onStop(Activity activity){
        ADManager.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity){
        ADManager.getInstance().onDestroy(activity);
    }

    public String getApps(){
        return mApps;
    }
}
