/*
 * Starts the Google Play purchase screen, stores purchase details and reports errors to an SDK
 * callback. openGooglePlayPurchase launches GooglePlayV3Activity and passes the API key, a view
 * class path and the PurchaseInfo as intent extras. savePurchaseInfo writes the same purchase
 * fields through PurchaseDao under PREF_ keys. Errors go through errorCallback, either at once or,
 * via setWebviewCallback, when the view registered in the WEBVIEW slot of SDKCallbackInstance is
 * dismissed.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

public class PurchaseManager {

    public static final String TAG = "PurchaseManager";

    public static void openGooglePlayPurchase(Activity activity,String googleApiKey,String IViewClassPath,
                                              PurchaseInfo purchaseInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("remark", purchaseInfo.getRemark());
        // When the activity is not valid, nothing is launched and no callback is made, so the
        // caller gets no result for this purchase.
        if (CommonUtils.isValidActivity(activity)) {
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            // PurchaseView declares these same GOOGLE_API_KEY and PURCHASEINFO keys and reads
            // PURCHASEINFO from its bundle.
            intent.putExtra("GOOGLE_API_KEY",googleApiKey);
            intent.putExtra("IVIEW_CLASS_PATH",IViewClassPath);
            intent.putExtra("PURCHASEINFO",purchaseInfo);
            activity.startActivity(intent);
        }
    }
    
    /**
     * The server id is stored under PREF_SERVER_CODE, so any reader must use that key and not a
     * server-id name; the DAO receives the application context, not the activity.
     */
    public static void savePurchaseInfo(Activity activity,PurchaseInfo purchaseInfo) {
        PurchaseDao purchaseDao = new PurchaseDao();
        Bundle purchaseBundle = new Bundle();
        purchaseBundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        purchaseBundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        purchaseBundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        purchaseBundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        purchaseBundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        purchaseBundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        purchaseBundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        purchaseDao.setBundle(activity.getApplicationContext(), purchaseBundle);
    }

    /**
     * Registers a webview callback that reports the error once the view is dismissed.
     * @param statusCode
     * @param msg
     * @param callback
     */
    protected static void setWebviewCallback(final int statusCode, final String msg, final SDKCallback callback) {
        ShowViewCallback showViewCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
            }

            @Override
            public void onViewDismiss() {
                errorCallback(statusCode, msg, callback);
            }
        };
        // statusCode, msg and callback are captured now, so the error reported on dismissal is the
        // one known when the callback was registered.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
    }

    /**
     * errorCallback
     * @param statusCode
     * @param msg
     * @param callback
     */
    protected static void errorCallback(int statusCode, String msg, SDKCallback callback) {
        // A null callback makes this a no-op. When msg fails StringVerifyUtil.isNotEmpty the map
        // is sent empty, so receivers must not assume a msg entry.
        if (callback != null) {
            Map<String, String> map = new HashMap<>();
            if (StringVerifyUtil.isNotEmpty(msg)) {
                map.put("msg", msg);
            }
            callback.onResult(statusCode, map);
        }
    }
}
