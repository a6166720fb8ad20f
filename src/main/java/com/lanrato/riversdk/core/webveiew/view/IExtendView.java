package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * A view laid over WebViewActivity's web view (e.g. a tool bar). WebViewActivity creates it by
 * reflection with (Activity, SDKWebView), forwards its lifecycle to it, and shows or hides it as
 * the page scrolls.
 */
public abstract class IExtendView extends LinearLayout {

    protected Activity mActivity;

    protected SDKWebView mWebView;

    /**
     * WebViewActivity creates subclasses by reflection with exactly (Activity, SDKWebView), so
     * subclasses must keep a public constructor with these parameter types.
     */
    public IExtendView(Activity activity, SDKWebView webView) {
        super(activity);
        this.mActivity = activity;
        this.mWebView = webView;
    }

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        setVisibility(View.GONE);
    }
}
