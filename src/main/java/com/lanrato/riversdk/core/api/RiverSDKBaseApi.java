package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

/**
 * The public API offered to the game. The lifecycle methods at the end are meant to be forwarded
 * from the game activity's matching callbacks.
 */
public interface RiverSDKBaseApi {
    /**
     * <pre>
     * 对游戏进行sdk的初始化接口。
     *
     * 注意：进行sdk初始化前必须先要调用setLocalLanguage接口设置sdk的多语言环境。
     * </pre>
     * @param activity activity对象
     */
    void sqSDKInit(Activity activity);

    /**
     * 对游戏进行sdk 的初始化接口。
     * @param activity activity对象
     * @param callback 初始化的回调接口
     */
    void sqSDKInit(Activity activity, SDKCallback callback);

    /**
     * <pre>
     * 设置用户的国际化本地语言
     *
     * 根据用户所选择的多语言所对应的iso值设置到sdk的API中
     * </pre>
     * @param context
     * @param iso 游戏国际化的多语言对应的iso值
     */
    void sqSDKSetLocalLanguage(Activity context, int iso);

    /**
     * MoGA游客登录
     * @param activity
     * @param callback
     */
    void sqSDKGuestLogin(Activity activity, SDKCallback callback);

    /**
     * 自动登录
     * @param activity
     * @param callback
     */
    void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    /**
     * 显示登录页面
     * @param activity
     * @param callback
     */
    void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    /**
     * Facebook登录
     * @param activity
     * @param callback
     */
    void sqSDKFacebookLogin(Activity activity, SDKCallback callback);

    /**
     * Google登录
     * @param activity
     * @param callback
     */
    void sqSDKGoogleLogin(Activity activity, SDKCallback callback);


    /**
     * Signs in with Twitter; the outcome is sent to the callback.
     */
    void sqSDKTwitterLogin(Activity activity, SDKCallback callback);

    /**
     * Links a third-party account of the given UserType to the current user; the outcome is sent
     * to the callback.
     */
    void sqSDKBindPlatform(final Activity activity, final UserType userType, final SDKCallback callback);

    /**
     * Removes the link to the account of the given UserType; the outcome is sent to the callback.
     */
    void sqSDKUnbindPlatform(final Activity activity, final UserType userType, final SDKCallback callback);

    /**
     * 设置切换账号回调
     *
     * <pre>
     * 通过此方法设置切换账号的回调函数，随时监听sdk浮标切换账号事件的回调
     *
     * 在sqSDKInit接口成功回调之前调用
     * </pre>
     * @param callback 切换账号的回调接口
     */
    void sqSDKSetSwitchAccountCallback(SDKCallback callback);

    /**
     * 游戏登出
     * @param context
     * @param callback
     */
    void sqSDKLogout(Context context, SDKCallback callback);

    /**
     * 打开客服
     * @param activity
     */
    void sqSDKPresentOnlineChatView(Activity activity);

    /**
     * 打开用户中心
     * @param activity
     * @param callback
     */
    void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    /**
     * 服务器数据上报
     * @param activity
     * @param serverID
     */
    void sqSDKReportServerCode(Activity activity, String serverID);

    /**
     * 服务器数据上报
     * @param activity
     * @param serverID
     * @param roleId
     * @param roleName
     */
    void sqSDKReportServerCode(Activity activity, String serverID, String roleId, String roleName);

