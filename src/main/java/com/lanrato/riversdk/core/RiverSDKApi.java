/*
 * Forwards each SDK call to a platform-specific RiverSDKBaseApi chosen once in the constructor
 * from a platform code. The calls cover initialisation, logins, account binding, purchases, event
 * reports, views, sharing and Activity lifecycle hooks. Each method checks that implementation for
 * null first, so if RiverSDKTransfer yields none, every call does nothing and sqSDKhasLogin
 * reports false. The class holds no state besides that reference and adds no logic of its own.
 * Results reach the caller only through the callbacks passed in, except for the login check.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.route.RiverSDKTransfer;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

/**
 * Implements the interface it wraps, so callers can hold it as a RiverSDKBaseApi while the
 * platform choice stays internal.
 */
public class RiverSDKApi implements RiverSDKBaseApi {
    /**
     * Set only in the constructor and never reassigned; it may be null, which is why every method
     * below guards it.
     */
    private RiverSDKBaseApi mBaseApiImpl;

    /**
     * The platform code goes straight to RiverSDKTransfer; this wrapper does not check it.
     */
    public RiverSDKApi(String ptCode) {
        //通过RiverSDKTransfer产生不同平台的RiverSDKApi具体实现
        mBaseApiImpl = RiverSDKTransfer.getRiverSDKApi(ptCode);
    }

