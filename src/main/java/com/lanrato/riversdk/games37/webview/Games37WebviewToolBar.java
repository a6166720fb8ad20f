/*
 * Builds a horizontal bar from the d1_webview_toolbar layout, pinned to the top of a FrameLayout
 * parent, and routes taps on its two buttons either to the web view inherited from IExtendView or
 * to the hosting activity. A Back tap steps back in the web view's history while there is history
 * to go back to. Any other tap finishes the activity, including a Back tap with no history left or
 * with no web view. The lifecycle callbacks only log.
 */
package com.lanrato.riversdk.games37.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

/**
 * Tool bar over the top of the 37games web pages: "Back" goes back in the page history (or
 * closes the page at its start), "Close" closes the page. WebViewActivity shows it when the page
 * scrolls toward its top and hides it when the page scrolls down.
 */
public class Games37WebviewToolBar extends IExtendView implements View.OnClickListener {

    public static final String TAG = "Games37WebviewToolBar";

    private View mBackButton;
    private View mCloseButton;

    public Games37WebviewToolBar(Activity activity, SDKWebView webView) {
        super(activity, webView);
        setOrientation(LinearLayout.HORIZONTAL);
        // FrameLayout params with Gravity.TOP keep the bar at the top edge when the parent is a
        // FrameLayout; WRAP_CONTENT lets the layout's own height decide the bar's thickness.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Because this view is passed as the root, the inflated layout is attached as its
        // children, so findViewById below can find the buttons.
        inflate(activity, ResourceUtils.getLayoutId(activity, "d1_webview_toolbar"), this);
        mBackButton = findViewById(ResourceUtils.getResourceId(activity, "webview_btn_back"));
        mCloseButton = findViewById(ResourceUtils.getResourceId(activity, "webview_btn_close"));
        // A layout without one of the ids leaves that button null, so it gets no listener.
        if (mBackButton != null) {
            mBackButton.setOnClickListener(this);
        }
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only Back with a web view that can go back returns early; everything else falls through
        // to closing the page.
        if (v == mBackButton && mWebView != null && mWebView.canGoBack()) {
            LogHelper.i(TAG, "back in the page");
            mWebView.goBack();
            return;
        }
        LogHelper.i(TAG, "close the page");
        // Finishing is skipped when isValidActivity rejects the activity.
        if (CommonUtils.isValidActivity(mActivity)) {
            mActivity.finish();
        }
    }

    @Override
    public void onCreate(Activity activity) {
        LogHelper.d(TAG, "onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart");
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.d(TAG, "onResume");
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause");
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop");
    }

    @Override
    public void onRestart(Activity activity) {
        LogHelper.d(TAG, "onRestart");
    }

    @Override
    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
    }
}
