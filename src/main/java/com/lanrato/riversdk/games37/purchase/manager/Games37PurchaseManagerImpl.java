package com.lanrato.riversdk.games37.purchase.manager;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.facebook.utils.WebRequestUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.games37.utils.BusinessCallUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 37games purchase calls to the SDK server: the SDK order id before Google Play billing, the delivery of
 * a paid purchase, and the order id of a Huawei payment.
 */
public class Games37PurchaseManagerImpl extends PurchaseManager {
    public static final String TAG = "Games37PurchaseManagerImpl";

    /**
     * order/create for the player's product; onSuccess(1, orderId), where a reply without an orderId
     * gives null.
     */
    public static void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails, final ResultCallback<String> callback) {
        // purchaseInfo must not be null; the order params are read from it before anything is
        // posted.
        Bundle params = getOrderParams(purchaseInfo);
        params.putString("productId", purchaseInfo.getProductId());
        // SkuDetails is a plain data object (stored with Gson elsewhere); its price fields are read the same way.
        try {
            // Gson turns the sku details into their JSON field names. A null skuDetails gives
            // "null", which is not a JSON object, so the order is posted without price fields.
            JSONObject sku = new JSONObject(new Gson().toJson(skuDetails));
            // A missing field gives "", not an error.
            params.putString("price", sku.optString("price"));
            params.putString("priceAmountMicros", sku.optString("priceAmountMicros"));
            params.putString("currency", sku.optString("priceCurrencyCode"));
        } catch (JSONException e) {
            LogHelper.w(TAG, "getSDKOrderId the sku details are not readable", e);
        }
        BusinessCallUtil.post(activity, "order/create", params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                // The server's code is not passed on; success always reports 1. A reply without
                // orderId gives null, so callers must check for null.
                callback.onSuccess(1, data.optString("orderId", null));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Posts the signed delivery entity as it is to SDK_HOST + "order/finish": result 1 gives
     * onSuccess(1, productId), another result onFailure(0, msg), a network or HTTP error
     * onError(10001, msg) (the purchase then goes to resupply).
     */
    public static void purchaseFinished(Activity activity, final Purchase purchase, RequestEntity requestEntity, final ResultCallback<String> callback) {
        // The entity is posted unchanged: no gameId or gameCode is added here, so the caller must
        // build and sign it complete.
        DoRequestUtil.getInstance().doPostRequest(activity, SDKConfig.SDK_HOST + "order/finish", requestEntity, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "purchaseFinished callbackSuccess result=" + response);
                // When this returns false, nothing more is called from here.
                if (new WebRequestUtil().paraseResultAndCallback(response, callback)) {
                    JSONObject data = response.optJSONObject("data");
                    // The server's productId is preferred; without data or that field the
                    // purchase's sku is used.
                    String productId = data == null ? purchase.getSku() : data.optString("productId", purchase.getSku());
                    callback.onSuccess(1, productId);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "purchaseFinished callbackError msg=" + msg);
                // 10001 marks a network or HTTP error, set apart from a failure the server
                // reports.
                callback.onError(10001, msg);
            }
        });
    }

    /**
     * order/huawei for a Huawei product; the reply's data (orderId, productNo, price) goes to onSuccess.
     */
    public static void getHuaweiOrderId(Activity activity, PurchaseInfo purchaseInfo, String productNo, String price, ResultCallback<JSONObject> callback) {
        Bundle params = getOrderParams(purchaseInfo);
        params.putString("productNo", productNo);
        params.putString("price", price);
        BusinessCallUtil.post(activity, "order/huawei", params, callback);
    }

    /** The logged-in player and the game's purchase details. */
    private static Bundle getOrderParams(PurchaseInfo purchaseInfo) {
        Bundle params = new Bundle();
        // The login is read when the call is made, so an order belongs to the player logged in at
        // that moment.
        params.putString("userId", UserInformation.getInstance().getUserId());
        params.putString("loginToken", UserInformation.getInstance().getLoginToken());
        params.putString("serverId", purchaseInfo.getServerId());
        params.putString("roleId", purchaseInfo.getRoleId());
        params.putString("roleName", purchaseInfo.getRoleName());
        params.putString("roleLevel", purchaseInfo.getRoleLevel());
        params.putString("cpOrderId", purchaseInfo.getCpOrderId());
        params.putString("remark", purchaseInfo.getRemark());
        return params;
    }
}
