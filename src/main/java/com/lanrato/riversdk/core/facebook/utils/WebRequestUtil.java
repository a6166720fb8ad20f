/*
 * Builds signed form requests and interprets the server's common reply. getRequestEntity turns a
 * Bundle into a RequestEntity with a timestamp and an MD5 sign. requestServerTimestamp posts that
 * entity through DoRequestUtil; its reply handler uses paraseResultAndCallback to send failed
 * replies to onFailure before reading data.timestamp. The caller's ResultCallback then gets
 * onSuccess, onFailure or onError.
 */
package com.lanrato.riversdk.core.facebook.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Signed requests to the SDK and social servers: builds the signed form fields, reads the common reply
 * {"result":1|0,"msg":..,"data":{..}} and asks the server for its time.
 */
public class WebRequestUtil {
    public static final String TAG = "WebRequestUtil";

    public WebRequestUtil() {
    }

    /**
     * Copies the params (null values are left out), adds "timeStamp" when absent and
     * "sign" = MD5(secretKey + the values of all other fields in key order).
     */
    public RequestEntity getRequestEntity(String secretKey, Bundle params) {
        RequestEntity requestEntity = new RequestEntity();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    // Values of any Bundle type are sent as their toString text, e.g. an int 5
                    // becomes "5".
                    requestEntity.put(key, value.toString());
                }
            }
        }
        // A sign passed in is dropped, so it is neither kept nor folded into the new signature.
        requestEntity.remove("sign");
        // An empty timeStamp counts as absent and is replaced by the current milliseconds.
        if (StringVerifyUtil.isEmpty(requestEntity.get("timeStamp"))) {
            requestEntity.put("timeStamp", CommonUtils.getSystemTimeMillis());
        }
        StringBuilder signSource = new StringBuilder(secretKey == null ? "" : secretKey);
        // TreeMap orders keys by String.compareTo, so upper case comes before lower case, and only
        // values are joined, with no separators. Example: secret k with {b:2, a:1, timeStamp:9}
        // signs MD5("k129").
        for (Map.Entry<String, String> entry : new TreeMap<>(requestEntity).entrySet()) {
            signSource.append(entry.getValue());
        }
        requestEntity.put("sign", MD5Util.getMd5(signSource.toString()));
        return requestEntity;
    }

    /**
     * True when the reply's result is 1; otherwise the reply's msg goes to callback.onFailure(0, msg).
     */
    public <T> boolean paraseResultAndCallback(JSONObject response, ResultCallback<T> callback) {
        if (response == null) {
            LogHelper.w(TAG, "paraseResultAndCallback the response is null");
            if (callback != null) {
                callback.onFailure(0, "the server response is empty");
            }
            return false;
        }
        // optInt gives 0 for a missing or non-numeric result, so such replies count as failures.
        if (response.optInt("result") == 1) {
            return true;
        }
        String msg = response.optString("msg");
        LogHelper.w(TAG, "paraseResultAndCallback result=" + response.optInt("result") + " msg=" + msg);
        if (callback != null) {
            callback.onFailure(0, msg);
        }
        return false;
    }

    /**
     * Posts the signed params to url; the reply's data.timestamp goes to callback.onSuccess(1, timestamp).
     */
    public void requestServerTimestamp(Activity activity, String url, String secretKey, Bundle params, final ResultCallback<Long> callback) {
        RequestEntity requestEntity = getRequestEntity(secretKey, params);
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess result=" + (response == null ? "null" : response.toString()));
                // When this is false, paraseResultAndCallback has already called onFailure, so
                // nothing more happens here.
                if (paraseResultAndCallback(response, callback)) {
                    JSONObject data = response.optJSONObject("data");
                    // A missing timestamp is reported as a failure, but a non-numeric one reads as
                    // 0 from optLong and is passed on as success.
                    if (data != null && data.has("timestamp")) {
                        callback.onSuccess(1, data.optLong("timestamp"));
                    } else {
                        callback.onFailure(0, "the server time is missing");
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerTimestamp callbackError msg=" + msg);
                // Transport errors use code 10001, apart from the code 0 used for failures the
                // server reports.
                callback.onError(10001, msg);
            }
        });
    }
}
