/*
 * Connects the game-facing RiverSDK calls to the 37games SDK server and the platform sign-in
 * wrappers. Init loads the config and the stored user before anything else runs. The guest, auto
 * and platform logins post through BusinessCallUtil, and LoginResultCallback writes each accepted
 * reply into Games37LoginDao and the UserInformation singleton. Bind, unbind, role report and
 * purchase then read userId and loginToken from that singleton, so they depend on an earlier
 * login. Purchase, FAQ and user centre park the game's callback in SDKCallbackInstance, so the
 * screens they open can answer it later.
 */
package com.lanrato.riversdk.games37;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.JsonUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.api.RiverSDKBaseApiImpl;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.google.GoogleSignInWrapper;
import com.lanrato.riversdk.functions.huawei.HuaweiWrapper;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.purchase.manager.Games37PurchaseManagerImpl;
import com.lanrato.riversdk.games37.utils.BusinessCallUtil;
import com.lanrato.riversdk.games37.utils.Games37WebViewUtils;
import com.lanrato.riversdk.games37.view.GDPRDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The RiverSDK implementation of the 37games platform (chosen by RiverSDKTransfer for "37games"): init,
 * the guest / auto / Facebook / Google / Huawei logins against the SDK server, platform bind and unbind,
 * role report, purchase, Facebook share, the FAQ / service / user centre pages, deep link and social
 * invite.
 */
public class Games37SDKApi extends RiverSDKBaseApiImpl {
    /**
     * Log tag; also handed to handleInit during init.
     */
    public static final String TAG = "Games37SDKApi";

    /**
     * Class names are given as strings, not as class references; the receiving code gets only the
     * name.
     */
    private static final String SDK_CONFIG_CLASS = "com.lanrato.riversdk.core.config.SDKConfig";
    /**
     * Purchase screen for Google Play; used when the account is not Huawei and third-party payment
     * is off.
     */
    private static final String PURCHASE_VIEW = "com.lanrato.riversdk.games37.purchase.view.Games37PurchaseView";
    /**
     * Purchase screen for Huawei accounts; it still goes through openGooglePlayPurchase, only with
     * a different view name.
     */
    private static final String HUAWEI_PURCHASE_VIEW = "com.lanrato.riversdk.games37.purchase.view.Games37HuaweiPurchaseView";

    /**
     * The class keeps no instance state; every value it needs lives in the singletons it calls.
     */
    public Games37SDKApi() {
    }

    /**
     * Loads the SDK config and the stored user, queues saved failed deliveries, sets up the ad SDKs with
     * the install report, applies the locale and answers gid / pid / ptCode.
     */
    @Override
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        // Order matters: reInitData runs first because every later step reads the config map or
        // device data from SDKInformation.
        LogHelper.i(TAG, "sqSDKInit");
        SDKInformation.getInstance().reInitData(activity, SDK_CONFIG_CLASS);
        // The stored user is loaded before the resupply queue and ad SDKs start, so they can see
        // who was last logged in.
        UserInformation.getInstance().init(activity);
        ResupplyManager.getInstance().init(activity);
        // The install report is built now, from the values reInitData just loaded, and passed in
        // for the ad layer to send.
        ADPlugin.getInstance().initAdSdk(activity, SDKInformation.getInstance().getSdkConfigMap(), getInstallBundle(activity));
        initSDKLocale(activity);

