/*
 * Runs a two-step Huawei purchase: startPurchase sends the subclass's server request for an order,
 * and the success handler passes the returned order JSON to pay, which hands it to HuaweiWrapper
 * on the UI thread. When a PurchaseCallback is given, each outcome reaches it. A null purchase, a
 * missing or unparseable order, or a closed activity arrive as onFailure with this class's codes.
 * Server failures and Huawei payment failures arrive with their own codes. Success arrives as a
 * map with the product id and Huawei's result. The synchronized startPurchase only covers sending
 * the request, because the answers come later through callbacks.
 */
package com.lanrato.riversdk.core.purchase.huawei.presenter;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.huawei.HuaweiWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Purchase flow for Huawei accounts: the game's SDK server makes the order, then Huawei payment
 * pays it. Subclasses supply the server request for their game.
 */
public abstract class HuaweiPurchasePresenter {

    public static final String TAG = "HuaweiPurchasePresenter";

    /**
     * The failure codes reuse PurchasePresenter's values, so callers see the same numbers from
     * either presenter.
     */
    public static final int GET_ORDERID_FAIL = PurchasePresenter.GET_ORDERID_FAIL;
    public static final int PURCHASE_FAIL = PurchasePresenter.PURCHASE_FAIL;

    /**
     * Asks the SDK server for a Huawei order; on success the callback gets the server's order
     * JSON (a JSONObject) under "data".
     */
    public abstract void requestServerGetHuaweiOrderId(Activity activity, PurchaseInfo purchaseInfo, String productNo,
                                                       String price, PurchasePresenter.PurchaseCallback purchaseCallback);

    /**
     * Makes the order and pays it. The callback gets a map with "productId" when paid,
     * onFailure/onError otherwise.
     */
    public synchronized void startPurchase(final Activity activity, final PurchaseInfo purchaseInfo,
                                           final PurchasePresenter.PurchaseCallback purchaseCallback) {
        // Fails at the order step before any server call, so no order is requested for a null
        // purchase.
        if (purchaseInfo == null) {
            LogHelper.w(TAG, "can't start purchase! the purchaseInfo is null!");
            if (purchaseCallback != null) {
                purchaseCallback.onFailure(GET_ORDERID_FAIL, "can't start purchase! the purchaseInfo is null!");
            }
            return;
        }

        // The price is fixed by the server from the product number; the game sends none.
        requestServerGetHuaweiOrderId(activity, purchaseInfo, purchaseInfo.getProductId(), "",
                new PurchasePresenter.PurchaseCallback() {
                    @Override
                    public void onSuccess(Map<String, Object> params) {
                        // A null map, or a data entry of any other type such as a JSON string, is
                        // treated as no order.
                        Object data = params == null ? null : params.get("data");
                        if (!(data instanceof JSONObject)) {
                            LogHelper.w(TAG, "getHuaweiOrderId: no order data");
                            if (purchaseCallback != null) {
                                purchaseCallback.onFailure(GET_ORDERID_FAIL, "get huawei order error!");
                            }
                            return;
                        }
                        pay(activity, purchaseInfo, (JSONObject) data, purchaseCallback);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if (purchaseCallback != null) {
                            purchaseCallback.onFailure(statusCode, errorMsg);
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> params) {
                        if (purchaseCallback != null) {
                            // Server errors are passed on with their code and message but without
                            // the params map.
                            purchaseCallback.onError(code, msg, null);
                        }
                    }
                });
    }

    private void pay(final Activity activity, final PurchaseInfo purchaseInfo, JSONObject orderData,
                     final PurchasePresenter.PurchaseCallback purchaseCallback) {
        final JSONObject order;
        try {
            // The order is rebuilt from its text, so adding productId changes a copy and not the
            // object the server callback handed over.
            order = new JSONObject(orderData.toString());
            // A productId sent by the server is kept; the game's product id only fills the gap.
            if (!order.has("productId")) {
                order.put("productId", purchaseInfo.getProductId());
            }
        } catch (JSONException e) {
            if (purchaseCallback != null) {
                purchaseCallback.onFailure(PURCHASE_FAIL, "bad huawei order: " + e.getMessage());
            }
            return;
        }
        // Checked here because the server answer comes later, and the purchase screen may have
        // closed by then.
        if (!CommonUtils.isValidActivity(activity)) {
            if (purchaseCallback != null) {
                purchaseCallback.onFailure(PURCHASE_FAIL, "the purchase page is closed");
            }
            return;
        }
        LogHelper.i(TAG, "pay order = " + order);
        // The Huawei pay call is moved onto the UI thread, whatever thread the server answer came
        // on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HuaweiWrapper.getInstance().pay(activity, order, new FunctionCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogHelper.i(TAG, "huawei pay success " + result);
                        if (purchaseCallback != null) {
                            Map<String, Object> params = new HashMap<>();
                            // The game's product id is reported rather than one the server order
                            // may carry, so the caller can match the result to its own request.
                            params.put("productId", purchaseInfo.getProductId());
                            params.put("payResult", result);
                            purchaseCallback.onSuccess(params);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LogHelper.w(TAG, "huawei pay failure code = " + code + " msg = " + msg);
                        if (purchaseCallback != null) {
                            purchaseCallback.onFailure(code, msg);
                        }
                    }
                });
            }
        });
    }
}
