package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * Base of the objects a web page reaches through addJavascriptInterface. WebViewActivity
 * creates the subclass named in its intent by reflection and gives it the page's activity and
 * web view.
 */
public class SDKJSMethod {

    private Activity mActivity;

    private SDKWebView mWebView;

    /**
     * WebViewActivity creates subclasses by reflection, so each subclass needs a public
     * no-argument constructor. The setters run after construction.
     */
    public SDKJSMethod() {
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setWebView(SDKWebView webView) {
        this.mWebView = webView;
    }

    /**
     * Null until setActivity has been called.
     */
    protected Activity getActivity() {
        return mActivity;
    }
}
