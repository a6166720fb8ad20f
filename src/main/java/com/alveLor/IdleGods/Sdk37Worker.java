/*
 * Connects the game's script engine to the riverSDKApi account and payment SDK on Android. The
 * game sends SdkCommand objects to doCommand, which logs each command type to Firebase and hands
 * it to a handler for login, account switching, binding, payment, reporting, sharing, FAQ or
 * analytics, most of which call the SDK with a callback. A successful SDK login is checked against
 * the verify server with a Volley GET request. The server info parsed from the reply is kept in
 * fields and sent back to the game as JSON by running platformToGame through ConchJNI.RunJS. init
 * must run before any SDK call or lifecycle forwarder because it is where riverSDKApi is created.
 * Retry counters limit repeated init, login and verification attempts.
 */
package com.alveLor.IdleGods;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AppsFlyerLib;
import com.alveLor.IdleGods.firebase.FirebaseAnalyticsManager;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import layaair.game.browser.ConchJNI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the login and verification state for one game session. MainActivity.getInstance() supplies
 * the context for every SDK, toast and Volley call, and MainActivity.bVerify acts as the shared
 * flag for a pending verification request.
 */
public class Sdk37Worker extends SdkWorker {
    /**
     * Counts verification retries. It is static, so every instance shares it; the constructor and
     * a code "0" verify response set it back to 0.
     */
    private static int nVerifyCnt = 0;
    /**
     * Volley queue created on the first verifyLogin call and reused for later requests.
     */
    RequestQueue REQUEST_QUEUE;
    /**
     * With 3, reverifyLogin allows three retries after the first failed verification, so at most
     * four verify requests go out before it gives up.
     */
    private int nVerifyCntMax = 3;
    /**
     * toLogin increments nSdkRelogin before each attempt and stops retrying once the count passes
     * 3, so up to four auto-login attempts run in a row.
     */
    private int nSdkReloginMax = 3;//sdk登录重连上限次数
    private int nSdkRelogin=0;
    //-----------------------------------------------
    //server info map
    private String timestamp;
    /**
     * timestamp through announcementDate are filled by pushVerifyData from a code "0" response,
     * cleared by resetData and sent to the game by pushGameAccountData.
     */
    private String sign;
    private String uid;
    private String lastServer;
    private String ip;
    private String port;
    private String announcementTitle;
    private String announcementContent;
    private String announcementDate;
    //-----------------------------------------------
    private String pid;
    /**
     * serverId and serverName come from the same verify response. pcode, gid and pid come from the
     * init result, but verifyLogin later overwrites gid and pid with its own arguments.
     */
    private String serverId;
    private String serverName;
    private String token;
    private String pcode;
    private String gid;
    /**
     * The tmp fields keep the last SDK login result, so reverifyLogin can resend the same
     * credentials after a failed verification.
     */
    private String tmpSign;
    private String tmpUid;
    private String tmpTimestamp;

    /**
     * Set when the verify server answers with code "-1". Nothing in this class clears it, and
     * while it is set requestSdkLogin and reverifyLogin only show the maintenance toast.
     */
    private boolean bServerMaintaining = false;
    /**
     * Back key presses counted by onKeyDown. It is reset only after the second press finishes the
     * activity.
     */
    private int nBackBtnClickCnt = 0;
    /**
     * Set when toLogin starts an auto login and cleared only when an auto login succeeds. While it
     * is true, requestSdkLogin does nothing.
     */
    private boolean bDoLoagin = false;

    /**
     * Init attempts since the last successful SDK init. init retries itself while this is below 4.
     */
    private int nInitCnt = 0;

    /**
     * Assigned only in init, so every SDK call and lifecycle forwarder depends on init having run
     * first.
     */
    private RiverSDKApi riverSDKApi;

    public Sdk37Worker() {

        // Resets the shared static retry count, so a new worker starts with the full number of
        // verification retries.
        nVerifyCnt = 0;
    }

    @Override
    public void doCommand(SdkCommand sdkCmd) {
        // Every command is logged to Firebase under its command type before dispatch, including
        // unknown types that then fall through to the empty default.
        FirebaseAnalyticsManager.getInstance().androidLogEvent(sdkCmd.sCommandType,"");

        switch (sdkCmd.sCommandType) {
            case "COMMANDTYPE_LOGIN": {
                toLogin();
            }
            break;
            case "COMMANDTYPE_REQUEST_SDK_LOGIN": {
                requestSdkLogin(sdkCmd);
            }
            break;
            case "COMMANDTYPE_LOGOUT": {
                // Logout makes no SDK call; it only asks the game script to run toLogin().
                toLogout();
            }
            break;
            case "COMMANDTYPE_ACCOUNT_PLATFORM": {
                toSwitchAccount(sdkCmd);
            }
            break;
            case "COMMANDTYPE_PAY": {
                toPay(sdkCmd);
            }
            break;
            case "COMMANDTYPE_FAQ": {
                toFAQ();
            }
            break;
            case "COMMANDTYPE_CREATE": {
                toCreateRole(sdkCmd);
            }
            break;
            case "COMMANDTYPE_SUBINFON": {
                toSubmitData(sdkCmd);
            }
            break;
            case "COMMANDTYPE_UPGRADE": {
                toUpgradeData(sdkCmd);
            }
            break;
            case "COMMANDTYPE_SHARE": {
                toShare(sdkCmd);
            }
            break;
            case "COMMANDTYPE_BIND_ACCOUNT": {
                toBindPlatform(sdkCmd);
                break;
            }
            case "COMMANDTYPE_UNBIND_ACCOUNT": {
                toUnbindPlatform(sdkCmd);
                break;
            }
            case "COMMANDTYPE_LOGEVENT":{
                logEvent(sdkCmd);
            }
            break;

            default: {
            }
        }
    }

