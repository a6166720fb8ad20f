package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

/**
 * The SDK's web view: JavaScript on, http(s) navigation kept inside the view, page progress on
 * the given ProgressBar, scroll direction reported to a callback (to show or hide a tool bar),
 * and file choosing for upload forms through the hosting activity.
 */
public class SDKWebView extends WebView {

    public static final String TAG = "SDKWebView";

    /**
     * Request code of the file chooser intent. onActivityResult ignores any other code, so this
     * must differ from the hosting activity's own request codes.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 0x5D1;

    /**
     * Scroll direction of the page. The names are part of the API used by WebViewActivity.
     */
    public interface WebviewScroolCallback {
        /**
         * The page is scrolled back toward its top.
         */
        void onScrollDown();

        /**
         * The page is scrolled further down into its content.
         */
        void onScrollUp();
    }

    protected Activity mActivity;
    protected ProgressBar mProgressBar;
    protected IExtendView mExtendView;
    /**
     * The page's pending file-chooser callback. Each one must get exactly one onReceiveValue call,
     * so it is answered and cleared in onActivityResult, when a new chooser opens, and in
     * onDestroy.
     */
    private WebviewScroolCallback mScrollCallback;
    private ValueCallback<Uri[]> mFilePathCallback;

    public SDKWebView(Activity activity, ProgressBar progressBar) {
        super(activity);
        mActivity = activity;
        mProgressBar = progressBar;
        initSettings();
        setWebViewClient(new SDKWebViewClient());
        setWebChromeClient(new SDKWebChromeClient());
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    public void setWebviewScroolCallback(WebviewScroolCallback callback) {
        mScrollCallback = callback;
    }

    public void setExtendView(IExtendView extendView) {
        mExtendView = extendView;
    }

    /**
     * Loads the page into this view.
     */
    public void load(String url) {
        LogHelper.i(TAG, "load url = " + url);
        loadUrl(url);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A purely horizontal scroll leaves t unchanged and reports nothing.
        if (mScrollCallback == null || t == oldt) {
            return;
        }
        // A smaller top offset means the page moved back toward its top. That is reported as
        // onScrollDown, as the interface defines it.
        if (t < oldt) {
            mScrollCallback.onScrollDown();
        } else {
            mScrollCallback.onScrollUp();
        }
    }

    /**
     * Stops the page and drops what the view holds; the owner then calls destroy().
     */
    public void onDestroy() {
        LogHelper.i(TAG, "onDestroy");
        stopLoading();
        if (mFilePathCallback != null) {
            // Answering null ends the page's pending file input with no file, so it is not left
            // waiting on a destroyed view.
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        mScrollCallback = null;
        mExtendView = null;
        // Taken out of its parent here; the owner calls destroy() afterwards.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Hands the picked files of a file chooser back to the page.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || mFilePathCallback == null) {
            return;
        }
        // parseResult gives null on cancel or missing data, and the page then gets null, meaning
        // no file was chosen.
        Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        LogHelper.i(TAG, "onActivityResult file chooser result = " + (result == null ? 0 : result.length));
        mFilePathCallback.onReceiveValue(result);
        // Cleared so a second result with the same request code is not delivered to a callback
        // already answered.
        mFilePathCallback = null;
    }

    private void showProgress(int progress) {
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setProgress(progress);
        // Hidden at 100 and shown below it. onPageStarted resets the bar to 0, and onPageFinished
        // forces 100 even if the last progress event was lower.
        mProgressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps http(s) pages in this view; other schemes (market:, mailto:, intent apps) go to the
     * app that handles them.
     */
    protected class SDKWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Only this overload, which the WebView calls from API 24 on, routes through
            // overrideUrl.
            return overrideUrl(request.getUrl());
        }

        private boolean overrideUrl(Uri uri) {
            String scheme = uri == null ? null : uri.getScheme();
            // Returning false lets the view load the URL itself. This covers http, https, file and
            // about, and also a URL without a scheme.
            if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                    || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)) {
                return false;
            }
            // The method returns true even when the activity is gone or no app handles the URL.
            // The URL is then dropped, not loaded in the view.
            if (CommonUtils.isValidActivity(mActivity)) {
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    LogHelper.w(TAG, "no app for " + uri);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogHelper.d(TAG, "onPageStarted url = " + url);
            showProgress(0);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogHelper.d(TAG, "onPageFinished url = " + url);
            showProgress(100);
        }
    }

    /**
     * Drives the progress bar and opens the system file chooser for upload fields.
     */
    protected class SDKWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            showProgress(newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning false means the callback is not kept, and the WebView handles the request
            // its default way.
            if (!CommonUtils.isValidActivity(mActivity)) {
                return false;
            }
            // A chooser still waiting is answered with null first, since its callback is replaced
            // next.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            try {
                mActivity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                LogHelper.w(TAG, "no file chooser: " + e.getMessage());
                // Dropped because false is returned, and the WebView must not receive a value on a
                // callback it was told is unhandled.
                mFilePathCallback = null;
                return false;
            }
            return true;
        }
    }
}
