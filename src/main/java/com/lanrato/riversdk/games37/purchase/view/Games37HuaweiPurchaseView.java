/*
 * Shows a pulsing loading screen while Games37HwPurchasePresenterImpl runs a purchase, then
 * reports the outcome to the game and closes the activity. onCreate inflates the layout and starts
 * the animation before purchase() starts the presenter, and onDestroy cancels the animation. The
 * game's purchase callback is looked up once per purchase from SDKCallbackInstance. Success, error
 * and failure each close the activity when it is still valid.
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
import com.lanrato.riversdk.core.purchase.huawei.view.HuaweiPurchaseView;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.games37.purchase.presenter.Games37HwPurchasePresenterImpl;

import java.util.HashMap;
import java.util.Map;

public class Games37HuaweiPurchaseView extends HuaweiPurchaseView {
    /**
     * Shares its tag value with Games37PurchaseView, so log lines from both views carry the same
     * tag.
     */
    public static final String TAG = "Games37PurchaseView";

    /**
     * Created in initView and cancelled in onDestroy, so onDestroy relies on onCreate having run
     * first.
     */
    private AnimatorSet alphaAnimator;

    public Games37HuaweiPurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        // purchase() skips all work when mPresenter is null, so it must be set here, before
        // onCreate runs.
        this.mPresenter = new Games37HwPurchasePresenterImpl();
    }

    @Override
    public void onCreate(Activity activity) {
        // The view is inflated before purchase starts, so the loader is already visible while the
        // presenter works.
        super.onCreate(activity);
        initView(activity);
        purchase(activity);
    }

    private void initView(Activity activity) {
        // Layout and view ids are looked up by name at runtime, so a renamed resource fails here
        // rather than at compile time.
        inflate(activity, ResourceUtils.getLayoutId(activity, "d1_sdk_activity_huaweipay"), this);

        ImageView payLoading = findViewById(ResourceUtils.getResourceId(activity, "iv_pay_loading"));
        alphaAnimator = new AnimatorSet();
        ObjectAnimator oa = ObjectAnimator.ofFloat(payLoading, "alpha", 1.0f, 0f);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        // An infinite reverse repeat fades the loader 1 to 0 and back. Each half lasts 800 ms, so
        // one full pulse is 1.6 s, until onDestroy cancels it.
        oa.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.play(oa);
        alphaAnimator.setDuration(800);
        alphaAnimator.start();
    }

    private void purchase(final Activity activity) {
        // With a null callback, no result reaches the game, but the activity is still finished on
        // every outcome.
        SDKCallback purchaseCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        // A missing PURCHASEINFO entry yields null, which is passed to startPurchase as is.
        PurchaseInfo purchaseInfo = mBundle.getSerializable("PURCHASEINFO") == null ? null : (PurchaseInfo) mBundle.getSerializable("PURCHASEINFO");

        // Without a presenter nothing is started, and the activity stays open with the loader
        // running.
        if (mPresenter != null) {
            mPresenter.startPurchase(activity, purchaseInfo, new PurchasePresenter.PurchaseCallback() {
                @Override
                public void onFailure(int code, String errMsg) {
                    callbackError(code, errMsg, purchaseCallback);
                    if (CommonUtils.isValidActivity(activity)) {
                        activity.finish();
                    }
                }

                @Override
                public void onError(int code, String errMsg, Map<String, Object> params) {
                    // The params are ignored, so an error is reported to the game exactly like a
                    // failure.
                    callbackError(code, errMsg, purchaseCallback);
                    if (CommonUtils.isValidActivity(activity)) {
                        activity.finish();
                    }
                }

                @Override
                public void onSuccess(Map<String, Object> params) {
                    // productId comes from the presenter's result map; when it is absent, the game
                    // receives an empty string.
                    Object productId = params.get("productId");
                    Map<String, String> returnData = new HashMap<String, String>();
                    returnData.put("productId", productId == null ? "" : productId.toString());
                    // The result code 1 means success to the game.
                    if (purchaseCallback != null) {
                        purchaseCallback.onResult(1, returnData);
                    }
                    if (CommonUtils.isValidActivity(activity)) {
                        activity.finish();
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

    /**
     * Sends the game the raw code, with the message under "msg". For example, code 5 and "closed"
     * give onResult(5, {msg=closed}) and the log text "[ code = 5 ] closed". Nothing is logged or
     * sent when the callback is null.
     */
    private void callbackError(int code, String errMsg, SDKCallback purchaseCallback) {
        if (purchaseCallback != null) {
            String errorInfo = "[ code = " + code + " ] " + errMsg;
            LogHelper.w(TAG, "purchase onFailure msg = " + errorInfo);
            Map<String, String> returnData = new HashMap<String, String>();
            returnData.put("msg", errMsg);
            purchaseCallback.onResult(code, returnData);
        }
    }
}