        // These three values go to handleInit together with TAG; handleInit builds the game's
        // answer.
        DataBundle bundle = new DataBundle();
        bundle.putStringData("RiverSDK.DebugMode", "true");
        bundle.putStringData("RiverSDK.Pid", SDKConfig.PID);
        bundle.putStringData("RiverSDK.PublishPlatform", SDKConfig.PUBLISH_PLATFORM);
        handleInit(activity, TAG, bundle, callback);
    }

    /** The install report SDKTrackerManager posts: "url" and the fields sent. */
    private Bundle getInstallBundle(Activity activity) {
        // Every field is read when init runs, so the report shows the package version and device
        // of this launch.
        SDKInformation information = SDKInformation.getInstance();
        Bundle bundle = new Bundle();
        // The target address is SDK_HOST with "install" appended directly, with no separator added
        // here.
        bundle.putString("url", SDKConfig.SDK_HOST + "install");
        bundle.putString("gameId", SDKConfig.PRODUCTID);
        bundle.putString("gameCode", SDKConfig.GAMECODE);
        bundle.putString("ptCode", SDKConfig.PTCODE);
        bundle.putString("pid", SDKConfig.PID);
        bundle.putString("channelId", SDKConfig.PUBLISH_PLATFORM);
        bundle.putString("device", information.getDeviceId());
        bundle.putString("deviceType", information.getDeviceType());
        bundle.putString("packageName", activity.getPackageName());
        bundle.putString("packageVersion", information.getPackageVersion());
        return bundle;
    }

    /**
     * On a new install the terms dialog comes first and the login goes on when the player has agreed.
     * Then a stored account logs in again; without one (or when the server no longer knows its token)
     * the device's guest account logs in.
     */
    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKAutoLogin");
        // Only a stored term state of exactly 1 brings up the dialog; any other value logs in at
        // once.
        if (Games37LoginDao.getInstance().getLTermState(activity) != 1) {
            autoLogin(activity, callback);
            return;
        }
        // A dialog needs a live activity window; without one the login stops here and answers code
        // 0.
        if (!CommonUtils.isValidActivity(activity)) {
            errorCallback(0, "The game is not in the foreground", callback);
            return;
        }
        // Dialogs must be built on the UI thread, and callers may arrive on other threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The login goes on from the dismiss listener, so the game's callback gets no
                // answer until the dialog goes away.
                GDPRDialog dialog = new GDPRDialog(activity);
                // GDPRDialog closes itself only after the player agreed to both pages.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        autoLogin(activity, callback);
                    }
                });
                dialog.show();
            }
        });
    }

    private void autoLogin(final Activity activity, final SDKCallback callback) {
        // Both the user id and the login token must be non-empty to try the stored session; if
        // either one is missing, the device gets a guest login instead.
        Games37LoginDao loginDao = Games37LoginDao.getInstance();
        String userId = loginDao.getUserId(activity);
        String loginToken = loginDao.getLoginToken(activity);
        if (StringVerifyUtil.isEmpty(userId) || StringVerifyUtil.isEmpty(loginToken)) {
            sqSDKGuestLogin(activity, callback);
            return;
        }
        Bundle params = getLoginParams();
        params.putString("userId", userId);
        params.putString("loginToken", loginToken);
        // Only onFailure is overridden: a server rejection of the stored session falls back to a
        // guest login, while onError (a transport problem) still reports the error to the game and
        // does not try the guest login.
        BusinessCallUtil.post(activity, "login/auto", params, new LoginResultCallback(activity, callback) {
            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "login/auto onFailure msg=" + msg + ", guest login instead");
                sqSDKGuestLogin(activity, callback);
            }
        });
    }

    @Override
    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKGuestLogin");
        // Sends only the device id and channel; the server decides which guest account belongs to
        // this device.
        BusinessCallUtil.post(activity, "login/guest", getLoginParams(), new LoginResultCallback(activity, callback));
    }

    @Override
    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        thirdLogin(activity, UserType.FACEBOOK_TYPE, callback);
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        thirdLogin(activity, UserType.GOOGLE_TYPE, callback);
    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        thirdLogin(activity, UserType.HUAWEI_TYPE, callback);
    }

    /** Platform sign-in, then login/third with the platform account. */
    private void thirdLogin(final Activity activity, final UserType userType, final SDKCallback callback) {
        LogHelper.i(TAG, "thirdLogin " + userType);
        signInPlatform(activity, userType, new FunctionCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> account) {
                Bundle params = getLoginParams();
                // thirdType is the enum constant's name, e.g. "GOOGLE_TYPE", the same form
                // getAccountParams sends.
                params.putString("thirdType", userType.name());
                params.putString("thirdId", account.get("id"));
                params.putString("thirdName", account.get("name"));
                BusinessCallUtil.post(activity, "login/third", params, new LoginResultCallback(activity, callback));
            }

            @Override
            public void onFailure(int code, String msg) {
                errorCallback(code, msg, callback);
            }
        });
    }

    /**
     * Signs in with the platform's stand-in; the account map has "id" and "name". A cancel fails with -1,
     * any other problem with 0.
     */
    private void signInPlatform(Activity activity, UserType userType, final FunctionCallback<Map<String, String>> callback) {
        // Each wrapper reports failure in its own way; this switch turns all of them into one
        // FunctionCallback shape, so login and bind handle them alike.
        switch (userType) {
            case FACEBOOK_TYPE:
                FacebookWrapper.getInstance().login(activity, new FacebookWrapper.FBCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> account) {
                        callback.onSuccess(account);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Facebook's own failure code is dropped and replaced with 0.
                        callback.onFailure(0, msg);
                    }

                    @Override
                    public void onCancel() {
                        callback.onFailure(-1, "Facebook login cancelled");
                    }
                });
                break;
            case GOOGLE_TYPE:
                GoogleSignInWrapper.getInstance().signIn(activity, new FunctionCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> account) {
                        callback.onSuccess(account);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Only the wrapper's SIGN_IN_CANCELLED code becomes -1; any other Google
                        // code becomes 0, so the game never sees raw platform codes.
                        callback.onFailure(code == GoogleSignInWrapper.SIGN_IN_CANCELLED ? -1 : 0, msg);
                    }
                });
                break;
            case HUAWEI_TYPE:
                HuaweiWrapper.getInstance().signIn(activity, new FunctionCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> account) {
                        callback.onSuccess(account);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Same mapping as Google: SIGN_IN_CANCELLED becomes -1, everything else
                        // becomes 0.
                        callback.onFailure(code == HuaweiWrapper.SIGN_IN_CANCELLED ? -1 : 0, msg);
                    }
                });
                break;
            default:
                // Any other type, such as a guest type, fails at once with 0 and no sign-in screen
                // is opened.
                callback.onFailure(0, "Unsupported platform: " + userType);
                break;
        }
    }

    /** Fields every login request carries besides the signed gameId / gameCode. */
    private Bundle getLoginParams() {
        // A new Bundle is made on each call, so callers can add their own fields without touching
        // another request's parameters.
        Bundle params = new Bundle();
        params.putString("device", SDKInformation.getInstance().getDeviceId());
        params.putString("channelId", SDKConfig.PUBLISH_PLATFORM);
        return params;
    }

    /**
     * Answers a login reply: stores the account, answers the reply's keys and offers saved failed
     * deliveries again.
     */
    private class LoginResultCallback implements ResultCallback<JSONObject> {
        /**
         * Held so the reply can be saved and the resupply dialog shown on the same activity that
         * started the login.
         */
        private final Activity mActivity;
        private final SDKCallback mCallback;

        LoginResultCallback(Activity activity, SDKCallback callback) {
            this.mActivity = activity;
            this.mCallback = callback;
        }

        @Override
        public void onSuccess(int code, JSONObject data) {
            // Saving runs before the game is answered, so code the game runs inside its callback
            // already sees the new user in UserInformation and the DAO.
            saveLogin(mActivity, data);
            if (mCallback != null) {
                // The whole reply is passed to the game as a flat map with result 1.
                mCallback.onResult(1, JsonUtil.jsonObject2Map(data));
            }
            // Runs after the game's callback returns, so saved failed deliveries are offered only
            // once the login is complete.
            ResupplyManager.getInstance().showReInGameResupplyDialog(mActivity);
        }

        @Override
        public void onFailure(int code, String msg) {
            // The server's code is replaced by 0; an empty message gets a default text so the game
            // always receives some message.
            errorCallback(0, StringVerifyUtil.isEmpty(msg) ? "Login failed" : msg, mCallback);
        }

        @Override
        public void onError(int code, String msg) {
            // Unlike onFailure, the transport code is kept as it is.
            errorCallback(code, StringVerifyUtil.isEmpty(msg) ? "Network error, please try again" : msg, mCallback);
        }
    }

    private void saveLogin(Context context, JSONObject data) {
        // optString returns "" for a missing key, so a reply without these fields stores empty
        // strings, not nulls.
        UserType userType = UserType.toUserType(data.optString("userType"));
        String userId = data.optString("userId");
        String loginAccount = data.optString("loginAccount");
        String loginToken = data.optString("loginToken");
        Games37LoginDao loginDao = Games37LoginDao.getInstance();
        loginDao.saveLogin(context, userType, userId, loginAccount, loginToken);
        // Third-party payment counts as on only for the exact string "1"; this stored flag later
        // picks the purchase screen.
        loginDao.setThirdPaymentStatus(context, "1".equals(data.optString("thirdPayment")));

        UserInformation userInformation = UserInformation.getInstance();
        userInformation.setCurUserType(userType);
        userInformation.setUserId(userId);
        userInformation.setLoginAccount(loginAccount);
        userInformation.setLoginToken(loginToken);
        // The game token is set to the same value as the login token.
        userInformation.setGameToken(loginToken);
        userInformation.setLoginStatus(true);
        userInformation.setBind(isAnyBound(data));
        if (userType != UserType.GUEST_TYPE) {
            // Only non-guest logins set the third platform; a guest login does not change it in
            // this method.
            userInformation.setThirdPlatform(userType.name());
        }
    }

    /**
     * True if any one of the four bind flags is exactly "1"; missing keys read as "" and count as
     * unbound. Example: is_gp_bind "1" with the other three "0" gives true.
     */
    private static boolean isAnyBound(JSONObject data) {
        return "1".equals(data.optString("is_fb_bind")) || "1".equals(data.optString("is_gp_bind"))
                || "1".equals(data.optString("is_tw_bind")) || "1".equals(data.optString("is_hw_bind"));
    }

    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKLogout");
        // Only local state is cleared; no request is sent to the server.
        Games37LoginDao.getInstance().clearRealtimeLoginData(context);
        UserInformation.getInstance().resetUserInformation();
        if (callback != null) {
            Map<String, String> result = new HashMap<>();
            result.put("msg", "logout success");
            // The callback may be null; when it is set, the answer is always 1 with the fixed
            // message.
            callback.onResult(1, result);
        }
    }

    /**
     * Signs in with the platform and binds that account to the logged-in user (account/bind).
     */
    @Override
    public void sqSDKBindPlatform(final Activity activity, final UserType userType, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKBindPlatform " + userType);
        // Code 2 means no logged-in user, and nothing is sent; the same check guards unbind and
        // purchase.
        if (!LoginManager.hasLogin()) {
            errorCallback(2, "Please log in first", callback);
            return;
        }
        signInPlatform(activity, userType, new FunctionCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> account) {
                Bundle params = getAccountParams(userType);
                params.putString("thirdId", account.get("id"));
                params.putString("thirdName", account.get("name"));
                BusinessCallUtil.post(activity, "account/bind", params, new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int code, JSONObject data) {
                        // The bind flag is recomputed from the server's reply instead of being set
                        // to true, so the reply's four flags decide it.
                        UserInformation.getInstance().setBind(isAnyBound(data));
                        if (callback != null) {
                            callback.onResult(1, JsonUtil.jsonObject2Map(data));
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        errorCallback(0, StringVerifyUtil.isEmpty(msg) ? "Binding failed" : msg, callback);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Transport errors pass the message through as is, with no default text,
                        // unlike onFailure.
                        errorCallback(code, msg, callback);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                errorCallback(code, msg, callback);
            }
        });
    }

    /**
     * Unbinds the platform from the logged-in user (account/unbind). When it was the platform the user
     * logged in with (isLogout "1"), the local login is cleared, so the next auto-login is a guest login.
     */
    @Override
    public void sqSDKUnbindPlatform(final Activity activity, final UserType userType, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKUnbindPlatform " + userType);
        if (!LoginManager.hasLogin()) {
            errorCallback(2, "Please log in first", callback);
            return;
        }
        // Unbinding needs no platform sign-in; only the logged-in session and the platform name
        // are sent.
        BusinessCallUtil.post(activity, "account/unbind", getAccountParams(userType), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                // With isLogout "1", the stored account and the in-memory user are both cleared;
                // otherwise only the bind flag is recomputed.
                if ("1".equals(data.optString("isLogout"))) {
                    Games37LoginDao.getInstance().clearAccount(activity);
                    UserInformation.getInstance().resetUserInformation();
                } else {
                    UserInformation.getInstance().setBind(isAnyBound(data));
                }
                // The game gets result 1 in both branches; it must read isLogout from the map to
                // know whether it is now logged out.
                if (callback != null) {
                    callback.onResult(1, JsonUtil.jsonObject2Map(data));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                errorCallback(0, StringVerifyUtil.isEmpty(msg) ? "Unbinding failed" : msg, callback);
            }

            @Override
            public void onError(int code, String msg) {
                errorCallback(code, msg, callback);
            }
        });
    }

    /** The logged-in user's session and the platform. */
    private Bundle getAccountParams(UserType userType) {
        // Starts from getLoginParams, so device and channelId are sent along with the session
        // fields.
        Bundle params = getLoginParams();
        params.putString("userId", UserInformation.getInstance().getUserId());
        params.putString("loginToken", UserInformation.getInstance().getLoginToken());
        params.putString("thirdType", userType.name());
        return params;
    }

    /**
     * Keeps the role in UserInformation and LoginDao and reports it (role/report).
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverID, String roleId, String roleName) {
        LogHelper.i(TAG, "sqSDKReportServerCode serverId=" + serverID + " roleId=" + roleId);
        // The role is stored locally before the request, so it stays kept even if the report
        // fails.
        UserInformation userInformation = UserInformation.getInstance();
        userInformation.setServerId(serverID);
        userInformation.setRoleId(roleId);
        userInformation.setRoleName(roleName);
        Games37LoginDao.getInstance().setRoleInfo(activity, serverID, roleId, roleName);

        Bundle params = new Bundle();
        params.putString("userId", userInformation.getUserId());
        params.putString("loginToken", userInformation.getLoginToken());
        params.putString("serverId", serverID);
        params.putString("roleId", roleId);
        params.putString("roleName", roleName);
        // This method takes no callback; every outcome of the report is only logged.
        BusinessCallUtil.post(activity, "role/report", params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                LogHelper.i(TAG, "role/report success");
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "role/report onFailure msg=" + msg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "role/report onError msg=" + msg);
            }
        });
    }

    /**
     * Opens the purchase screen for the product: Huawei payment for a Huawei account, the select-payment
     * page when third-party payment is on, Google Play otherwise. The result reaches the callback
     * through SDKCallbackInstance (PURCHASE).
     * Parameters are in the order RiverSDKApi passes them.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                                   String productId, String cpOrderId, String remark, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInAppPurchase productId=" + productId + " serverId=" + serverId + " cpOrderId=" + cpOrderId);
        if (!LoginManager.hasLogin()) {
            errorCallback(2, "Please log in first", callback);
            return;
        }
        // Registered before the purchase screen opens, so the screen can answer the game later
        // through SDKCallbackInstance.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);
        PurchaseInfo purchaseInfo = new PurchaseInfo(productId, serverId, roleId, roleName, roleLevel, cpOrderId, remark);
        // The order details are saved before any screen opens, so the purchase flow can read them
        // back.
        Games37PurchaseManagerImpl.savePurchaseInfo(activity, purchaseInfo);

        // The same key is read here for both routes that go through openGooglePlayPurchase.
        String googleApiKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
        // A Huawei account is checked first, so it goes to the Huawei screen even when third-party
        // payment is on.
        if (UserInformation.getInstance().getCurUserType() == UserType.HUAWEI_TYPE) {
            Games37PurchaseManagerImpl.openGooglePlayPurchase(activity, googleApiKey, HUAWEI_PURCHASE_VIEW, purchaseInfo);
        } else if (Games37LoginDao.getInstance().getThirdPaymentStatus(activity)) {
            Games37WebViewUtils.openSelectPaymentWebView(activity, WebViewUtil.WebType.SELECT_RECHARGE, purchaseInfo, null);
        } else {
            Games37PurchaseManagerImpl.openGooglePlayPurchase(activity, googleApiKey, PURCHASE_VIEW, purchaseInfo);
        }
    }

    /**
     * Shares the game's share page for this role on Facebook: 1 with the post id as "msg", 0 on failure,
     * -1 when the player cancels.
     */
    @Override
    public void sqSDKFacebookShare(Activity activity, String shareType, String serverId, String roleId, String roleName,
                                   String vipLevel, final SDKCallback callback) {
        // LinkedHashMap keeps insertion order, so the parameters are iterated in the order they
        // are put here.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("gameId", SDKConfig.PRODUCTID);
        params.put("shareType", shareType);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("vipLevel", vipLevel);
        String shareUrl = WebViewUtil.parseMap2URL(SDKConfig.SDK_HOST + "web/share", params);
        LogHelper.i(TAG, "sqSDKFacebookShare url=" + shareUrl);
        FacebookWrapper.getInstance().shareLink(activity, shareUrl, new FacebookWrapper.FBCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                if (callback != null) {
                    Map<String, String> result = new HashMap<>();
                    // The post id is sent under "msg" with result 1.
                    result.put("msg", postId);
                    callback.onResult(1, result);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                errorCallback(0, StringVerifyUtil.isEmpty(msg) ? "Sharing failed" : msg, callback);
            }

            @Override
            public void onCancel() {
                // A cancel answers -1, which keeps it apart from a failure's 0.
                errorCallback(-1, "Sharing cancelled", callback);
            }
        });
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        // The FAQ page is opened by its type directly, while the chat and user centre pages go
        // through wrapperSessionRequestURL.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        Games37WebViewUtils.openWebView(activity, WebViewUtil.WebType.FAQ, null);
    }

    /** The customer service (FAQ) page, opened through the passport session. */
    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        // No callback is registered for this page, so whatever WEBVIEW callback was set before
        // stays in place.
        Games37WebViewUtils.openWebView(activity, Games37WebViewUtils.wrapperSessionRequestURL(activity, WebViewUtil.WebType.FAQ, null));
    }

    /** The user centre (BBS) page, opened through the passport session. */
    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        Games37WebViewUtils.openWebView(activity, Games37WebViewUtils.wrapperSessionRequestURL(activity, WebViewUtil.WebType.BBS, null));
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, final SDKCallback callback) {
        SocialShareManager.getInstance().getDeepLinkData(activity, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                // The manager's code is passed on as it is instead of being fixed to 1.
                callback.onResult(code, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                errorCallback(code, msg, callback);
            }

            @Override
            public void onError(int code, String msg) {
                errorCallback(code, msg, callback);
            }
        });
    }

    @Override
    public void sqSDKInviteFromSocialAPP(Activity activity, String title, String message, String deeplink,
                                         SocialType type, SDKCallback callback) {
        // The manager takes the social type before the deep link, the reverse of this method's
        // parameter order.
        SocialShareManager.getInstance().shareToSocialApp(activity, title, message, type, deeplink, callback);
    }
}
