/*
 * Checks a server for a newer game package and, when one is offered, shows a dialog whose button
 * opens the download link. update starts the chain: getGameVersionUpdateStatus posts the package
 * name, version, game id, timestamp and an MD5 signature, then turns the JSON reply into a
 * ResultCallback call. On success, handleCallbackSuccess reads the UPDATE flag and DOWNLOAD_URL to
 * decide whether showUpdateDialog runs. Failures and errors are only logged, so the user sees
 * nothing unless an update is offered.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.view.MaterialDialog;

import org.json.JSONObject;

public class UpdatePlugin {
    public static final String TAG = "UpdatePlugin";


    /**
     * 游戏版本号自动更新
     *
     * @param activity          当前ACTIVITY
     * @param url               更新检查接口地址
     * @param title             更新对话框标题
     * @param msg               更新弹框文案
     * @param confirmButtonText 更新按钮文案
     */
    public static void update(final Activity activity, String url, final String title, final String msg, final String confirmButtonText) {
        LogHelper.i(TAG, "update url = " + url);
        // Title, message and button text are captured here and used only if the reply offers an
        // update.
        getGameVersionUpdateStatus(activity, url, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int resultCode, JSONObject data) {
                handleCallbackSuccess(activity, data, title, msg, confirmButtonText);
            }

            @Override
            public void onFailure(int resultCode, String data) {
                LogHelper.w(TAG, "update onFailure statusCode = " + resultCode + " errorMsg = " + data);
            }

            @Override
            public void onError(int code, String error) {
                LogHelper.e(TAG, "update onError code=" + code + " error=" + error);
            }
        });
    }


    /**
     * @param url                更新接口
     * @param updateCallback     检查结果回调
     */
    private static void getGameVersionUpdateStatus(Activity activity, String url, final ResultCallback<JSONObject> updateCallback) {

        LogHelper.i(TAG, "getGameVersionUpdateStatus");

        final String packageName = activity.getPackageName();

        final String packageVersion = SDKInformation.getInstance().getPackageVersion();

        // The same timestamp string is both hashed into the signature and sent as a field, so the
        // signed value matches the sent one.
        final String timeStamp = CommonUtils.getSystemTimeMillis();

        final String plateform = SDKInformation.getInstance().getDeviceType();

        final String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

        final String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        // Concatenation order is fixed: package name, device type, game id, timestamp, version,
        // then the secret key. The key and the device type enter only the hash and are not sent as
        // fields.
        String encryptionStr = packageName + plateform + gameId + timeStamp + packageVersion + secretKey;

        final String encryption = MD5Util.getMd5(encryptionStr);

        Bundle requestBundle = new Bundle();

        requestBundle.putString("timeStamp", timeStamp);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("packageName", packageName);
        requestBundle.putString("packageVersion", packageVersion);
        requestBundle.putString("sign", encryption);

        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {

                LogHelper.i(TAG, "getGameVersionUpdateStatus callbackSuccess result:" + (response == null ? "null" : response.toString()));


                // A null response calls none of the callbacks, so update does nothing in that
                // case.
                if (response != null) {
                    // optInt gives 0 when result is missing or not a number, which takes the
                    // failure branch; only 1 counts as success, and data may be null if the reply
                    // has no data object.
                    int code = response.optInt("result");
                    String msg = response.optString("msg");

                    if (code == 1) {
                        JSONObject data = response.optJSONObject("data");
                        updateCallback.onSuccess(1, data);
                    } else {
                        updateCallback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "getGameVersionUpdateStatus callbackError:" + error);
                // Transport errors use the fixed code 10001, kept apart from the 0 used when the
                // server answers with a non-success result.
                updateCallback.onError(10001, error);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, netCallback);
    }

    /**
     * 处理数据
     *
     * @param activity          当前ACTIVITY
     * @param data              接口返回数据
     * @param title             更新对话框标题
     * @param msg               更新弹框文案
     * @param confirmButtonText 更新按钮文案
     */
    private static void handleCallbackSuccess(final Activity activity, JSONObject data, String title, String msg, String confirmButtonText) {
        // data is null when the reply had no data object, and the flow ends quietly.
        if (data == null) {
            return;
        }

        // A missing UPDATE reads as 0, so the dialog appears only for an explicit 1 together with
        // a non-empty DOWNLOAD_URL.
        int update = data.optInt("UPDATE");

        if (update == 1) {

            final String url = data.optString("DOWNLOAD_URL");

            if (StringVerifyUtil.isNotEmpty(url)) {
                showUpdateDialog(activity, title, msg, confirmButtonText, url);
            }
        }
    }

    /**
     * 弹出更新对话框
     */
    private static void showUpdateDialog(final Activity activity, String title, String msg, String confirmButtonText, final String downloadUrl) {

        // The reply arrives asynchronously, so the activity may be gone by then; the dialog is
        // shown only if CommonUtils still reports it valid.
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }

        // Only a positive button is set; the URL it opens was fixed when the dialog was built.
        MaterialDialog materialDialog = new MaterialDialog(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(confirmButtonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goUpdate(activity, downloadUrl);
                    }
                });

        materialDialog.show();
    }


    /**
     * 跳转更新
     *
     * @param activity    当前ACTIVITY
     * @param downloadUrl 下载地址
     */
    private static void goUpdate(Activity activity, String downloadUrl) {
        // ACTION_VIEW hands the URL to whichever app handles it; with none, nothing opens.
        Uri uri = Uri.parse(downloadUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Catching ActivityNotFoundException keeps a missing handler from propagating out of
            // the click listener; the failure is only logged.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "goUpdate no app opens " + downloadUrl);
        }
    }
}
