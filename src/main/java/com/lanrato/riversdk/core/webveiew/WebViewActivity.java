/*
 * Hosts a single web page in a WebView whose behaviour is assembled at launch from class names
 * carried in the starting Intent. onCreate builds the layout and creates the web view and an
 * optional overlay view by reflection. It then injects an optional JavaScript bridge object and
 * creates an optional lifecycle presenter. Next it announces the page as shown through the shared
 * WEBVIEW callback and loads the URL extra. Later lifecycle events, activity results and scroll
 * notifications are forwarded to whichever of the web view, presenter and overlay exist, each
 * checked for null first, and destruction reports the page as dismissed and tears the web view
 * down.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

/**
 * webview的Activity对象
 */
public class WebViewActivity extends BaseActivity implements SDKWebView.WebviewScroolCallback {

    public static final String TAG = WebViewActivity.class.getSimpleName();

    //加载网页的地址
    public static final String URL = "URL";

    //WebView全路径类名
    public static final String WEBVIEW_PATH = "WEBVIEW_PATH";

    //扩展的View
    public static final String EXTEND_VIEW_PATH = "EXTEND_VIEW_PATH";

    //JSMethod实现的全路径类名
    public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";

    //ActivityPresenter实现类全路径
    public static final String ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH";

    //注入的JS对象名称
    public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";

    /**
     * Root FrameLayout from the layout; the web view is added first and the overlay view after it,
     * so the overlay is drawn above the page.
     */
    protected FrameLayout mContentView;

    /**
     * Looked up before the web view is built because it is handed to the web view's constructor;
     * nulled in onDestroy.
     */
    protected ProgressBar mProgressBar;

    protected SDKWebView mSDKWebView;

    /**
     * JavaScript bridge, set only when both the JS_METHOD_CLASS_PATH and INJECT_OBJECT_NAME extras
     * are non-empty and reflection yields an object; otherwise null.
     */
    protected SDKJSMethod mSdkJsMethod;
    /**
     * Optional overlay view, shown on downward scroll and hidden on upward scroll; null when
     * EXTEND_VIEW_PATH is empty or reflection yields nothing.
     */
    protected IExtendView mExtendView;
    /**
     * Optional receiver of forwarded lifecycle events; null unless ACTIVITY_PRESENTER_CLASS_PATH
     * yields an object.
     */
    protected IActivityPresenter mActivityPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogHelper.e(TAG, "onCreate");

        //设置activity 的显示布局
        setContentView(ResourceUtils.getLayoutId(this, "r1_plat_core_view_webview_activity"));

        // Order matters: initView must run first because initData attaches the bridge to
        // mSDKWebView, and the URL is loaded last so the injected object is in place before the
        // first page load.
        initView();       //view的初始化
        initData();       //JS_METHOD_CLASS_PATH js实现对象
        initActivityPresenter();
        showCallback();   //通知WebView显示
        // If the URL extra is empty this calls finish(), yet onCreate still goes on to notify the
        // presenter and overlay below.
        loadUrl();

