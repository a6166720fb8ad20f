/*
 * Routes a share request to Messenger, LINE or a Facebook invite through the matching wrapper
 * singleton. It turns each wrapper's success, failure or cancel callback into one SDKCallback
 * result code plus a map carrying a "msg" entry, and on success it logs an AppsFlyer event under
 * one shared event name. It also reads a deep link from the Intent that launched the given
 * Activity, returns it as "deeplink_url" and then logs a team-match event. The class keeps no
 * state besides its lazily created singleton.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.line.LineWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * 社交分享相关功能
 */

public class SocialShareManager {


    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed object,
     * not a reference published before the constructor finished.
     */
    private static volatile SocialShareManager instance;

    private static final String TAG = SocialShareManager.class.getSimpleName();


    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private SocialShareManager() {

    }

    /**
     * 单例获取
     *
     * @return SocialShareManager
     */
    public static SocialShareManager getInstance() {

        // Double-checked locking: the unsynchronized check keeps later calls lock-free, and the
        // second check inside the lock stops two threads that both saw null from each creating an
        // instance.
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }

        return instance;

    }

    /**
     * Facebook 邀请事件参数
     */
    public static final String KEY_INVITE = "invite";

    /**
     * Key used by reportSocialEvent for Messenger and LINE shares, while Facebook invites use
     * KEY_INVITE instead.
     */
    public static final String KEY_INVITE_PLAY = "inviteplay";

    /**
     * teammatch event
     */
    public static final String KEY_TEAMMATCH = "teammatch";

    /**
     * One AppsFlyer event name covers both share and team-match reports; only the keys in the
     * value map tell them apart.
     */
    public static final String EVENT_SOCIAL = "custom_sdk_social";


    /**
     * 分享到第三方应用
     * @param activity          activity
     * @param gameName          标题
     * @param inviteTitle       邀请文案
     * @param appType           分享类型
     * @param gameUrl           分享链接
     * @param socialShareCallback 回调
     */
    public void shareToSocialApp(Activity activity, String gameName, String inviteTitle, final SocialType appType, String gameUrl,final SDKCallback socialShareCallback) {
        // Result codes sent to the caller are 1 for success, -1 for a cancelled share, the
        // wrapper's own code on failure, and 0 for an unknown type.
        if (appType == SocialType.MESSENGER_TYPE) {
            // Only the URL reaches Messenger; gameName and inviteTitle are not used on this path.
            FacebookWrapper.getInstance().messengerShare(activity, gameUrl, new FacebookWrapper.FBCallback<String>() {

                @Override
                public void onSuccess(String msg) {

                    // 回调结果
                    reportSocialEvent(activity, SocialType.MESSENGER_TYPE);

                    Map<String, String> sucessParams = new HashMap<>();

                    // Unlike the LINE and Facebook branches, the message here is the text the
                    // wrapper returns rather than a localized resource string.
                    sucessParams.put("msg",msg);

                    socialShareCallback.onResult(1,sucessParams);

                }

                @Override
                public void onFailed(int code, String msg) {

                    Map<String, String> errorParams = new HashMap<>();

                    errorParams.put("msg",msg);

                    socialShareCallback.onResult(code,errorParams);
                }

                @Override
                public void onCancel() {
                    // The cancel map is empty here, whereas the Facebook branch adds msg "cancel".
                    socialShareCallback.onResult(-1, new HashMap<String, String>());
                }
            });

        } else if (appType == SocialType.LINE_TYPE) {

            // LINE receives the title and the URL; the Boolean delivered on success is not
            // inspected, so any success value yields code 1.
            LineWrapper.getInstance().lineShare(activity, gameName, gameUrl, new LineWrapper.LineCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean data) {

                    // 回调结果
                    reportSocialEvent(activity, SocialType.LINE_TYPE);

                    Map<String, String> sucessParams = new HashMap<>();

                    // The message text comes from a string resource looked up by name, the same
                    // one the Facebook branch uses.
                    String successMsg =activity.getString(ResourceUtils.getStringId(activity,"r1_social_share_success"));

                    sucessParams.put("msg", successMsg);

                    socialShareCallback.onResult(1,sucessParams);

                }

                @Override
                public void onFailed(int code,String msg) {
                    Map<String,String> errorParams = new HashMap<>();
                    errorParams.put("msg",msg);

                    socialShareCallback.onResult(code,errorParams);

                }

                @Override
                public void onCancel() {
                    socialShareCallback.onResult(-1, new HashMap<String, String>());
                }
            });

        } else if (appType == SocialType.FACEBOOK_TYPE) {
            // The invite text and game name go to the wrapper with null as the fourth argument;
            // the returned Bundle is ignored and replaced by the localized success message.
            FacebookWrapper.getInstance().facebookInviteFriends(activity,inviteTitle,gameName, null, new FacebookWrapper.FBCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle data) {

                    // 回调结果
                    reportSocialEvent(activity, SocialType.FACEBOOK_TYPE);

                    Map<String, String> sucessParams = new HashMap<>();

                    String successMsg =activity.getString(ResourceUtils.getStringId(activity,"r1_social_share_success"));

                    sucessParams.put("msg", successMsg);

                    socialShareCallback.onResult(1, sucessParams);

                }

                @Override
                public void onFailed(int code, String msg) {
                    Map<String, String> errorParams = new HashMap<>();

                    errorParams.put("msg",msg);

                    socialShareCallback.onResult(code,errorParams);
                }

                @Override
                public void onCancel() {
                    Map<String, String> errorParams = new HashMap<>();

                    errorParams.put("msg","cancel");

                    // Cancel is reported as -1 here too, but with a "cancel" message, so callers
                    // that read msg get text.
                    socialShareCallback.onResult(-1,errorParams);
                }

            });

        } else {
            // 无效的分享类型 不往下执行
            Map<String, String> errorParams = new HashMap<>();

            // A null appType also lands here, since it matches none of the three comparisons, so
            // the caller still gets exactly one result, with code 0.
            String errorMsg =activity.getString(ResourceUtils.getStringId(activity,"r1_social_invalid_type"));

            errorParams.put("msg",errorMsg);

            socialShareCallback.onResult(0, errorParams);
        }
    }

    /**
     * 获取DeepLink数据
     * 
     * @param callback 回调
     */
    public void getDeepLinkData(Activity activity,ResultCallback<Map<String,String>> callback) {

        // Reads the Intent that started this activity, so only a link delivered with that Intent
        // is seen; the URI is passed on in its full string form.
        Intent intent = activity.getIntent();

        // 获取intent里的数据
        Uri data = intent.getData();

        if (data != null) {

            Map<String,String> successParams = new HashMap<>();

            String successMsg=activity.getString(ResourceUtils.getStringId(activity,"r1_get_deepklink_success"));

            successParams.put("msg",successMsg);

            successParams.put("deeplink_url",data.toString());

            callback.onSuccess(1, successParams);
            // The team-match report runs after the caller's onSuccess returns, and only when a
            // link is present.
            reportTeamMatchEvent(activity);
        } else {

            String errorMsg = activity.getString(ResourceUtils.getStringId(activity,"r1_get_deeplink_fail"));
            // With no URI the caller gets code 0 and a localized failure message, and no event is
            // reported.
            callback.onFailure(0, errorMsg);
        }
    }


    /**
     * 分享渠道统计上报
     * @param activity   当前activity
     * @param socialType 分享类型
     */
    private void reportSocialEvent(Activity activity,SocialType socialType) {
        Log.i(TAG,"reportSocialEvent: socialType="+socialType);
        Map<String, Object>  eventValue = new HashMap<>();
        // Messenger and LINE map to inviteplay with the channel name as the value, and Facebook
        // maps to invite; any other type would send the event with an empty value map.
        if (socialType == SocialType.MESSENGER_TYPE) {
            eventValue.put(KEY_INVITE_PLAY,"messenger");
        } else if (socialType == SocialType.LINE_TYPE) {
            eventValue.put(KEY_INVITE_PLAY, "line");
        } else if (socialType == SocialType.FACEBOOK_TYPE) {
            eventValue.put(KEY_INVITE, "facebook");
        }

        AppsFlyerLib.getInstance().trackEvent(activity, EVENT_SOCIAL, eventValue);
    }

    /**
     * teammatch 打点
     * @param activity 当前activity
     */
    private void reportTeamMatchEvent(Activity activity) {
        Log.i(TAG,"reportTeamMatchEvent");
        Map<String, Object>  eventValue = new HashMap<>();
        // The value 1 marks that a deep link was received; it goes out under the same event name
        // as the share reports.
        eventValue.put(KEY_TEAMMATCH, 1);
        AppsFlyerLib.getInstance().trackEvent(activity, EVENT_SOCIAL, eventValue);
    }


}