    /**
     * 打开FAQ页面
     * @param activity
     * @param callback
     */
    void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    /**
     * 进行购买
     * @param activity
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param serverId
     * @param productId
     * @param cpOrderId
     * @param remark
     * @param callback
     */
    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback);

    /**
     * 发送Google 事件
     * @param context
     * @param category
     * @param label
     */
    void sqSDKReportGoogleEvent(Context context, String category, String label);

    /**
     * 发送Facebook 事件
     * @param context
     * @param category
     * @param price
     * @param currency
     */
    void sqSDKReportFacebookEvent(Context context, String category, double price, String currency);

    /**
     * <p>游戏公告</p>
     * <pre>
     * 通过传入的回调监听公告界面的加载成功和加载失败的返回状态
     * </pre>
     * @param activity
     * @param callback
     */
    void sqSDKPresentNoticeView(Context activity, ShowViewCallback callback);

    /**
     * <pre>
     * sdk分享到FaceBook接口方法
     *
     * 此方法可以供游戏方开发的分享按钮去调用
     * </pre>
     * @param context
     * @param shareType
     * @param serverId
     * @param roleId
     * @param roleName
     * @param vipLevel
     * @param callback
     */
    void sqSDKFacebookShare(Activity context, String shareType, String serverId,
                            String roleId, String roleName, String vipLevel, SDKCallback callback);

    /**
     * <pre>
     * sdk显示Facebook社交中心的方法
     * </pre>
     * @param activity
     * @param roleId
     * @param serverId
     * @param roleName
     */
    void sqSDKPresentFacebookSocialCenter(final Activity activity, final String roleId, final String serverId, final String roleName);

    /**
     * <pre>
     * sdk显示礼包的浮标
     * </pre>
     * @param activity
     * @param roleId
     * @param serverId
     * @param roleName
     */
    void sqSDKOpenWebFloatView(final Activity activity, final String roleId, final String serverId, final String roleName);

    /**
     * <pre>
     * SDK获取FB 邀请好友第一次信息
     * </pre>
     * @param context
     */
    void sqSDKFBInGameFriendInfo(Activity context, SDKCallback callback);

    /**
     * 获取道具链接数据。
     * @param context Context 上下文
     * @param callback SDKCallback 回调接口
     *
     * <pre>
     *     示例：

     *     sqSDKGetDeepLinkData(Context context, SDKCallback callback) {
     *         // 数据处理
     *          ...
     *         if(data not null) {
     *              callback.onResult(1, msg); // msg - 表示数据处理成功后的返回字符串
     *         } else {
     *              calkback.onResult(0, msg); // msg - 表示数据处理失败后的返回字符串
     *         }
     *     }
     * </pre>
     */
    void sqSDKGetDeepLinkData(Activity context, SDKCallback callback);

    /**
     * 邀请检查接口。
     * @param context Context 上下文对象
     * @param title String 邀请好友标题
     * @param message String 邀请文案
     * @param deeplink String deeplink邀请链接
     * @param type SocialType 邀请方式，在SocialType中定义
     * @param callback SDKCallback 回调接口
     */
    void sqSDKInviteFromSocialAPP(Activity context, String title, String message,
                                  String deeplink, SocialType type, SDKCallback callback);

    /**
     * Signs in with Huawei; the outcome is sent to the callback.
     */
    void sqSDKHuaweiLogin(final Activity activity, final SDKCallback callback);

    /**
     * Returns whether a user is currently logged in.
     */
    boolean sqSDKhasLogin();

    /**
     * Asks Google Play for details of the given product ids; a null or empty list fails through
     * the callback.
     */
    void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback);

    /**
     * Forward from the activity's onCreate; this starts inbound intent handling and install
     * tracking.
     */
    void onCreate(Activity activity);

    /**
     * Forward from the activity's onStart.
     */
    void onStart(Activity activity);

    /**
     * Forward from the activity's onResume; implementations may reload SDK and user data here.
     */
    void onResume(Activity activity);

    /**
     * Forward from the activity's onPause.
     */
    void onPause(Activity activity);

    /**
     * Forward from the activity's onStop.
     */
    void onStop(Activity activity);

    /**
     * Forward from the activity's onDestroy; implementations may clear cached SDK and user state.
     */
    void onDestroy(Activity activity);

    /**
     * Forward from the activity's onRestart.
     */
    void onRestart(Activity activity);

    /**
     * Forward the activity's result so results from sign-in or other flows can reach the SDK.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