    /**
     * 初始化接口
     * @param activity  上下文
     */
    @Override
    public void sqSDKInit(Activity activity) {
        // Without a resolved implementation, initialisation is skipped and no error is raised.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKInit(activity);
        }
    }

    /**
     * 初始化接口
     * @param activity            上下文
     * @param callback            初始化回调
     */
    @Override
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        // With no implementation, the callback is never called at all.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKInit(activity,callback);
        }
    }

    /**
     * 设置当前语言
     *
     * @param activity
     * @param foreign
     */
    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int foreign){
        // foreign is passed through unchanged; the implementation decides how it maps to a
        // language.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKSetLocalLanguage(activity, foreign);
        }
    }

    /**
     * 自动登录接口
     * @param activity            上下文
     * @param callback            登录回调
     */
    @Override
    public void sqSDKAutoLogin(Activity activity, SDKCallback callback){
        // The callback goes to the implementation, which reports the login outcome through it.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKAutoLogin(activity,callback);
        }
    }

    /**
     * 登录接口, 游客登录
     * @param activity            上下文
     * @param callback            登录回调
     */
    @Override
    public void sqSDKGuestLogin(Activity activity, SDKCallback callback){
        // Same forwarding as the other login methods, differing only in which implementation
        // method is reached.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKGuestLogin(activity,callback);
        }
    }

    /**
     * 登陆接口Facebook Login
     * @param activity 上下文
     * @param callback            登录回调
     */
    @Override
    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback){
        // activity is handed on as given, since the implementation needs it for the login flow it
        // runs.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKFacebookLogin(activity,callback);
        }
    }

    /**
     * 登陆接口Google Login
     * @param activity 上下文
     * @param callback            登录回调
     */
    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback){
        // Mirrors the Facebook variant; only the target method differs.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKGoogleLogin(activity,callback);
        }
    }

    /**
     * 登陆接口Twitter Login
     * @param activity 上下文
     * @param callback 登录回调
     */
    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        // Passes activity and callback unchanged, like the other login variants.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKTwitterLogin(activity, callback);
        }
    }


    /**
     * 打开登录框界面，登录接口，账号登陆
     * @param activity            上下文
     * @param callback            登录回调
     */
    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback){
        // Forwards the account login request; any view is shown by the implementation, not here.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentLoginView(activity,callback);
        }
    }

    /**
     * 绑定第三方接口
     * @param activity            上下文
     * @param userType            关联账号平台类型
     * @param callback            绑定关联账号回调
     */
    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback){
        // userType is passed as given, including null, to pick which linked account to bind.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKBindPlatform(activity,userType,callback);
        }
    }

    /**
     * 解绑第三方账号
     * @param activity            上下文
     * @param userType            关联账号平台类型
     * @param callback            解绑关联账号回调
     */
    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback){
        // Counterpart of sqSDKBindPlatform with the same arguments and the same null guard.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKUnbindPlatform(activity,userType,callback);
        }
    }

    /**
     * 设置切换账号回调
     * @param callback  切换账号的回调
     */
    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback){
        // Takes no activity, unlike the other account calls; only the callback is handed on.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKSetSwitchAccountCallback(callback);
        }
    }

    /**
     * 上报服务器code码
     * @param activity   上下文
     * @param serverCode 服务器code码
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode){
        // Overload with only a server code; the four-argument version below also carries role
        // details.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKReportServerCode(activity,serverCode);
        }
    }

    /**
     * 上报一些角色数据
     * @param activity   上下文
     * @param serverid   上传给SDK游戏区服信息
     * @param roleid   上传给SDK游戏角色信息
     * @param roleName   上传给SDK游戏角色Name信息
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverid, String roleid, String roleName){
        if (mBaseApiImpl != null){
            // Same method name as the overload above; Java picks this one by its four-argument
            // signature.
            mBaseApiImpl.sqSDKReportServerCode(activity,serverid,roleid,roleName);
        }
    }

    /**
     * 弹出账号中心面板
     *
     * @param activity
     * @param callback
     */
    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback){
        // The view result comes back through a ShowViewCallback rather than an SDKCallback.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentUserCenterView(activity, callback);
        }
    }

    /**
     * 弹出在线客服界面
     * @param activity
     */
    @Override
    public void sqSDKPresentOnlineChatView(Activity activity){
        if (mBaseApiImpl != null) {
            // Takes no callback, so the caller gets no notice of how the view was handled.
            mBaseApiImpl.sqSDKPresentOnlineChatView(activity);
        }
    }

    /**
     * 弹出FAQ界面
     * @param activity
     * @param callback
     */
    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback){
        if (mBaseApiImpl != null) {
            // Forwards the FAQ request together with its ShowViewCallback unchanged.
            mBaseApiImpl.sqSDKPresentFAQView(activity,callback);
        }
    }

    /**
     * 充值接口
     *
     * @param activity  上下文
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param serverId
     * @param productId
     * @param cpOrderId
     * @param remark
     * @param callback
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback){
        if (mBaseApiImpl != null) {
            // All order details are strings, including roleLevel; the wrapper does no formatting
            // or checks, and the outcome comes back through callback.
            mBaseApiImpl.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, callback);
        }
    }

    /**
     * 上报Google事件
     *
     * @param context
     * @param eventName    打印log的event名称
     * @param parameters   打印log的 parameters
     */
    @Override
    public void sqSDKReportGoogleEvent(Context context,String eventName, String parameters){
        if (mBaseApiImpl != null) {
            // parameters is one string passed on as is; how it is parsed is left to the
            // implementation.
            mBaseApiImpl.sqSDKReportGoogleEvent(context,eventName,parameters);
        }
    }

    /**
     * 在App Events里面打印log
     *
     * @param context
     * @param eventName    打印log的event名称
     * @param valueToSum   打印log的 value
     * @param parameters   打印log的 parameters
     */
    @Override
    public void sqSDKReportFacebookEvent(Context context,String eventName, double valueToSum, String parameters){
        if (mBaseApiImpl != null) {
            // valueToSum is forwarded alongside the name and parameters without any conversion.
            mBaseApiImpl.sqSDKReportFacebookEvent(context,eventName,valueToSum,parameters);
        }
    }

    /**
     * 弹出活动界面
     * @param activity      上下文
     * @param callback
     */
    @Override
    public void sqSDKPresentNoticeView(Context activity, ShowViewCallback callback){
        if (mBaseApiImpl != null) {
            // Takes a Context rather than an Activity, unlike the other view methods, and passes
            // it on unchanged.
            mBaseApiImpl.sqSDKPresentNoticeView(activity,callback);
        }
    }

    /**
     * 弹出facebook分享界面
     * @param activity      上下文
     */
    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId,String roleName){
        if (mBaseApiImpl != null) {
            // Server and role identifiers are forwarded as strings exactly as received.
            mBaseApiImpl.sqSDKPresentFacebookSocialCenter(activity, serverId, roleId, roleName);
        }
    }

    /**
     * 弹出Web浮标界面
     * @param activity      上下文
     */
    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String serverId, String roleId,String roleName){
        if (mBaseApiImpl != null) {
            // Same argument list as the Facebook social center call, sent to a different
            // implementation method.
            mBaseApiImpl.sqSDKOpenWebFloatView(activity, serverId, roleId, roleName);
        }
    }

    /**
     * facebook分享
     * @param activity      上下文
     * @param shareUrl      分享url
     */
    @Override
    public void sqSDKFacebookShare(Activity activity, String shareUrl, String serverId, String roleId,String roleName,String shareDec,SDKCallback callback){
        if (mBaseApiImpl != null) {
            // Only this share call reports back, through callback; the two view calls above take
            // none.
            mBaseApiImpl.sqSDKFacebookShare(activity, shareUrl, serverId, roleId, roleName, shareDec,callback);
        }
    }

    /**
     * 注销方法
     */
    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // Takes a Context rather than an Activity; the callback is forwarded with it.
            mBaseApiImpl.sqSDKLogout(context, callback);
        }
    }

    /**
     * 判断用户当前是登录状态还是未登录状态 true: 用户已登录  false: 用户未登录
     * @return
     */
    @Override
    public boolean sqSDKhasLogin() {
        // The only method returning a value; with no implementation it answers false, meaning not
        // logged in.
        return mBaseApiImpl != null ? mBaseApiImpl.sqSDKhasLogin() : false;
    }


    /**
     * 请求GoogleSkuDetail
     *
     * @param activity
     * @param skuList
     */
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // skuList is forwarded as the same reference; an empty or null list goes through
            // unchecked.
            mBaseApiImpl.sqSDKRequestGoogleSkuDetail(activity, skuList, callback);
        }
    }

    /**
     * 华为登录
     *
     * @param activity
     * @param callback
     */
    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // Forwarded like the other login variants, with activity and callback unchanged.
            mBaseApiImpl.sqSDKHuaweiLogin(activity, callback);
        }
    }

    /**
     * 邀请好友
     * @param activity
     * @param title
     * @param message
     * @param shareUrl
     * @param socialType
     * @param callback
     */
    @Override
    public void sqSDKInviteFromSocialAPP(Activity activity, String title, String message, String shareUrl, SocialType socialType, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // socialType picks the target app; title, message and shareUrl pass through untouched.
            mBaseApiImpl.sqSDKInviteFromSocialAPP(activity, title, message, shareUrl, socialType, callback);
        }
    }

    /**
     * 获取FB游戏好友信息
     * @param activity
     * @param callback
     */
    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // Friend data, if any, reaches the caller only through callback.
            mBaseApiImpl.sqSDKFBInGameFriendInfo(activity, callback);
        }
    }

    /**
     * Forwards the deep-link request; results come only through sdkCallback.
     */
    @Override
    public void sqSDKGetDeepLinkData(Activity activity, SDKCallback sdkCallback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKGetDeepLinkData(activity, sdkCallback);
        }
    }


    // ------------------生命周期方法-----------------

    /**
     *  对应Activity的onCreate()
     */
    @Override
    public void onCreate(Activity activity) {
        // Each lifecycle method below only forwards the activity; the wrapper keeps no lifecycle
        // state.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onCreate(activity);
        }
    }

    /**
     *  对应Activity的onStart()
     */
    @Override
    public void onStart(Activity activity) {
        // Forwarded only when an implementation exists, like every other hook.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onStart(activity);
        }
    }

    /**
     *  对应Activity的onResume()
     */
    @Override
    public void onResume(Activity activity) {
        // Passes the resumed activity straight to the implementation.
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onResume(activity);
        }
    }

    /**
     *  对应Activity的onPause()
     */
    @Override
    public void onPause(Activity activity) {
        if (mBaseApiImpl != null) {
            // Passes the pausing activity straight to the implementation.
            mBaseApiImpl.onPause(activity);
        }
    }

    /**
     *  对应Activity的onStop()
     */
    @Override
    public void onStop(Activity activity) {
        if (mBaseApiImpl != null) {
            // Passes the stopping activity straight to the implementation.
            mBaseApiImpl.onStop(activity);
        }
    }

    /**
     *  对应Activity的onDestroy()
     */
    @Override
    public void onDestroy(Activity activity) {
        if (mBaseApiImpl != null) {
            // Forwards destruction; the wrapper itself releases nothing.
            mBaseApiImpl.onDestroy(activity);
        }
    }

    /**
     *  对应Activity的onRestart()
     */
    @Override
    public void onRestart(Activity activity) {
        if (mBaseApiImpl != null) {
            // Passes the restarting activity straight to the implementation.
            mBaseApiImpl.onRestart(activity);
        }
    }

    /**
     *  对应Activity或Fragment的onActivityResult()
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if (mBaseApiImpl != null) {
            // The request code, result code and Intent are forwarded untouched, so the
            // implementation can match results of flows it started.
            mBaseApiImpl.onActivityResult(activity,requestCode,resultCode,data);
        }
    }
}