    /**
     * Maps an SDK state code to an English label used in analytics events and toasts. Codes not
     * listed, such as 10000, give "UNKNOWN".
     */
    private String getCodeMsg(int resultCode){
        String msg = "UNKNOWN";

        switch (resultCode) {
            //engin 错误码
            case 1:
                msg = "SUCCESS";
                break;
            case 0:
                msg = "FAILED";
                break;
            case 2:
                msg = "NOT_LOGIN";
                break;
            case -1:
                msg = "CANCEL";
                break;
            //channel 错误码
            case 10001:
                msg = "NETWORK_EXCEPTION";
                break;
            case 10002:
                msg = "SERVICE_EXCEPTION";
                break;
            case 10003:
                msg = "PURCHASE_INIT_EXCEPTION";
                break;
            case 10004:
                msg = "PURCHASE_QUERY_EXCEPTION";
                break;
            case 10005:
                msg = "PURCHASE_BILLING_EXCEPTION";
                break;
            case 10006:
                msg = "PURCHASE_CONSUME_EXCEPTION";
                break;

            case 90000:
                msg = "BIND";
                break;
            case 90001:
                msg = "UNBIND";
                break;
        }

        return msg;
    }

    /**
     * Gives a Chinese-language label for the same codes as getCodeMsg; init writes it only to the
     * debug log. Unknown codes give "UNKNOWN".
     */
    private String getCodeCnMsg(int resultCode)
    {
        String msg = "UNKNOWN";

        switch (resultCode) {
            //engin 错误码
            case 1:
                msg = "成功";
                break;
            case 0:
                msg = "失败";
                break;
            case -1:
                msg = "取消";
                break;

            case 2:
                msg = "未登录";
                break;
//======================================================================================================================
            //channel 错误码
            case 10001:
                msg = "网络异常";
                break;
            case 10002:
                msg = "服务器返回错误";
                break;
            case 10003:
                msg = "google play初始化异常";
                break;
            case 10004:
                msg = "google play查询商品异常";
                break;
            case 10005:
                msg = "google play购买异常";
                break;
            case 10006:
                msg = "google play消耗商品异常";
                break;

            case 90000:
                msg = "当前账号已绑定邮箱";
                break;
            case 90001:
                msg = "当前账号未绑定邮箱";
                break;
        }

        return msg;
    }

    /**
     * Maps a purchase result code to a Chinese-language description, which toPay writes to the
     * debug log on failure. Unlike getCodeMsg it covers 10000 and the 120xxx codes; any other code
     * gives the default text.
     */
    private String getGPPayMsg(int resultCode){
        String psMsg = "未知错误";
        switch (resultCode){
            case  1:
                psMsg =  "支付成功";
                break;
            case 10000:
                psMsg =  "用户取消";
                break;
            case 10001:
                psMsg =  "SDK请求服务器网络状态异常";
                break;
            case 10002:
                psMsg =  "服务器返回异常";
                break;
            case 10003:
                psMsg =  "Google内购启动异常,手机未安装google play service;未登录google 账号;网络问题";
                break;
            case 10004:
                psMsg =  "查询Google商品项异常,请检查包名是否与商店包名匹配";
                break;
            case 10005:
                psMsg =  "Google内购异常,由IabHelper异常导致,请联系Android开发人员";
                break;
            case 10006:
                psMsg =  "Google内购商品项消耗异常,请联系Android开发人员";
                break;
            case 120001:
                psMsg = "遊戲與遊戲服不匹配";
                break;
            case 120002:
                psMsg = "未創建角色";
                break;
            case 120010:
                psMsg = "此遊戲已經關閉儲值";
                break;
            case 121000:
                psMsg = "內部錯誤";
                break;
        }
        return psMsg;
    }

