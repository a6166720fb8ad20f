package com.lanrato.riversdk.core.purchase.huawei.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.huawei.presenter.HuaweiPurchasePresenter;
import com.lanrato.riversdk.core.view.IView;

/**
 * Base of the Huawei purchase screens hosted by GooglePlayV3Activity. The subclass sets
 * mPresenter and starts the purchase in onCreate; the payment's answer finishes the activity,
 * so the lifecycle calls here only log.
 */
public class HuaweiPurchaseView extends IView {

    public static final String TAG = "HuaweiPurchaseView";

    /**
     * Null until a subclass sets it; this class never reads it.
     */
    protected HuaweiPurchasePresenter mPresenter;

    public HuaweiPurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    @Override
    public void onCreate(Activity activity) {
        // Only logs; the subclass starts the purchase here.
        LogHelper.i(TAG, "onCreate");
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
        LogHelper.i(TAG, "onDestroy");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results are not passed to mPresenter here.
        LogHelper.d(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
    }

    /**
     * A payment in progress is not interrupted; its answer closes the screen.
     */
    @Override
    public void onBackPressed() {
        LogHelper.i(TAG, "onBackPressed: waiting for the payment result");
    }

    @Override
    public void hide() {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }
}