        if(mActivityPresenter != null){
            mActivityPresenter.onCreate(this);
        }
        if(mExtendView != null){
            mExtendView.onCreate(this);
        }
    }

    private void initView() {
        //根布局
        mContentView = findViewById(ResourceUtils.getResourceId(this, "fl_content"));
        mProgressBar = findViewById(ResourceUtils.getResourceId(this, "pb_progress"));


        //1.创建Webview
        String webViewClassName = getIntent().getStringExtra(WEBVIEW_PATH);
        // Falls back to a plain SDKWebView when no class name is given or reflection returns null,
        // so mSDKWebView is never null after this line.
        mSDKWebView = createWebView(webViewClassName);
        mSDKWebView.setWebviewScroolCallback(this);
        mContentView.addView(mSDKWebView);

        //2.创建扩展View
        String extendViewClassName = getIntent().getStringExtra(EXTEND_VIEW_PATH);
        // Built after the web view because its constructor receives mSDKWebView.
        createExtendView(extendViewClassName);
        if(mExtendView != null){
            mSDKWebView.setExtendView(mExtendView);
        }
    }

    private SDKWebView createWebView(String webViewClassName) {
        SDKWebView webView = null;
        if (StringVerifyUtil.isNotEmpty(webViewClassName)) {
            // The named class needs a constructor taking (Activity, ProgressBar), and the object
            // it yields must be an SDKWebView or the cast below throws ClassCastException.
            Object object = ReflectUtil.getObject(webViewClassName, new Class[]{Activity.class,ProgressBar.class}, new Object[]{WebViewActivity.this, mProgressBar});
            if(object != null){
                webView = (SDKWebView)object;
            }else{
                webView = new SDKWebView(WebViewActivity.this, mProgressBar);
            }
        } else {
            webView = new SDKWebView(WebViewActivity.this, mProgressBar);
        }
        return webView;
    }

    private void createExtendView(String extendViewClassName){
        if (StringVerifyUtil.isNotEmpty(extendViewClassName)) {
            // The constructor must take (Activity, SDKWebView); the result must implement
            // IExtendView and be a View, since it is added to the layout.
            Object object = ReflectUtil.getObject(extendViewClassName, new Class[]{Activity.class,SDKWebView.class}, new Object[]{WebViewActivity.this, mSDKWebView});
            if (object != null) {
                mExtendView = (IExtendView)object;
                if(mContentView != null){
                    mContentView.addView(mExtendView);
                }
            }
        }
    }

    protected void initData() {
        String jsClassPath = getIntent().getStringExtra(JS_METHOD_CLASS_PATH);
        String injectObjName = getIntent().getStringExtra(INJECT_OBJECT_NAME);

        if(StringVerifyUtil.isNotEmpty(jsClassPath) && StringVerifyUtil.isNotEmpty(injectObjName)){
            // Uses the no-argument form, so the class needs a constructor with no parameters; the
            // activity and web view are supplied afterwards through setters.
            Object object = ReflectUtil.getObject(jsClassPath);
            if (object != null) {
                mSdkJsMethod = (SDKJSMethod)object;
                mSdkJsMethod.setActivity(WebViewActivity.this);
                mSdkJsMethod.setWebView(mSDKWebView);
                // Page scripts reach the object under injectObjName, e.g. a name of "sdk" exposes
                // window.sdk.
                mSDKWebView.addJavascriptInterface(mSdkJsMethod, injectObjName);
            }
        }
    }

    private void initActivityPresenter(){
        String acprClassPath = getIntent().getStringExtra(ACTIVITY_PRESENTER_CLASS_PATH);

        if(StringVerifyUtil.isNotEmpty(acprClassPath)){
            Object object = ReflectUtil.getObject(acprClassPath);
            if (object != null) {
                mActivityPresenter = (IActivityPresenter)object;
            }
        }
    }

    private void loadUrl(){
        String url = getIntent().getStringExtra(URL);
        LogHelper.i(TAG, "loadUrl url = " + url);
        // A missing or empty URL closes the activity instead of showing a blank page.
        if (StringVerifyUtil.isEmpty(url)) {
            finish();
        } else {
            if (mSDKWebView != null) {
                mSDKWebView.load(url);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.e(TAG, "onStart");

        if(mActivityPresenter != null){
            mActivityPresenter.onStart(this);
        }
        if (mExtendView != null) {
            mExtendView.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.e(TAG, "onResume");
        // The web view is resumed before the presenter and overlay hear about it; onPause keeps
        // the same order.
        if (mSDKWebView != null) {
            mSDKWebView.onResume();
        }
        if(mActivityPresenter != null){
            mActivityPresenter.onResume(this);
        }
        if(mExtendView != null){
            mExtendView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogHelper.e(TAG, "onPause");
        if (mSDKWebView != null) {
            mSDKWebView.onPause();
        }
        if(mActivityPresenter != null){
            mActivityPresenter.onPause(this);
        }
        if(mExtendView != null){
            mExtendView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogHelper.e(TAG, "onStop");
        if(mActivityPresenter != null){
            mActivityPresenter.onStop(this);
        }
        if(mExtendView != null){
            mExtendView.onStop(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogHelper.e(TAG, "onRestart");
        if(mActivityPresenter != null){
            mActivityPresenter.onRestart(this);
        }
        if(mExtendView != null){
            mExtendView.onRestart(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogHelper.e(TAG, "onDestroy");
        // Fires the WEBVIEW dismiss callback first, pairing with the show callback sent from
        // onCreate.
        dissmissCallback();

        if (mSDKWebView != null) {
            // Child views are removed and the web view destroyed before its reference is dropped;
            // the presenter and overlay get onDestroy only after the web view has already been
            // destroyed.
            mSDKWebView.removeAllViews();
            mSDKWebView.onDestroy();
            mSDKWebView.destroy();
        }
        mSDKWebView = null;
        mProgressBar = null;

        if(mActivityPresenter != null){
            mActivityPresenter.onDestroy(this);
        }

        if(mExtendView != null){
            mExtendView.onDestroy(this);
        }
    }

    @Override
    public void onBackPressed() {
        // 返回键, 通过WebView返回
        if (mSDKWebView != null && mSDKWebView.canGoBack()) {
            // Steps back through the page history while there is one; the activity closes only
            // when no earlier page remains.
            mSDKWebView.goBack();
        } else {
            finish();//否则,关闭页面
        }
    }

    /**
     * 通知WebView回调页面已显示
     */
    private void showCallback(){
        // Looks up the shared WEBVIEW callback on each call; nothing happens if none is
        // registered.
        BaseCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if(callback != null){
            callback.onViewShow();
        }
    }

    /**
     * 通知WebView回调页面已关闭
     */
    private void dissmissCallback(){
        BaseCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if(callback != null){
            callback.onViewDismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.e(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (mSDKWebView != null) {
            // All three receivers see every result; none of them consumes it or stops the others.
            mSDKWebView.onActivityResult(WebViewActivity.this, requestCode, resultCode, data);
        }

        if (mActivityPresenter != null) {
            mActivityPresenter.onActivityResult(WebViewActivity.this, requestCode, resultCode, data);
        }
        if (mExtendView != null) {
            mExtendView.onActivityResult(WebViewActivity.this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LogHelper.e(TAG, "onConfigurationChanged");
    }


    /**
     * Scrolling down reveals the overlay and scrolling up hides it; both do nothing when there is
     * no overlay.
     */
    @Override
    public void onScrollDown() {
        if (mExtendView != null) {
            mExtendView.show();
        }
    }

    @Override
    public void onScrollUp() {
        if (mExtendView != null) {
            mExtendView.hide();
        }
    }
}
