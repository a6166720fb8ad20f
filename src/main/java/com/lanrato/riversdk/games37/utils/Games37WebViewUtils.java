/*
 * Builds URLs for the SDK's web pages and opens them in WebView activities. getParams picks a
 * parameter map for a WebType. getUrl turns that map into a URL by taking its "url" entry as the
 * base. The openWebView and openSelectPaymentWebView overloads start WebViewActivity or
 * ThirdPayWebiewActivity with that URL plus a fixed set of class-path extras.
 * wrapperSessionRequestURL nests the same target URL inside a session-login URL whose token is an
 * MD5 hash.
 */
package com.lanrato.riversdk.games37.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.webview.ThirdPayWebiewActivity;

import java.util.HashMap;
import java.util.Map;

public class Games37WebViewUtils extends WebViewUtil {
	public static final String TAG = Games37WebViewUtils.class.getSimpleName();

	/**
	 * 打开WebView
	 *
	 * @param webType WebView 类型
	 * @param bundle  参数
	 */
	public static void openWebView(Activity activity, WebType webType, Bundle bundle) {
		// An empty URL from getUrl (a WebType with no case, or an empty map) makes openWebView log
		// and do nothing.
		String url = getUrl(activity, webType, bundle);
		openWebView(activity, url);
	}

	public static void openSelectPaymentWebView(Activity context, WebType webType, PurchaseInfo purchaseInfo, Bundle bundle) {
		String url = getUrl(context, webType, bundle);
		// Delegates to the three-argument overload, which carries purchaseInfo to
		// ThirdPayWebiewActivity.
		openSelectPaymentWebView(context, purchaseInfo, url);
	}

	public static void openSelectPaymentWebView(Activity activity, PurchaseInfo purchaseInfo, String url) {
		if (StringVerifyUtil.isEmpty(url)) {
			LogHelper.i(TAG, "openWebView the url is empty!");
		} else {
			Intent intent = new Intent(activity, ThirdPayWebiewActivity.class);
			// These are the same extras that openWebView sets, so both pages get the same bridge
			// object name, presenter and toolbar class paths; only the target activity and the
			// purchase extra differ.
			intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.games37.model.Games37JSMethod");
			intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
			intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.games37.presenter.WebViewActivityPresenter");
			intent.putExtra("EXTEND_VIEW_PATH", "com.lanrato.riversdk.games37.webview.Games37WebviewToolBar");
			// ThirdPayWebiewActivity.onCreate reads this back with getSerializableExtra under the
			// same key.
			intent.putExtra(ThirdPayWebiewActivity.PURCHASE_INFO, purchaseInfo);
			intent.putExtra("URL", url);
			activity.startActivity(intent);
		}
	}

	/**
	 * 打开WebView
	 *
	 */
	public static void openWebView(Activity activity, String url) {
		if (StringVerifyUtil.isEmpty(url)) {
			LogHelper.i(TAG, "openWebView the url is empty!");
		} else {
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.games37.model.Games37JSMethod");
			intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
			intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.games37.presenter.WebViewActivityPresenter");
			intent.putExtra("EXTEND_VIEW_PATH", "com.lanrato.riversdk.games37.webview.Games37WebviewToolBar");
			intent.putExtra("URL", url);
			activity.startActivity(intent);
		}
	}

	/**
	 * 获取WebView对应的URL参数
	 *
	 * @param webType WebView 类型
	 * @param bundle  参数
	 * @return URL 对应的参数
	 */
	public static Map<String, Object> getParams(Activity activity, WebType webType, Bundle bundle) {
		// Stays null for any WebType other than the four cases below, and getUrl turns a null map
		// into an empty URL.
		Map<String, Object> params = null;
		switch (webType) {
			case FAQ:
				params = Games37WebParamsWrapper.getFAQMap(activity);
				break;
			case RECHARGE:
				params = Games37WebParamsWrapper.getRechargeMap(activity);
				break;
			case SELECT_RECHARGE:
				params = Games37WebParamsWrapper.getSelectChargeMap(activity);
				break;
			case BBS:
				params = Games37WebParamsWrapper.getBBSMap(activity);
				break;
			default:
				break;
		}
		return params;
	}

	/**
	 * 根据WebView 类型及需要的参数获取对应的URL
	 *
	 * @param context    Context
	 * @param webType    WebView 类型
	 * @param bundle     参数
	 */
	public static String getUrl(Activity context, WebType webType, Bundle bundle) {
		String url = "";
		Map<String, Object> params = getParams(context, webType, bundle);
		// A null or empty map yields the empty string, which both open methods treat as nothing to
		// open.
		if (params != null && !params.isEmpty()) {
			// The "url" entry is removed so that it serves as the base address and is not passed
			// again among the parameters handed to parseMap2URL.
			Object objUrl = params.remove("url");
			String baseUrl = objUrl.toString();
			url = parseMap2URL(baseUrl, params);
		}
		return url;
	}

	public static String wrapperSessionRequestURL(Activity context, WebType webType, Bundle bundle) {
		String forwordURL = getUrl(context, webType, bundle);
		String loginAccount = UserInformation.getInstance().getLoginAccount();
		String timestamp = CommonUtils.getSystemTimeMillis();
		String passportKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");

		String language = UserInformation.getInstance().getAppLanguage();

		String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
		String serverId = UserInformation.getInstance().getServerId();

		// The token is the MD5 of account, timestamp and the configured PASSPORTKEY joined in that
		// order; for example, account "a", timestamp "100" and key "k" hash the string "a100k".
		// The same timestamp is sent below as timeStamp.
		String token = MD5Util.getMd5(loginAccount + timestamp + passportKey);
		HashMap<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("loginName", loginAccount);
		paramsMap.put("loginAccount", loginAccount);
		paramsMap.put("token", token);
		paramsMap.put("timeStamp", timestamp);

		HashMap<String, Object> forwardParams = new HashMap<>();
		forwardParams.put("origin", "android");
		forwardParams.put("loginAccount", loginAccount);
		forwardParams.put("language", language);
		forwardParams.put("apiLevel", Build.VERSION.SDK_INT);
		forwardParams.put("gameId", gameId);
		forwardParams.put("serverId", serverId);
		// Client details are added to the target page URL first, and the resulting string becomes
		// the single forward parameter of the session URL built below.
		String forward = parseMap2URL(forwordURL, forwardParams);
		paramsMap.put("forward", forward);
		String sessionRedirectUrl = "https://passport.example/login/dirLogin";
		// The returned URL is the login address carrying loginName, loginAccount, token, timeStamp
		// and forward; the target page appears only inside forward.
		sessionRedirectUrl = parseMap2URL(sessionRedirectUrl, paramsMap);
		return sessionRedirectUrl;
	}
}
