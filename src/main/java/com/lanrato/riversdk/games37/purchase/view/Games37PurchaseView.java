/*
 * Shows a pulsing loading screen while Games37PurchasePresenterImpl runs a Google Play purchase,
 * then reports outcomes to the game's purchase callback. onCreate inflates the layout and starts
 * the animation. purchase() then reads the public key and PurchaseInfo from the launch bundle and
 * starts the presenter. An error that comes with params hides this view and hands them to
 * doResupply instead of closing. Other errors and failures report and finish the activity, and
 * successes close it only on the last result.
 */
package com.lanrato.riversdk.games37.purchase.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.purchase.presenter.Games37PurchasePresenterImpl;
import com.lanrato.riversdk.games37.utils.Games37WebViewUtils;

import java.util.HashMap;
import java.util.Map;

public class Games37PurchaseView extends PurchaseView {

    public static final String TAG = "Games37PurchaseView";

    /**
     * Started in initView and cancelled in onDestroy, so onDestroy needs onCreate to have run.
     */
    private AnimatorSet alphaAnimator;

    public Games37PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        // purchase() does nothing if mPresenter is null, so the presenter must be assigned here,
        // before onCreate.
        this.mPresenter = new Games37PurchasePresenterImpl();
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        initView(activity);
        purchase(activity);
    }

    private void initView(Activity activity) {
        // Resources are resolved by name at runtime; the loader image id must exist in this layout
        // to serve as the animation target.
        inflate(activity, ResourceUtils.getLayoutId(activity, "d1_sdk_activity_googlepay"), this);

        ImageView payLoading = findViewById(ResourceUtils.getResourceId(activity, "iv_pay_loading"));
        alphaAnimator = new AnimatorSet();
        ObjectAnimator oa = ObjectAnimator.ofFloat(payLoading, "alpha", 1.0f, 0f);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        oa.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.play(oa);
        alphaAnimator.setDuration(800);
        alphaAnimator.start();
    }

    private void purchase(final Activity activity) {
        SDKCallback purchaseCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        // A missing GOOGLE_API_KEY becomes an empty string rather than null.
        String publicKey = mBundle.containsKey("GOOGLE_API_KEY") ? mBundle.getString("GOOGLE_API_KEY") : "";
        PurchaseInfo purchaseInfo = mBundle.getSerializable("PURCHASEINFO") == null ? null : (PurchaseInfo) mBundle.getSerializable("PURCHASEINFO");

        if (mPresenter != null) {
            mPresenter.startPurchase(activity, publicKey, purchaseInfo, new PurchasePresenter.PurchaseCallback() {
                @Override
                public void onFailure(int code, String errMsg) {
                    String errorInfo = "[ code = " + code + " ] " + errMsg;
                    LogHelper.w(TAG, "purchase onFailure msg = " + errorInfo);

                    errorCallback(code, errMsg, purchaseCallback);
                    if (CommonUtils.isValidActivity(activity)) {
                        activity.finish();
                    }
                }

                @Override
                public void onError(int code, String errMsg, Map<String, Object> params) {
                    // Non-null params, such as the map from
                    // Games37PurchasePresenterImpl.getCallbackParams, mean the purchase can be
                    // resubmitted. The loader is hidden and this view is handed to doResupply, so
                    // here the game is not notified and the activity stays open.
                    if (params != null) {
                        hide();
                        mPresenter.doResupply(activity, params, Games37PurchaseView.this);
                    } else {
                        // An error without params is handled like a failure: log, report, finish.
                        String errorInfo = "[ code = " + code + " ] " + errMsg;
                        LogHelper.w(TAG, "purchase onError msg = " + errorInfo);

                        errorCallback(code, errMsg, purchaseCallback);
                        if (CommonUtils.isValidActivity(activity)) {
                            activity.finish();
                        }
                    }
                }

                @Override
                public void onSuccess(Map<String, Object> params) {
                    // A null params map or a missing callback sends nothing and leaves the
                    // activity open.
                    if (purchaseCallback != null && params != null) {
                        Object mIsLastObj = params.get("ISLAST");
                        // ISLAST defaults to true. For example, {ISLAST=false, productId=a}
                        // reports a and stays open, while {productId=b} then reports b and
                        // finishes.
                        boolean mIsLast = mIsLastObj == null ? true : (Boolean) mIsLastObj;

                        Object productId = params.get("productId");
                        Map<String, String> returnData = new HashMap<String, String>();
                        returnData.put("productId", productId == null ? "" : productId.toString());
                        // Result code 1 is the success code, as in the other purchase view.
                        purchaseCallback.onResult(1, returnData);
                        if (mIsLast && CommonUtils.isValidActivity(activity)) {
                            activity.finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        alphaAnimator.cancel();
    }

    @Override
    public void onContactService() {
        super.onContactService();
        Games37WebViewUtils.openWebView(mActivity, WebViewUtil.WebType.FAQ,null);
    }
}
