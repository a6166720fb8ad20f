/*
 * Connects the store billing flow to the game's payment server. requestSDKServerGetOrderId obtains
 * an order id from the manager for the chosen SKU and hands it back under "orderId".
 * requestSDKServerSendGoods signs the store receipt with configured values and posts it through
 * Games37PurchaseManagerImpl.purchaseFinished. Both map the manager's success, error and failure
 * results onto the PurchaseCallback. Delivery success and error results also carry the purchase
 * and its request entity.
 */
package com.lanrato.riversdk.games37.purchase.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.games37.purchase.dao.Games37PurchaseDao;
import com.lanrato.riversdk.games37.purchase.manager.Games37PurchaseManagerImpl;

import java.util.HashMap;
import java.util.Map;

public class Games37PurchasePresenterImpl extends PurchasePresenter {

    public static final String TAG = "Games37PurchasePresenterImpl";

    public Games37PurchasePresenterImpl() {
        // Replaces the inherited mPurchaseDao with the shared Games37PurchaseDao instance, so
        // base-class storage goes through this module's DAO.
        this.mPurchaseDao = Games37PurchaseDao.getInstance();
    }

    @Override
    public void requestSDKServerGetOrderId(final Activity activity, final PurchaseInfo purchaseInfo, SkuDetails skuDetails, final PurchaseCallback callback) {
        // Missing input returns without calling the callback, so a caller waiting on it gets no
        // result at all.
        if (purchaseInfo == null || skuDetails == null) {
            LogHelper.w(TAG, "purchaseInfo or skuDetails is null!");
            return;
        }

        Games37PurchaseManagerImpl.getSDKOrderId(activity, purchaseInfo, skuDetails, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String orderId) {
                if (callback != null) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("orderId", orderId);
                    callback.onSuccess(params);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                if (callback != null) {
                    // The GET_ORDERID_FAIL report is sent only on onError and only when a callback
                    // exists; onFailure passes through unreported.
                    report(activity.getApplicationContext(), GET_ORDERID_FAIL, errMsg, purchaseInfo);
                    callback.onError(code, errMsg, null);
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                if (callback != null) {
                    callback.onFailure(code, errMsg);
                }
            }
        });
    }

    @Override
    public void requestSDKServerSendGoods(Activity activity, final Purchase purchase, final PurchaseCallback purchaseCallback) {
        // This one value must feed both the signature source and the timeStamp field, so they stay
        // consistent.
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        // The signature source is plain concatenation in this exact order: secret key, receipt
        // JSON, receipt signature, developer payload, timestamp. For example, "k", "{}", "s", "p"
        // and "100" give the MD5 of "k{}sp100". Reordering or adding a part changes the sign.
        String signSource = secretKey + purchase.getOriginalJson() + purchase.getSignature() + purchase.getDeveloperPayload() + timeStamp;
        String sign = MD5Util.getMd5(signSource);

        Bundle params = new Bundle();
        // gameId carries the configured PRODUCTID, while productId carries the purchased SKU; the
        // two are easy to confuse.
        params.putString("gameId", productId);
        params.putString("productId", purchase.getSku());
        params.putString("timeStamp", timeStamp);
        params.putString("sign", sign);
        params.putString("purchaseData", purchase.getOriginalJson());
        params.putString("dataSignature", purchase.getSignature());
        // The purchase's developer payload is sent under the name orderId.
        params.putString("orderId", purchase.getDeveloperPayload());
        params.putString("gameCode", gameCode);
        // From this path, retry is always sent as the string "0".
        params.putString("retry", "0");
        final RequestEntity requestEntity = new RequestEntity(params);

        // Success and error both return getCallbackParams, so the caller keeps the purchase and
        // signed request; failure returns only the code and message.
        Games37PurchaseManagerImpl.purchaseFinished(activity, purchase, requestEntity, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String productId) {
                if (purchaseCallback != null) {
                    purchaseCallback.onSuccess(getCallbackParams(purchase, requestEntity));
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                if (purchaseCallback != null) {
                    purchaseCallback.onError(code, errMsg, getCallbackParams(purchase, requestEntity));
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                if (purchaseCallback != null) {
                    purchaseCallback.onFailure(code, errMsg);
                }
            }
        });
    }


    /**
     * Builds the map that success and error handlers return: a fixed resupply URL, the Purchase
     * under PURCHASE_INFO and the signed RequestEntity under REQUESTENTITY. A new map is built on
     * each call.
     */
    private Map<String, Object> getCallbackParams(Purchase purchase, RequestEntity requestEntity) {
        String resupplyUrl = "https://payments.example/en/google_play/callback";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("RESUPPLY_URL", resupplyUrl);
        params.put("PURCHASE_INFO", purchase);
        params.put("REQUESTENTITY", requestEntity);
        return params;
    }
}
