/*
 * Helpers for web content: building a query string from a map, opening a URL in the system browser
 * or in WebViewActivity, and reporting the platform level as a flag string. All members are
 * static, and the abstract class is never instantiated here.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import java.net.URLEncoder;
import java.util.Map;

/**
 * WebView工具类
 */
public abstract class WebViewUtil {

    public static final String TAG = WebViewUtil.class.getSimpleName();

    /**
     * 联系客服
     */
    public static final String CONTACT = "contact";

    /**
     * FAQ
     */
    public static final String FAQ = "FAQ";

    /**
     * 联系客服结果
     */
    public static final String RESULTS = "results";

    /**
     * 联系客服提交结果
     */
    public static final String SUBMIT = "submit";

    public enum WebType {
        CUSTOM, FAQ, RECHARGE, SELECT_RECHARGE, ACCOUNT, UPDATE, AUTOCHAT, FIND_PWD, CHATVIP, ANNOUNCEMENT , USERCENTER_BIND,FLOATVIEW_MENU,SERVICE,PRIVACY,BBS
    }

    /**
     * 将Map转为URL
     *
     * @param url    原始的url
     * @param params 参数对map
     * @return URL
     */
    public static String parseMap2URL(String url, Map<String, Object> params) {
        // An empty url yields "" even when params are present; a non-empty url with null or empty
        // params is returned unchanged.
        if (StringVerifyUtil.isEmpty(url)) {
            url = "";
        } else if (params != null && !params.isEmpty()) {
            StringBuffer urlBuffer = new StringBuffer();
            urlBuffer.append(url);

            if (!url.contains("?")) {
                urlBuffer.append("?");
            } else {
                urlBuffer.append("&");
            }

            for (Map.Entry<String, Object> keyValue : params.entrySet()) {
                try {
                    // Keys are appended as given; only values are URL-encoded as UTF-8.
                    urlBuffer.append(keyValue.getKey()).append("=");
                    // 为空特殊处理一下
                    Object value = keyValue.getValue();
                    // A null value yields an empty value, e.g. {x: null} gives "x=", while the
                    // value "1 2" is encoded as "1+2".
                    urlBuffer.append(value == null ? "" : URLEncoder.encode(keyValue.getValue().toString(), "UTF-8")).append("&");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            urlBuffer.deleteCharAt(urlBuffer.length() - 1);
            url = urlBuffer.toString();
        }
        return url;
    }

    /**
     * 打开系统默认浏览器
     *
     * @param url 浏览器url
     */
    public static void openBrowser(Activity act, String url) {
        LogHelper.i(TAG, "openBrowser url = " + url);
        // Does nothing for an empty url or a null activity; an ACTION_VIEW intent lets the system
        // pick the handling app.
        if (StringVerifyUtil.isNotEmpty(url) && act != null) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            act.startActivity(intent);
        }
    }

    /**
     * 打开WebView
     */
    public static void openWebView(Activity act, String url) {
        LogHelper.i(TAG, "openWebView url = " + url);
        if (StringVerifyUtil.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
        } else {
            Intent intent = new Intent(act, WebViewActivity.class);
            // Empty bridge extras make WebViewActivity skip JavaScript injection, and with no
            // WEBVIEW_PATH extra it uses a plain SDKWebView.
            intent.putExtra(WebViewActivity.JS_METHOD_CLASS_PATH, "");
            intent.putExtra(WebViewActivity.INJECT_OBJECT_NAME, "");
            intent.putExtra(WebViewActivity.URL, url);
            act.startActivity(intent);
        }
    }

    /**
     * 判断系统版本是否为Android 5.0及以上
     *
     * @return 是返回"1", 否则返回"0"
     */
    public static String getPhoneVersion() {
        String version = "1";
        int sdk = Build.VERSION.SDK_INT;
        // LOLLIPOP is API level 21, so level 21 and above report "1".
        if (sdk < Build.VERSION_CODES.LOLLIPOP) {
            version = "0";
        }
        return version;
    }
}