    @Override
    public void init() {
        // Counted before the SDK call, so the callback sees this attempt. The first call makes it
        // 1; failures at counts 1, 2 and 3 retry, and a failure at count 4 stops.
        nInitCnt++;
        // A new SDK object is created on every attempt, including retries started from the
        // callback.
        riverSDKApi = new RiverSDKApi("37games");
        riverSDKApi.sqSDKInit(MainActivity.getInstance(), new SDKCallback() {
            @Override
            public void onResult(int stateCode, Map<String, String> infoMap) {
                if(1 == stateCode){
                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SqSdkInitSuccess","");

                    //packageName: 包名
                    //gid: 代表游戏
                    //pid: 代表平台
                    //ptCode： 代表渠道
                    //device: 代表设备ID
                    gid = infoMap.get ("gid");
                    // pid from the init result is what pushGameAccountData sends to the game,
                    // unless verifyLogin has replaced it since.
                    pid = infoMap.get ("pid");
                    pcode = infoMap.get ("ptCode");

                    Log.d("IdleGods","----------sqSDKInit-------------" +  infoMap.get ("packageName") +
                            "  :" + infoMap.get ("gid") + "  :" + infoMap.get ("pid")  +
                            " :" + infoMap.get ("ptCode") + " :" + infoMap.get ("device"));
                    // A successful init clears the count, so a later init call gets a fresh set of
                    // retries.
                    nInitCnt = 0;
                }else{
                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SqSdkInitFail",getCodeMsg(stateCode));

                    Log.d("IdleGods", getCodeCnMsg(stateCode));
                    ToastUtil.toastByData(MainActivity.getInstance(), getCodeMsg(stateCode));

                    // The retry calls init again from inside the callback, which increments
                    // nInitCnt and sends a new init request.
                    if(nInitCnt < 4)
                    {
                        init();
                    }
                }
            }
        });
        // onCreate is forwarded right after the init request is sent, without waiting for its
        // result.
        riverSDKApi.onCreate(MainActivity.getInstance());
    }

    private void toLogin() {
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_JsCallSdkLogin","Start");

        // Marks a login as in progress, so requestSdkLogin ignores further login requests until
        // one succeeds.
        bDoLoagin = true;
        // Each attempt adds 1, including the retries from the failure branch; a success resets it
        // to 0.
        nSdkRelogin++;

        riverSDKApi.sqSDKAutoLogin(MainActivity.getInstance(), new SDKCallback() {
            @Override
            public void onResult(int stateCode, Map<String, String> infoMap) {
                if (1 == stateCode) {
                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_JsCallSdkLogin","Success");

                    bDoLoagin = false;
                    nSdkRelogin = 0;
                    loginSuccess(infoMap);

                } else {
                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_JsCallSdkLogin","Fail");

                    String msg  = infoMap.get("msg");
                    ToastUtil.toastByData(MainActivity.getInstance(), msg);

                    //sdk登录失败，超过重连上限则提示重启游戏，否则重新登录
                    if(nSdkRelogin > nSdkReloginMax)
                    {
                        // With the limit at 3, failed attempts one to three retry. The fourth
                        // failure, at count 4, shows this toast instead of retrying.
                        ToastUtil.toastByData(MainActivity.getInstance(), "Multiple login failed, please restart the game.");
                    }
                    else
                    {
                        // Retries at once with no delay; bDoLoagin stays true across the retries.
                        toLogin();
                    }
                }
            }
        });
    }

