/*
 * Base implementation of RiverSDKBaseApi that platform-specific subclasses extend. Login, logout,
 * purchase, user center, online chat and the four-argument server report are abstract, and the
 * two-argument sqSDKInit is also left to subclasses. Most other API calls have empty bodies that
 * do nothing unless a subclass overrides them. The Activity lifecycle methods forward to ADPlugin,
 * then reload SDKInformation and UserInformation on resume, or clear them and the stored realtime
 * login data on destroy. Protected helpers give subclasses shared locale setup, init-result
 * reporting and a uniform error callback.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtil;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.controler.IntentRequest;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.util.SDKUtil;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏操作SDK接口具体实现类
 */

public abstract  class RiverSDKBaseApiImpl implements RiverSDKBaseApi {
    public static final String TAG = "RiverSDKBaseApiImpl";

    @Override
    public void sqSDKInit(Activity activity) {
        // A null callback is passed here, so the two-argument sqSDKInit has to accept null;
        // handleInit and errorCallback both skip a null callback.
        sqSDKInit(activity, null);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int iso) {
        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + iso);
        // The iso value is stored first, so a later initSDKLocale takes its first branch and
        // reuses it instead of the config entry or device defaults.
        UserInformation.getInstance().setAppLocale(iso);
        SDKUtil.configSDKLocale(activity, iso);
    }

    @Override
    public abstract void sqSDKGuestLogin(final Activity activity, final SDKCallback callback);

    @Override
    public abstract void sqSDKAutoLogin(final Activity activity, final SDKCallback callback);

    /**
     * Empty default: Google login does nothing here unless a subclass overrides it.
     */
    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {

    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) { }

    @Override
    public abstract void sqSDKFacebookLogin(final Activity activity, final SDKCallback callback);

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
    }
    @Override
    public void sqSDKBindPlatform(final Activity activity, final UserType userType, final SDKCallback callback){ }
    @Override
    public void sqSDKUnbindPlatform(final Activity activity, final UserType userType, final SDKCallback callback){ }
    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback){}

    @Override
    public abstract void sqSDKLogout(Context context, SDKCallback callback);

    @Override
    public abstract void sqSDKPresentOnlineChatView(Activity activity);

    @Override
    public abstract void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    @Override
    public abstract void sqSDKReportServerCode(Activity activity, String serverID, String roleId, String roleName);

    /**
     * Subclasses receive empty strings, not null, for roleId and roleName.
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverID) {
        //此处调用复杂方法，不传roleId, 和 roleName
        sqSDKReportServerCode(activity, serverID, "", "");
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) { }

    @Override
    public abstract void sqSDKInAppPurchase(final Activity activity, final String roleId,
                                            final String roleName, final String roleLevel, final String serverId,
                                            final String productId, final String cpOrderId, final String remark, SDKCallback callback);

    @Override
    public void sqSDKReportGoogleEvent(Context context, String category, String label){ }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String category, double price, String currency){ }

    @Override
    public void sqSDKPresentNoticeView(Context activity, ShowViewCallback callback) {  }

    @Override
    public void sqSDKFacebookShare(Activity context, String shareType, String serverId,
                                   String roleId, String roleName, String vipLevel, SDKCallback callback) { }

    @Override
    public void sqSDKPresentFacebookSocialCenter(final Activity activity, final String roleId, final String serverId, final String roleName) { }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, final String roleId, final String serverId, final String roleName) { }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity context, SDKCallback callback) { }

    @Override
    public void sqSDKGetDeepLinkData(Activity context, SDKCallback callback) { }

    @Override
    public void sqSDKInviteFromSocialAPP(Activity context, String title, String message,
                                         String deeplink, SocialType type, SDKCallback callback) { }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) { }

    @Override
    public boolean sqSDKhasLogin() {
        return LoginManager.hasLogin();
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKRequestGoogleSkuDetail the skuList size = " + (skuList == null ? "0"
                : String.valueOf(skuList.size())));
        final Map<String, String> map = new HashMap<>();
        // The callback is called without a null check on both paths, so callers must pass one. A
        // null or empty list is answered at once with code 0 and a msg entry, without calling
        // BillingApi.
        if(skuList == null || skuList.size() == 0){
            LogHelper.i(TAG, "sqSDKRequestGoogleSkuDetail the skuList is empty");
            map.put("msg", "the skuList is empty!");
            callback.onResult(0, map);
        } else {
            // The API key comes from the GOOGLE_API_KEY entry of the SDK config map and is passed
            // to BillingApi with the SKU list.
            String googleApiKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
            BillingApi.getInstance().requestGoogleSkuDetail(activity, googleApiKey, skuList, new FunctionCallback<JSONObject>() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    map.put("msg", msg);
                    callback.onResult(0, map);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // On success the JSON response is converted to a map and returned with code 1;
                    // on failure the map built above is filled with the billing message and
                    // returned with code 0.
                    callback.onResult(1, JsonUtil.jsonObject2Map(jsonObject));
                }
            });
        }

    }

    @Override
    public void onCreate(Activity activity) {
        // The inbound intent is handled before ADPlugin.onCreate, which starts the install report
        // and so needs ADPlugin.initAdSdk to have stored the request bundle.
        LogHelper.i(TAG, "the app keyhash: " + PackageUtil.getKeyHash(activity));
        //handle the intent that started the activity
        IntentRequest.handleInboundIntent(activity, activity.getIntent());
        //call the onCreate method of ADPlugin
        ADPlugin.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        LogHelper.i(TAG, "onStart");
        ADPlugin.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.i(TAG, "onResume");
        // ADPlugin.onResume reads the config map stored by ADPlugin.initAdSdk; SDK and user data
        // are then reloaded on every resume, with the config class named by the string.
        ADPlugin.getInstance().onResume(activity);

        SDKInformation.getInstance().reInitData(activity, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(activity);
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.i(TAG, "onPause");
        ADPlugin.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.i(TAG, "onStop");
        ADPlugin.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        LogHelper.i(TAG, "onDestroy");
        // The ad SDKs are notified first; only then are the shared SDK and user data and the
        // stored realtime login data cleared.
        ADPlugin.getInstance().onDestroy(activity);

        SDKInformation.getInstance().clearData();
        UserInformation.getInstance().clearInfo(activity.getApplicationContext());
        LoginDao loginDao = new LoginDao();
        loginDao.clearRealtimeLoginData(activity.getApplicationContext());
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Picks the locale in this order: a stored app locale, then the numeric LANGUAGE entry of the
     * SDK config, then the device language and country.
     */
    protected void initSDKLocale(Activity activity){
        int sdkLocale = UserInformation.getInstance().getAppLocale();
        //If sdk locale has data, then configure it
        if(sdkLocale != 0){
            SDKUtil.configSDKLocale(activity, sdkLocale);
        } else {
            //check the sdk config value
            int appLocal = 0;
            String language = SDKInformation.getInstance().getSdkConfigMap().getStringData("LANGUAGE");
            if (StringVerifyUtil.isNotEmpty(language)) {
                //If sdk config has the data, then configure it
                appLocal = Integer.valueOf(language);
                UserInformation.getInstance().setAppLocale(appLocal);
                SDKUtil.configSDKLocale(activity, appLocal);
            } else {
                //use the app default locale language
                language = SDKInformation.getInstance().getLanguage();
                String country = SDKInformation.getInstance().getCountry();
                // With language "en" and country "US" this gives "en-US". Nothing is stored in
                // UserInformation on this path, so the fallback is worked out again on each call.
                String locale = language + "-" + country;
                SDKUtil.configAppLanguage(language, locale);
            }
        }
    }

    protected void configSDKValue(String log_tag, boolean debugMode) {
        // LogHelper is initialized only when debug mode is on; otherwise its setup is left
        // untouched.
        if (debugMode) {
            LogHelper.init(log_tag, debugMode);
        }
    }

    protected void handleInit(Context context, String name, DataBundle bundle, SDKCallback callback) {
        //配置日志相关
        boolean debugMode = bundle.getBoolData("RiverSDK.DebugMode", true);
        configSDKValue(name, debugMode);
        String pid = bundle.getStringData("RiverSDK.Pid");
        String publishForm = bundle.getStringData("RiverSDK.PublishPlatform");
        // Without a callback, the log setup is the only effect. With one, code 1 is returned with
        // the package name, product and platform codes from the SDK config, the device type, and
        // the pid and publish platform read from the bundle.
        if (callback != null) {
            Map<String, String> initData = new HashMap<>();
            initData.put("packageName", context.getPackageName());
            initData.put("gid", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
            initData.put("ptCode", SDKInformation.getInstance().getSdkConfigMap().getStringData("PTCODE"));
            initData.put("device", SDKInformation.getInstance().getDeviceType());
            initData.put("pid", pid);
            initData.put("channelId", publishForm);
            callback.onResult(1, initData);
        }
    }

    /**
     * 统一处理异常回调接口
     * @param errorCode
     * @param msg
     * @param callback
     */
    protected void errorCallback(int errorCode, String msg, SDKCallback callback) {
        // A null callback is ignored. When msg is empty the map is sent without a msg entry, but
        // the callback still receives the error code.
        if (callback != null) {
            Map<String, String> result = new HashMap<>();
            if (StringVerifyUtil.isNotEmpty(msg))
                result.put("msg", msg);
            callback.onResult(errorCode, result);
        }
    }
}
