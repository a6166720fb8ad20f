/*
 * Base class for SDK workers. Every hook is an empty default, so SdkBridge can forward lifecycle
 * events, back-key presses and parsed commands to any worker, and a subclass overrides only what
 * it handles. The string constants name command types, share targets and login platforms, and each
 * value equals its constant's name.
 */
package com.alveLor.IdleGods;

import android.content.Intent;
import android.view.KeyEvent;

public class SdkWorker {
    public static final String COMMANDTYPE_REQUEST_SDK_LOGIN = "COMMANDTYPE_REQUEST_SDK_LOGIN";//客户端主动登录
    public static final String COMMANDTYPE_LOGIN = "COMMANDTYPE_LOGIN";     //需要在SDK登录
    public static final String COMMANDTYPE_LOGOUT = "COMMANDTYPE_LOGOUT";   //登出
    public static final String COMMANDTYPE_CREATE = "COMMANDTYPE_CREATE";   // 创建角色
    public static final String COMMANDTYPE_SUBINFON = "COMMANDTYPE_SUBINFON";   // 选角 \ 升级
    public static final String COMMANDTYPE_UPGRADE = "COMMANDTYPE_UPGRADE";     // 角色升级
    public static final String COMMANDTYPE_PAY = "COMMANDTYPE_PAY";     //调取支付
    public static final String COMMANDTYPE_SHARE = "COMMANDTYPE_SHARE";   //确认分享
    public static final String COMMANDTYPE_ACCOUNT_PLATFORM = "COMMANDTYPE_ACCOUNT_PLATFORM";   //切换平台登录
    public static final String COMMANDTYPE_FAQ = "COMMANDTYPE_FAQ";   //FAQ
    public static final String COMMANDTYPE_LOGEVENT = "COMMANDTYPE_LOGEVENT"; //发送Log
    public static final String COMMANDTYPE_BIND_ACCOUNT="COMMANDTYPE_BIND_ACCOUNT";//绑定第三方账号
    public static final String COMMANDTYPE_UNBIND_ACCOUNT="COMMANDTYPE_UNBIND_ACCOUNT";//解绑第三方账号（取消绑定）

    public static final String SHARE_TYPE_WECHAT = "SHARE_TYPE_WECHAT";  //分享:微信

    public static final String GOOGLE_TYPE = "GOOGLE_TYPE"; //google登录
    public static final String FACEBOOK_TYPE = "FACEBOOK_TYPE";//facebook登录
    public static final String TWITTER_TYPE = "TWITTER_TYPE";//twitter登录
    public static final String HUAWEI_TYPE = "HUAWEI_TYPE";//huawei登录

    /**
     * SdkBridge.sdkInit calls this from every MainActivity.onCreate, so an override may run more
     * than once per process.
     */
    public void init(){

    }

    /**
     * The default ignores every command, so a worker that does not override it silently drops all
     * doSomething requests routed to it.
     */
    public void doCommand(SdkCommand cmd) {}

    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onNewIntent(Intent intent) {}
    public void onKeyDown(int keyCode, KeyEvent event) {}
    public void onStop(){}
    public void onRestart(){}
}