    private void requestSdkLogin(SdkCommand sdkCmd) {
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_RequestSdkLogin","");

        // The checks run in this order: maintenance first, then a pending auto login, then cached
        // server data, then a pending verification.
        if(bServerMaintaining)
        {
            Toast.makeText(MainActivity.getInstance(), "The server has been maintained", Toast.LENGTH_LONG).show();
            Log.e("IdleGods", "服务器维护中");
        }
        else if (!bDoLoagin)
        {
            if ((null != uid) && (uid != ""))
            {
                // Server data from an earlier verification is still held, so it is resent to the
                // game without a new SDK login.
                pushGameAccountData();
            }
            else if (!MainActivity.getInstance().bVerify)
            {
                // A new login starts only when no verification request is pending. The same limit
                // as in toLogin applies, so after four failed auto logins this path only shows the
                // toast.
                if (nSdkRelogin > nSdkReloginMax)
                {
                    ToastUtil.toastByData(MainActivity.getInstance(), "Multiple login failed, please restart the game.");
                }
                else
                {
                    String notDoLogin = "";
                    try {
                        // The optional notDoLogin key lets the game run these checks without a
                        // login. "1" suppresses toLogin; any other value or a missing key allows
                        // it.
                        if (sdkCmd.oData.has("notDoLogin"))
                        {
                            notDoLogin = sdkCmd.oData.getString("notDoLogin");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if ((null == notDoLogin) || (!notDoLogin.equals("1")))
                    {
                        toLogin();
                    }
                }
            }
        }
    }

    /**
     * Handles every successful SDK login: auto login, a platform switch, or the re-login after an
     * unbind. It keeps the credentials for reverifyLogin, pushes the platform binding flags to the
     * game, then starts server verification with empty gid and pid.
     */
    private void loginSuccess (Map<String, String> infoMap) {
        String userId = infoMap.get("userId");
        String sign = infoMap.get("sign");
        String timeStamp = infoMap.get("timeStamp");
        String is_gp_bind = infoMap.get("is_gp_bind");
        String is_fb_bind = infoMap.get("is_fb_bind");
        String gp_name = infoMap.get("gp_name");
        String fb_name = infoMap.get("fb_name");
        // Saved before verifyLogin runs, so any later retry resends exactly these values.
        tmpUid = userId;
        tmpSign = sign;
        tmpTimestamp = timeStamp;

        JSONObject objCallBack = new JSONObject();
        try {
            objCallBack.put("CommandType", "COMMANDTYPE_LOGIN");
            objCallBack.put("$uid", userId);
            objCallBack.put("$timeStamp", timeStamp);
            objCallBack.put("$sign", URLEncoder.encode(sign));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This path carries no Twitter data, so its binding flag is sent as "0" and its name as
        // empty.
        changeAccountPlatformInfo (is_gp_bind, is_fb_bind, "0" , gp_name, "", fb_name);
        verifyLogin(userId, timeStamp, sign, "", "");
    }
    private void toLogout() {
        ConchJNI.RunJS("toLogin()");
    }

    //切换账号处理
    private void toSwitchAccount(SdkCommand sdkCmd) {
        String platform_type  = "";
        try {
            // A missing type key leaves platform_type empty, which matches no case; only the
            // Firebase event is sent.
            platform_type  = sdkCmd.oData.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SwitchAccount",platform_type);

        switch (platform_type) {
            case "FACEBOOK_TYPE": {
                // Each platform case logs in through the SDK. If the login returns the current
                // uid, it only shows a toast. A different account makes the game run toLogin() and
                // then goes through loginSuccess to verify the new credentials.
                riverSDKApi.sqSDKFacebookLogin(MainActivity.getInstance(), new SDKCallback() {
                    @Override
                    public void onResult(int resultCode, Map<String, String> infoMap) {
                        if (1 == resultCode) {
                            FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SwitchAccount","Facebook Success");

                            String userId = infoMap.get("userId");
                            // uid is the account id from the last verify response. Before any
                            // verification it is null, so equals returns false and the new login
                            // is used.
                            if(userId.equals(uid)){
                                String msg = "Same account, no need to switch";
                                ToastUtil.toastByData(MainActivity.getInstance(), msg);
                            }else{
                                ConchJNI.RunJS("toLogin()");
                                loginSuccess(infoMap);
                            }
                        } else {
                            FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SwitchAccount","Facebook Fail");

                            String msg = infoMap.get("msg");
                            ToastUtil.toastByData(MainActivity.getInstance(), msg);
                        }
                    }
                });
                break;
            }
            case "GOOGLE_TYPE": {
                riverSDKApi.sqSDKGoogleLogin(MainActivity.getInstance(), new SDKCallback() {

                    @Override
                    public void onResult(int resultCode, Map<String, String> infoMap) {
                        if (1 == resultCode) {
                            String userId = infoMap.get("userId");
                            if(userId.equals(uid)){
                                FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SwitchAccount","Google Success");

                                String msg = "Same account, no need to switch";
                                ToastUtil.toastByData(MainActivity.getInstance(), msg);
                            }else{
                                ConchJNI.RunJS("toLogin()");
                                loginSuccess(infoMap);
                            }
                        } else {
                            FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SwitchAccount","Google Fail");

                            String msg = infoMap.get("msg");
                            ToastUtil.toastByData(MainActivity.getInstance(), msg);
                        }
                    }
                });
                break;
            }
            case "HUAWEI_TYPE": {
                riverSDKApi.sqSDKHuaweiLogin(MainActivity.getInstance(), new SDKCallback() {
                    @Override
                    public void onResult(int resultCode, Map<String, String> infoMap) {
                        if (1 == resultCode) {
                            FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SwitchAccount","Huawei Success");

                            String userId = infoMap.get("userId");
                            if(userId.equals(uid)){
                                String msg = "Same account, no need to switch";
                                ToastUtil.toastByData(MainActivity.getInstance(), msg);
                            }else{
                                ConchJNI.RunJS("toLogin()");
                                loginSuccess(infoMap);
                            }
                        } else {
                            FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SwitchAccount","Huawei Fail");

                            String msg = infoMap.get("msg");
                            ToastUtil.toastByData(MainActivity.getInstance(), msg);
                        }
                    }
                });
                break;
            }
            // TWITTER_TYPE is accepted but starts no login.
            case "TWITTER_TYPE": {
                break;
            }
        }
    }

    //绑定平台
    private void toBindPlatform(SdkCommand sdkCmd) {
        String us = "";
        try {
            // A missing type leaves us empty, and the empty string is still passed to
            // UserType.toUserType.
            us = sdkCmd.oData.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // us is reassigned in the try block, so it is copied to a final variable that the
        // anonymous callback can capture.
        final String paramUS = us;

        UserType userType = UserType.toUserType(us);
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_BindAccount","Start");

        riverSDKApi.sqSDKBindPlatform(MainActivity.getInstance(),userType,new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> infoMap) {
                if (1 == resultCode) {
                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_BindAccount",paramUS + "_Success");

                    String is_gp_bind = infoMap.get("is_gp_bind");
                    String is_fb_bind = infoMap.get("is_fb_bind");
                    String is_tw_bind = infoMap.get("is_tw_bind");
                    String gp_name = infoMap.get("gp_name");
                    String tw_name = infoMap.get("tw_name");
                    String fb_name = infoMap.get("fb_name");
                    // Pushes the updated binding flags and names to the game in the same message
                    // format used after login.
                    changeAccountPlatformInfo (is_gp_bind, is_fb_bind, is_tw_bind, gp_name, tw_name, fb_name);

                    ToastUtil.toastByData(MainActivity.getInstance(), "Binding Success");
                } else {
                    String msg = infoMap.get("msg");
                    ToastUtil.toastByData(MainActivity.getInstance(), msg);

                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_BindAccount",paramUS + "_Fail");
                }
            }
        });
    }

    //解绑平台
    private void toUnbindPlatform(SdkCommand sdkCmd) {
        String us = "";
        try {
            us = sdkCmd.oData.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Final copy for the callback, needed for the same capture reason as in toBindPlatform.
        final String paramUS = us;

        UserType userType = UserType.toUserType(us);
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_UnbindAccount",us + "_Start");

        riverSDKApi.sqSDKUnbindPlatform(MainActivity.getInstance(),userType,new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> infoMap) {
                if (1 == resultCode) {
                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_UnbindAccount",paramUS + "_Success");

                    String is_gp_bind = infoMap.get("is_gp_bind");
                    String is_fb_bind = infoMap.get("is_fb_bind");
                    String is_tw_bind = infoMap.get("is_tw_bind");
                    String gp_name = infoMap.get("gp_name");
                    String tw_name = infoMap.get("tw_name");
                    String fb_name = infoMap.get("fb_name");
                    String isLogout = infoMap.get("isLogout");
                    changeAccountPlatformInfo (is_gp_bind, is_fb_bind, is_tw_bind, gp_name, tw_name, fb_name);

                    // When the SDK reports isLogout as "1", an auto login runs. A success is then
                    // handled like a fresh login: toLogin() in the game, then loginSuccess and
                    // verification.
                    if("1".equals(isLogout)){
                        riverSDKApi.sqSDKAutoLogin(MainActivity.getInstance(), new SDKCallback() {
                            @Override
                            public void onResult(int resultCode, Map<String, String> infoMap) {
                                if(1 == resultCode){
                                    ConchJNI.RunJS("toLogin()");
                                    loginSuccess(infoMap);
                                }else{
                                    String msg  = infoMap.get("msg");
                                    ToastUtil.toastByData(MainActivity.getInstance(), msg);
                                }
                            }
                        });
                    }
                } else {
                    String msg = infoMap.get("msg");
                    ToastUtil.toastByData(MainActivity.getInstance(), msg);

                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_UnbindAccount",paramUS + "_Fail");
                }
            }
        });
    }

    /**
     * Sends the account binding state to the game as a COMMANDTYPE_ACCOUNT_PLATFORM JSON message,
     * through platformToGame in the game script.
     */
    private void changeAccountPlatformInfo (String is_gp_bind, String is_fb_bind, String is_tw_bind, String gp_name, String tw_name, String fb_name){
        JSONObject objCallBack = new JSONObject();
        try {
            objCallBack.put("CommandType", "COMMANDTYPE_ACCOUNT_PLATFORM");
            objCallBack.put("is_gp_bind", is_gp_bind);
            objCallBack.put("is_fb_bind", is_fb_bind);
            objCallBack.put("is_tw_bind", is_tw_bind);
            objCallBack.put("gp_name", gp_name);
            objCallBack.put("tw_name", tw_name);
            objCallBack.put("fb_name", fb_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null arguments become missing keys, because JSONObject.put with a null value removes the
        // key.
        String param = objCallBack.toString();
        // 转义为JS单引号字符串字面量
        param = param.replace("\\", "\\\\").replace("'", "\\'");
        // The escaping matches platformToGame below, which explains why backslashes are doubled
        // before quotes are escaped.
        ConchJNI.RunJS("platformToGame('"+param+"')");
    }

    /**
     * Reads the order fields sent by the game, records AppsFlyer and Firebase events and starts
     * the in-app purchase. The result only produces an analytics event, plus a log line and a
     * toast on failure.
     */
    private void toPay(SdkCommand sdkCmd) {
        String doid = "";
        String dpt = "";
        String dcn = "";
        String dsid = "";
        String dsname = "";
        String dext = "";
        String drid = "";
        String drname = "";
        String drlevel = "";
        String dmoney = "";
        String dradio = "";
        String productId = "";
        try {
            // Fields are read in this order, and the first missing key throws. That field and
            // every later one stay empty, and the purchase still starts with whatever was read.
            doid = sdkCmd.oData.getString("doid"); //订单id
            dpt = sdkCmd.oData.getString("dpt");
            dcn = sdkCmd.oData.getString("dcn");
            dsid = sdkCmd.oData.getString("dsid"); //游戏服务器ID
            // Keeps the text after the first underscore, so "s_101" becomes "101". With no
            // underscore, indexOf gives -1, the substring starts at 0 and the whole id is kept.
            dsid = dsid.substring(dsid.indexOf("_")+1);
            dsname = sdkCmd.oData.getString("dsname"); //游戏服务器名称
            dext = sdkCmd.oData.getString("dext"); //扩展信息
            drid = sdkCmd.oData.getString("drid"); //角色ID
            drname = sdkCmd.oData.getString("drname"); //角色名称
            drlevel = sdkCmd.oData.getString("drlevel"); //角色等级
            dmoney = sdkCmd.oData.getString("dmoney");
            dradio = sdkCmd.oData.getString("dradio");
            productId = sdkCmd.oData.getString("productId"); //商品Id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // productId is reassigned in the try block, so this unchanged copy is what the failure
        // branch of the callback can capture.
        String proId = productId;

        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The AppsFlyer af_level_achieved event goes out with the fixed value "10001" each time a
        // purchase starts.
        eventValue.put("af_level", "10001");
        AppsFlyerLib.getInstance().trackEvent(MainActivity.getInstance(), "af_level_achieved", eventValue);

        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_Pay",productId);
        riverSDKApi.sqSDKInAppPurchase(MainActivity.getInstance(), drid, drname, drlevel, dsid, productId,
                doid,
                dext,
                new SDKCallback() {
                    @Override
                    public void onResult(int resultCode, Map<String, String> infoMap) {
                        if (1 == resultCode) {
                            // On success the product id is read from the SDK result, not from the
                            // command.
                            String productId = infoMap.get("productId");
                            FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_PayResult",productId + "_Success");
                        } else {
                            String message  = infoMap.get("msg");
                            // The description goes only to the debug log; the user sees the SDK's
                            // own msg in the toast.
                            Log.d("IdleGods", getGPPayMsg(resultCode));

                            ToastUtil.toastByData(MainActivity.getInstance(), message);
                            FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_PayResult",proId + "_Fail");
                        }
                    }
                });
    }

    private void toExit() {
    }

    private void toCreateRole(SdkCommand sdkCmd) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Sends the same AppsFlyer event as toPay but with af_level "10002"; the command data is
        // not read.
        eventValue.put("af_level", "10002");
        AppsFlyerLib.getInstance().trackEvent(MainActivity.getInstance(), "af_level_achieved", eventValue);

        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_CreateRole:","");
    }

    private void toSubmitData(SdkCommand sdkCmd) {
        String dsid = "";
        String dsname = "";
        String drid = "";
        String drname = "";
        String drlevel = "";
        String dmoney = "";
        String dgname = "";
        String dvlevel = "";
        try {
            dsid = sdkCmd.oData.getString("dsid"); //游戏服务器ID
            // Same stripping as in toPay: the part after the first underscore, or the whole id
            // when there is none.
            dsid = dsid.substring(dsid.indexOf("_")+1);
            dsname = sdkCmd.oData.getString("dsname"); //游戏服务器名称
            drid = sdkCmd.oData.getString("drid"); //角色ID
            drname = sdkCmd.oData.getString("drname"); //角色名称
            drlevel = sdkCmd.oData.getString("drlevel"); //角色等级
            dmoney = sdkCmd.oData.getString("dmoney");
            dgname = sdkCmd.oData.getString("dgname");
            dvlevel = sdkCmd.oData.getString("dvlevel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reports the stripped server id with the role id and name to the SDK.
        riverSDKApi.sqSDKReportServerCode(MainActivity.getInstance(),dsid,drid,drname);
    }

    private void toUpgradeData(SdkCommand sdkCmd) {
        String dsid = "";
        String dsname = "";
        String drid = "";
        String drname = "";
        String drlevel = "";
        String dmoney = "";
        String dgname = "";
        String dvlevel = "";
        String dctime = "";
        String dltime = "";
        try {
            dsid = sdkCmd.oData.getString("dsid"); //游戏服务器ID
            dsid = dsid.substring(dsid.indexOf("_")+1);
            dsname = sdkCmd.oData.getString("dsname"); //游戏服务器名称
            drid = sdkCmd.oData.getString("drid"); //角色ID
            drname = sdkCmd.oData.getString("drname"); //角色名称
            drlevel = sdkCmd.oData.getString("drlevel"); //角色等级
            dmoney = sdkCmd.oData.getString("dmoney");
            dgname = sdkCmd.oData.getString("dgname");
            dvlevel = sdkCmd.oData.getString("dvlevel");
            dctime = sdkCmd.oData.getString("dctime");
            dltime = sdkCmd.oData.getString("dltime");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Here af_level carries the role level string from the command. It is empty if reading
        // stopped before drlevel.
        eventValue.put("af_level", drlevel);
        AppsFlyerLib.getInstance().trackEvent(MainActivity.getInstance(), "af_level_achieved", eventValue);

        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_RoleLvUp:",drlevel);
    }

    private void toSubmitStatisticInfo() {

    }

    private void toReqAppInfo() {

    }

    private void toShare(SdkCommand sdkCmd) {
        String dsid = "" ;   //游戏服务器ID
        String drid ="" ;   //角色ID
        String drname ="" ;   //角色名称
        try {
            dsid = sdkCmd.oData.getString("dsid");
            // Same underscore stripping as in toPay.
            dsid = dsid.substring(dsid.indexOf("_")+1);
            drid = sdkCmd.oData.getString("drid");
            drname = sdkCmd.oData.getString("drname");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Share uses a fixed achievement id and image path rather than values from the command.
        String achievementid = "1";
        String path = "1.jpg";
        riverSDKApi.sqSDKFacebookShare(MainActivity.getInstance(),achievementid,dsid,drid,drname, path,
                new SDKCallback(){
                    @Override
                    public void onResult(int stateCode, Map<String, String> infoMap) {
                        if(1 == stateCode)
                        {
                            ToastUtil.toastByData(MainActivity.getInstance(), "Sharing Success");
                        } else {
                            //statusCode: -1 cancel  0 error  1 success
                            ToastUtil.toastByData(MainActivity.getInstance(), "Sharing Failed");
                        }

                        // The SDK message is logged for every outcome, after the toast.
                        String msg = infoMap.get("msg");

                        Log.e("IdleGods", "sqSDKFacebookShare onResult statusCode="  + stateCode + " msg=" + msg);
                    }
                });
    }

    private void toFAQ() {
        // Shows the SDK FAQ view; its callbacks only log when the view appears and when it closes.
        riverSDKApi.sqSDKPresentFAQView(MainActivity.getInstance(), new ShowViewCallback() {
            @Override
            public void onViewShow() {
                Log.i("IdleGods","faq: onViewShow");
            }

            @Override
            public void onViewDismiss() {
                Log.i("IdleGods","faq: onViewDismiss");
            }
        });

    }

    private void showPersonal() {

    }

    @Override
    public void onStart() {
        // Lifecycle calls forward to the SDK; like every other SDK use, they need init to have set
        // riverSDKApi.
        riverSDKApi.onStart(MainActivity.getInstance());
    }

    @Override
    public void onRestart() {
        riverSDKApi.onRestart(MainActivity.getInstance());
    }

    @Override
    public void onResume() {
        riverSDKApi.onResume(MainActivity.getInstance());
    }

    @Override
    public void onPause() {
        riverSDKApi.onPause(MainActivity.getInstance());

    }

    @Override
    public void onStop() {
        riverSDKApi.onStop(MainActivity.getInstance());
    }

    @Override
    public void onDestroy() {
        riverSDKApi.onDestroy(MainActivity.getInstance());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results through to the SDK unchanged.
        riverSDKApi.onActivityResult(MainActivity.getInstance(),requestCode,resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is counted; other keys return without changing the count.
        if(keyCode != KeyEvent.KEYCODE_BACK)
        {
            return;
        }

        nBackBtnClickCnt++;
        // The second back press since the last finish closes the activity, however far apart the
        // two presses are, and the count restarts at 0.
        if(nBackBtnClickCnt >= 2)
        {
            MainActivity.getInstance().finish();
            nBackBtnClickCnt=0;
        }
    }

    public void pressBackBtn() {
        // Terminates the process with status 0.
        System.exit(0);
    }
    /**
     * Sends uid, timestamp and sign to the verify URL from GameConfig. Nothing is sent while
     * MainActivity.bVerify is set; the flag is set before sending and cleared in both listeners. A
     * success passes the body to pushVerifyData, and a failure goes to reverifyLogin.
     */
    private void verifyLogin(String uid, String timestamp, String sign, String gid, String pid) {
        if(MainActivity.getInstance().bVerify)
        {
            Toast.makeText(MainActivity.getInstance(), "Please wait while the account information is verified.", Toast.LENGTH_LONG).show();
            return;
        }

        if(REQUEST_QUEUE == null)
        {
            REQUEST_QUEUE = Volley.newRequestQueue(MainActivity.getInstance());
        }

        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_VerLogin","Start");

        // The gid and pid arguments overwrite the values from init. Both callers in this class
        // pass empty strings, so the pid later sent by pushGameAccountData is empty.
        this.gid = gid;
        this.pid = pid;
        this.token = sign;

        // Only sign is URL-encoded before it joins the query. For example, uid 42, timestamp 123
        // and sign a+b give ?uid=42&timeStamp=123&sign=a%2Bb.
        String url = GameConfig.getInstance().sVerifyUrl + "?uid=" + uid + "&timeStamp=" + timestamp + "&sign=" + URLEncoder.encode(sign);
        Log.e("IdleGods", "请求地址 = [" + GameConfig.getInstance().sVerifyUrl + "]");
        // Set before the request is queued, so a second verifyLogin or requestSdkLogin during the
        // request backs off.
        MainActivity.getInstance().bVerify = true;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("IdleGods", "验证成功");
                // The flag is cleared before pushVerifyData, so a reverifyLogin started from
                // inside it can send the next request.
                MainActivity.getInstance().bVerify = false;
                pushVerifyData(response);

                FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_VerLogin","Success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.getInstance(), "verification failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
                Log.e("IdleGods", "验证失败: " + error.getMessage());
                // Cleared before reverifyLogin, so its verifyLogin call is not stopped by the
                // pending-request check.
                MainActivity.getInstance().bVerify = false;

                //验证服返回错误后，重新验证
                reverifyLogin();

                FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_VerLogin","Fail");
            }
        });

        REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Repeats verification with the credentials saved by loginSuccess. It stops if maintenance was
     * reported, or once nVerifyCnt passes nVerifyCntMax; with the limit at 3, the fourth call
     * shows the restart toast and sends nothing.
     */
    private void reverifyLogin () {
        if(bServerMaintaining)
        {
            Toast.makeText(MainActivity.getInstance(), "The server has been maintained", Toast.LENGTH_LONG).show();
            Log.e("IdleGods", "服务器维护中");
            return;
        }

        nVerifyCnt++;
        if (nVerifyCnt > nVerifyCntMax) {
            Toast.makeText(MainActivity.getInstance(), "Verification failed multiple times, please restart the game", Toast.LENGTH_LONG).show();
            Log.e("IdleGods", "验证多次失败，不再验证,请重启游戏");
            return;
        }

        verifyLogin(tmpUid, tmpTimestamp, tmpSign, "", "");
    }

    /**
     * Parses the verify response and branches on its code string. "-1" marks maintenance and sends
     * cleared data with maintain set; "0" stores the server info and sends it to the game; any
     * other code retries.
     */
    private void pushVerifyData(String response) {
        JSONObject jsonObject = null;
        String code = "";

        try {
            jsonObject = new JSONObject(response);
            if (jsonObject == null)
                return;

            try {
                // If code is missing, the exception is only logged and code stays empty. The
                // response then counts as an unknown code, which triggers a retry.
                code = jsonObject.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            // A body that is not JSON shows a toast; it neither retries nor sends data to the
            // game.
            Toast.makeText(MainActivity.getInstance(), "SDK verification Json failed", Toast.LENGTH_LONG).show();
            return;
        }


        if(code.equals("-1")) {
            // Once set, later requestSdkLogin and reverifyLogin calls only show a toast.
            bServerMaintaining = true;
            // The server fields are cleared before pushing, so the game gets empty account fields
            // together with maintain "-1".
            resetData();
            pushGameAccountData();
            Toast.makeText(MainActivity.getInstance(), "The server has been maintained", Toast.LENGTH_LONG).show();
        }
        else if (code.equals("0"))
        {
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                String url = data.getString("gatewayUrl");
                timestamp = data.getString("timestamp");
                sign = data.getString("sign");
                uid = data.getString("uid");
                lastServer = data.getString("lastServer");
                ip = url.substring(0, url.indexOf(":"));
                port = url.substring(url.indexOf(":")+1);
                announcementTitle = data.getString("announcementTitle");
                announcementContent = data.getString("announcementContent");
                announcementDate = data.getString("announcementDate");
                // Without a serverId key, the id is the text before the first underscore of
                // lastServer, so "7_main" gives "7".
                if (data.has("serverId")) {
                    serverId = data.getString("serverId");
                }
                else {
                    serverId = lastServer.substring(0, lastServer.indexOf("_"));
                }
                serverName = data.getString("serverName");
            } catch(JSONException e){
                // A missing key ends parsing early. Fields read before it keep their new values
                // and later ones keep their old values; nothing is sent to the game and the retry
                // count is not reset.
                e.printStackTrace();
                Toast.makeText(MainActivity.getInstance(), "JSON_BODY parsing failed during account information verification.", Toast.LENGTH_LONG).show();
                return;
            }
            // A verified account sets the retry count back to 0.
            nVerifyCnt = 0;

            // Sends the new data to the game. Because uid is now set, later requestSdkLogin calls
            // resend this cached data.
            pushGameAccountData();
        }
        else
        {
            // Retries before the toast, up to the limit in reverifyLogin.
            reverifyLogin();

            Toast.makeText(MainActivity.getInstance(), "An unknown error occurred in account verification:" + code, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the COMMANDTYPE_LOGIN message and hands it to platformToGame. It holds the stored
     * server fields, pid, the Firebase instance id, the report root from GameConfig and the
     * maintenance flag.
     */
    private void pushGameAccountData() {
        JSONObject objCallBack = new JSONObject();
        try {
            objCallBack.put("CommandType","COMMANDTYPE_LOGIN");
            objCallBack.put("timestamp", timestamp);
            objCallBack.put("sign", sign);
            objCallBack.put("uid", uid);
            objCallBack.put("lastServer", lastServer);
            objCallBack.put("ip", ip);
            objCallBack.put("port", port);
            objCallBack.put("pid", pid);
            objCallBack.put("deviceType", "ANDROID");
            objCallBack.put("uuid", FirebaseInstanceId.getInstance().getId());
            objCallBack.put("announcementTitle", announcementTitle);
            objCallBack.put("announcementContent", announcementContent);
            objCallBack.put("announcementDate", announcementDate);
            objCallBack.put("reportRoot", GameConfig.getInstance().sReportRoot);
            objCallBack.put("serverId", serverId);
            objCallBack.put("serverName", serverName);
            // maintain is "-1" while the server is marked as under maintenance and empty
            // otherwise.
            if (bServerMaintaining)
                objCallBack.put("maintain", "-1");
            else
                objCallBack.put("maintain", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = objCallBack.toString();

        platformToGame(param);
    }

    /**
     * Calls the game script's platformToGame with the JSON text inside a single-quoted JS literal.
     * Backslashes are doubled before quotes are escaped; in the reverse order, the backslash just
     * added before each quote would be doubled too. For example, {"t":"it's"} becomes
     * {"t":"it\'s"}, which JS reads back as the original text.
     */
    private void platformToGame(String param) {
        // 转义为JS单引号字符串字面量
        param = param.replace("\\", "\\\\").replace("'", "\\'");
        ConchJNI.RunJS("platformToGame('"+param+"')");
    }

    /**
     * Forwards a named custom event to Firebase. A missing name leaves both name and param empty;
     * a missing param leaves only param empty.
     */
    private void logEvent(SdkCommand sdkCmd){
        String name = "";
        String param = "";
        try {
            name = sdkCmd.oData.getString("name");
            param = sdkCmd.oData.getString("param");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FirebaseAnalyticsManager.getInstance().logEvent(name,param);
    }

    /**
     * Sets every server info field to the empty string; pid, gid and the tmp credentials are left
     * untouched.
     */
    private void resetData() {
        timestamp = "";
        sign = "";
        uid = "";
        lastServer = "";
        ip = "";
        port = "";
        announcementTitle = "";
        announcementContent = "";
        announcementDate = "";
        serverId = "";
        serverName = "";
    }
}
