package com.lanrato.riversdk.games37.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.games37.presenter.Games37JSPresenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "sdkCtrl" object of the 37games pages: the select-payment page pays with Google Play or
 * opens the recharge page, and any page can close itself. Bridge calls arrive on a WebView
 * thread and are carried out on the UI thread.
 */
public class Games37JSMethod extends SDKJSMethod {

    public static final String TAG = "Games37JSMethod";

    /**
     * The order that opened the select-payment page (ThirdPayWebiewActivity), if any.
     */
    private PurchaseInfo mPurchaseInfo;

    public Games37JSMethod() {
    }

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.mPurchaseInfo = purchaseInfo;
    }

    /**
     * Pays the order that opened the page with Google Play.
     */
    @JavascriptInterface
    public void RvSDKInAppPurchase() {
        // Passes null so only the stored order is used; with no stored order nothing is paid.
        RvSDKInAppPurchase(null);
    }

    /**
     * Pays with Google Play. The page may send the order as JSON (productId, serverId, roleId,
     * roleName, roleLevel, cpOrderId, remark); fields it leaves out come from the order that
     * opened the page. Without any order nothing happens.
     */
    @JavascriptInterface
    public void RvSDKInAppPurchase(String orderJson) {
        LogHelper.i(TAG, "RvSDKInAppPurchase orderJson = " + orderJson);
        // Built on the bridge thread, so a call without any order returns here and never reaches
        // the UI thread.
        final PurchaseInfo purchaseInfo = buildPurchaseInfo(orderJson);
        if (purchaseInfo == null) {
            LogHelper.w(TAG, "RvSDKInAppPurchase: no order to pay");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getActivity() is read again when the task runs, so this uses the activity as it
                // is then.
                new Games37JSPresenter().RvSDKInAppPurchase(getActivity(), purchaseInfo);
            }
        });
    }

    /**
     * Opens the third-party recharge page in place of this one.
     */
    @JavascriptInterface
    public void openThirdPayment() {
        LogHelper.i(TAG, "openThirdPayment");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Games37JSPresenter().openThirdPayment(getActivity());
            }
        });
    }

    /**
     * Closes the page.
     */
    @JavascriptInterface
    public void close() {
        LogHelper.i(TAG, "close");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Games37JSPresenter().closeWebView(getActivity());
            }
        });
    }

    private PurchaseInfo buildPurchaseInfo(String orderJson) {
        // Local copy, so the whole build works from one order even if setPurchaseInfo runs
        // meanwhile.
        PurchaseInfo base = mPurchaseInfo;
        if (StringVerifyUtil.isEmpty(orderJson)) {
            // Empty JSON gives the stored order, which is null on pages opened without one.
            return base;
        }
        JSONObject order;
        try {
            order = new JSONObject(orderJson);
        } catch (JSONException e) {
            LogHelper.w(TAG, "RvSDKInAppPurchase: bad order json, " + e.getMessage());
            // JSON that does not parse falls back to the stored order instead of dropping the
            // payment.
            return base;
        }
        // The fallback applies only when a key is missing; a key sent as "" overrides the stored
        // value. Example: {"productId":"p2"} over a stored p1 order pays p2 with the stored
        // server, role and cpOrderId.
        String productId = order.optString("productId", base == null ? "" : base.getProductId());
        // No product id from the page or the stored order: return the stored order, which is null
        // when there is none.
        if (StringVerifyUtil.isEmpty(productId)) {
            return base;
        }
        return new PurchaseInfo(productId,
                order.optString("serverId", base == null ? "" : base.getServerId()),
                order.optString("roleId", base == null ? "" : base.getRoleId()),
                order.optString("roleName", base == null ? "" : base.getRoleName()),
                order.optString("roleLevel", base == null ? "" : base.getRoleLevel()),
                order.optString("cpOrderId", base == null ? "" : base.getCpOrderId()),
                order.optString("remark", base == null ? "" : base.getRemark()));
    }

    private void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        // The page's activity may have finished before the bridge call arrives; the call is then
        // dropped and only logged.
        if (CommonUtils.isValidActivity(activity)) {
            activity.runOnUiThread(action);
        } else {
            LogHelper.w(TAG, "the web page's activity is gone");
        }
    }
}
