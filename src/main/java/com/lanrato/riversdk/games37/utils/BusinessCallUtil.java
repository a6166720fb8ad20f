/*
 * Sends form POSTs to the 37games SDK server and maps each reply onto a ResultCallback. Every call
 * goes through post, which adds the game keys, signs the whole bundle and sends it.
 * reportGameGDPRStatus is one such call, built from device and user values held by the shared
 * singletons.
 */
package com.lanrato.riversdk.games37.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.facebook.utils.WebRequestUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

/**
 * Calls to the 37games SDK server (SDKConfig.SDK_HOST): signed form POSTs answered with
 * {"result":1|0,"msg":..,"data":{..}}.
 */
public class BusinessCallUtil {
    public static final String TAG = "BusinessCallUtil";

    /**
     * Posts params plus gameId and gameCode, signed with SECRETKEY, to SDK_HOST + path. result 1 gives
     * onSuccess(1, data), another result onFailure(0, msg), a network or HTTP error onError(10001, msg).
     */
    public static void post(Context context, final String path, Bundle params, final ResultCallback<JSONObject> callback) {
        // A fresh bundle is used, so the caller's Bundle never receives the game keys, and a null
        // params still sends a request.
        Bundle bundle = new Bundle();
        if (params != null) {
            bundle.putAll(params);
        }
        // Put after putAll, so a gameId or gameCode the caller passed is replaced; for example,
        // params with gameId "x" still send SDKConfig.PRODUCTID.
        bundle.putString("gameId", SDKConfig.PRODUCTID);
        bundle.putString("gameCode", SDKConfig.GAMECODE);
        // The entity is made only after the game keys are set, so getRequestEntity gets them along
        // with the caller's params and SECRETKEY.
        RequestEntity requestEntity = new WebRequestUtil().getRequestEntity(SDKConfig.SECRETKEY, bundle);
        DoRequestUtil.getInstance().doPostRequest(context, SDKConfig.SDK_HOST + path, requestEntity, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, path + " callbackSuccess result=" + response);
                // onSuccess is called here only when paraseResultAndCallback returns true; a null
                // callback skips the reply entirely.
                if (callback != null && new WebRequestUtil().paraseResultAndCallback(response, callback)) {
                    JSONObject data = response.optJSONObject("data");
                    // A reply without a data object gives an empty JSONObject, so callers such as
                    // getSDKOrderId can call optString on it without a null check and get their
                    // default.
                    callback.onSuccess(1, data == null ? new JSONObject() : data);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, path + " callbackError msg=" + msg);
                if (callback != null) {
                    // Every transport failure uses the same code, 10001, as purchaseFinished does
                    // for its own request.
                    callback.onError(10001, msg);
                }
            }
        });
    }

    /**
     * Reports the player's answer to the terms dialog: "1" accepted, "0" declined.
     */
    public static void reportGameGDPRStatus(Context context, String status, ResultCallback<JSONObject> callback) {
        // Uses post, so the reply follows the same result and data rules.
        Bundle params = new Bundle();
        params.putString("status", status);
        params.putString("device", SDKInformation.getInstance().getDeviceId());
        params.putString("userId", UserInformation.getInstance().getUserId());
        post(context, "gdpr/report", params, callback);
    }
}
