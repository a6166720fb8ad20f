/*
 * Builds the maps that 37games web pages are opened from. Each public getter starts from
 * getCommonMap with its own path. The recharge and select-payment getters also add the login
 * token. Game values come from the SDK config map, device values from SDKInformation, and account
 * and role values from UserInformation, all read again on each call. Values pass through put, so
 * an empty value is stored as an empty string rather than being left out.
 */
package com.lanrato.riversdk.games37.utils;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.model.WebViewUrlParamsKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the address and query parameters of the 37games web pages (FAQ, recharge, select
 * payment, BBS). Each map is new and mutable: "url" holds the page address, every other entry
 * becomes a query parameter (Games37WebViewUtils.getUrl).
 */
public class Games37WebParamsWrapper {

    public static final String TAG = "Games37WebParamsWrapper";

    public static final String PATH_FAQ = "web/faq";
    public static final String PATH_RECHARGE = "web/recharge";
    public static final String PATH_SELECT_RECHARGE = "web/select_recharge";
    public static final String PATH_BBS = "web/bbs";

    public static Map<String, Object> getFAQMap(Activity activity) {
        return getCommonMap(activity, PATH_FAQ);
    }

    public static Map<String, Object> getRechargeMap(Activity activity) {
        Map<String, Object> params = getCommonMap(activity, PATH_RECHARGE);
        // The FAQ and BBS maps carry no login token; only the two payment pages get one.
        put(params, WebViewUrlParamsKey.LOGINTOKEN, UserInformation.getInstance().getLoginToken());
        return params;
    }

    public static Map<String, Object> getSelectChargeMap(Activity activity) {
        Map<String, Object> params = getCommonMap(activity, PATH_SELECT_RECHARGE);
        put(params, WebViewUrlParamsKey.LOGINTOKEN, UserInformation.getInstance().getLoginToken());
        return params;
    }

    public static Map<String, Object> getBBSMap(Activity activity) {
        return getCommonMap(activity, PATH_BBS);
    }

    /**
     * The page address plus the game, device, account and role parameters every page reads.
     */
    private static Map<String, Object> getCommonMap(Activity activity, String path) {
        Map<String, Object> params = new HashMap<>();
        // The address is SDK_HOST with the path appended as it is and no separator added. For
        // example, the FAQ page is SDK_HOST + "web/faq". It is the only entry stored directly
        // rather than through put.
        params.put(WebViewUrlParamsKey.URL, SDKConfig.SDK_HOST + path);

        SDKInformation sdkInformation = SDKInformation.getInstance();
        DataMap config = sdkInformation.getSdkConfigMap();
        // These game values are read by key from the SDK config map, not from the SDKConfig
        // constants that BusinessCallUtil uses.
        put(params, WebViewUrlParamsKey.GAMEID, config.getStringData("PRODUCTID"));
        put(params, WebViewUrlParamsKey.GAMECODE, config.getStringData("GAMECODE"));
        put(params, WebViewUrlParamsKey.PLAT, config.getStringData("PTCODE"));
        put(params, WebViewUrlParamsKey.DEVICE, sdkInformation.getDeviceId());
        put(params, WebViewUrlParamsKey.ORIGIN, sdkInformation.getDeviceType());
        // A null activity gives an empty package name instead of throwing.
        put(params, WebViewUrlParamsKey.PACKAGENAME, activity == null ? "" : activity.getPackageName());

        UserInformation userInformation = UserInformation.getInstance();
        put(params, WebViewUrlParamsKey.USERID, userInformation.getUserId());
        put(params, WebViewUrlParamsKey.LOGINACCOUNT, userInformation.getLoginAccount());
        put(params, WebViewUrlParamsKey.SERVERID, userInformation.getServerId());
        put(params, WebViewUrlParamsKey.ROLEID, userInformation.getRoleId());
        put(params, WebViewUrlParamsKey.ROLENAME, userInformation.getRoleName());
        put(params, WebViewUrlParamsKey.ROLELEVEL, userInformation.getRoleLevel());
        put(params, WebViewUrlParamsKey.LANGUAGE, userInformation.getAppLanguage());
        // The time is taken when the map is built, so each newly built map carries the time of
        // that build.
        put(params, WebViewUrlParamsKey.TIMESTAMP, CommonUtils.getSystemTimeMillis());
        return params;
    }

    private static void put(Map<String, Object> params, String key, String value) {
        // Values that isEmpty rejects are kept under their key as "" rather than dropped, so every
        // parameter name in getCommonMap is always present in the map.
        params.put(key, StringVerifyUtil.isEmpty(value) ? "" : value);
    }
}
