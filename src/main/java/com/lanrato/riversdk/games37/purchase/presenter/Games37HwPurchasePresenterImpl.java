/*
 * Supplies the order-id request step of the inherited HuaweiPurchasePresenter flow by delegating
 * to Games37PurchaseManagerImpl.getHuaweiOrderId and mapping its three outcomes onto the presenter
 * callback.
 */
package com.lanrato.riversdk.games37.purchase.presenter;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.huawei.presenter.HuaweiPurchasePresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.games37.purchase.manager.Games37PurchaseManagerImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Games37HwPurchasePresenterImpl extends HuaweiPurchasePresenter {

    /**
     * Overrides the base step that fetches an order id from the server; productNo and price are
     * forwarded unchanged.
     */
    @Override
    public void requestServerGetHuaweiOrderId(Activity activity, PurchaseInfo purchaseInfo, String productNo, String price, final PurchasePresenter.PurchaseCallback purchaseCallback) {
        // Success wraps the whole JSON reply under the single key "data". onError passes null
        // params, and onFailure passes only the code and message. With a null purchaseCallback,
        // every outcome is dropped without notice.
        Games37PurchaseManagerImpl.getHuaweiOrderId(activity, purchaseInfo, productNo, price, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                if (purchaseCallback != null) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("data", data);
                    purchaseCallback.onSuccess(params);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                if (purchaseCallback != null) {
                    purchaseCallback.onError(code, errMsg, null);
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
}
