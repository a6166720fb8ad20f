/*
 * Wraps OkHttpProxy so callers can send asynchronous GET, POST, upload and download requests, plus
 * a blocking GET, and receive results through NetCallback. GET, POST and upload parse the text
 * body into a JSONObject, download hands back the File, and failures become an error message. When
 * asked, a request shows a progress dialog keyed by its URL. The request methods post SHOW and
 * DISMISS messages to a static Handler, which creates and removes dialogs in a static map on its
 * Looper. The last Activity passed with a show request is held statically and used to build later
 * dialogs.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;
import com.lanrato.riversdk.net.okhttp.plus.callback.OkCallback;
import com.lanrato.riversdk.net.okhttp.plus.listener.DownloadListener;
import com.lanrato.riversdk.net.okhttp.plus.listener.UploadListener;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.OkTextParser;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * <br> ClassName:   DoRequestUtil
 * <br> Description: 基于OkHttpProxy网络请求使用的工具类，提供GET、POST、文件下载、文件上传的请求方法
 */
public class DoRequestUtil {

    public static final String TAG = "DoRequestUtil";

    private static volatile DoRequestUtil instance;

    /**
     * Set by sendShowProgressMessage and read by showProgress when the message arrives; each show
     * request made with an Activity replaces it.
     */
    private static Activity mActivity;

    /**
     * Message what codes handled by mHandler; msg.obj carries the dialog tag, which is the request
     * URL.
     */
    public static final int SHOW_PROGRESS = 10000;
    public static final int DISMISS_PROGRESS = 10001;

    /**
     * Maps each tag to its open dialog and is only touched from mHandler, so show and dismiss run
     * one at a time on one thread. Two in-flight requests to one URL share a single entry, and
     * whichever finishes first removes it.
     */
    private static Map<String, SDKProgressDialog> mProgressDialogMap = new LinkedHashMap<>();

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * initialises this class. That thread must have a Looper, normally the main thread, and the
     * dialogs are then shown there.
     */
    private static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both send methods reject empty tags, so "" arises only from a null obj.
            String tag = msg.obj == null ? "" : msg.obj.toString();
            switch (msg.what) {
                case SHOW_PROGRESS:
                    showProgress(tag);
                    break;
                case DISMISS_PROGRESS:
                    dismissProgress(tag);
                    break;
            }
        }
    };

    private DoRequestUtil() {

    }

    /**
     * Double-checked creation locked on the class; the instance has no fields, because all shared
     * state is static.
     */
    public static DoRequestUtil getInstance() {
        if (instance == null) {
            synchronized (DoRequestUtil.class) {
                if (instance == null) {
                    instance = new DoRequestUtil();
                }
            }
        }
        return instance;
    }

    /**
     * One dialog per tag: while the tag already has one, no other is shown.
     */
    private static void showProgress(String tag) {
        if (CommonUtils.isValidActivity(mActivity)) {
            if (!mProgressDialogMap.containsKey(tag)) {
                SDKProgressDialog progressDialog = new SDKProgressDialog(mActivity);
                progressDialog.showDialog();
                mProgressDialogMap.put(tag, progressDialog);
            }

        }
    }

    /**
     * Removing the entry before dismissing makes repeated dismiss messages harmless. Upload and
     * download can send one from onUIProgress at 100% and another from onSuccess, and the second
     * finds no entry.
     */
    private static void dismissProgress(String tag) {
        if (StringVerifyUtil.isNotEmpty(tag) && mProgressDialogMap.containsKey(tag)) {
            SDKProgressDialog progressDialog = mProgressDialogMap.remove(tag);
            CommonUtils.dismissWithCheck(progressDialog);
        }
    }

    /**
     * Same as the overload below, without a progress dialog.
     */
    public synchronized void doGetRequest(final Context context, final String url, Map<String, String> params, final NetCallback<JSONObject> callback) {
        doGetRequest(context, url, params, false, callback);
    }

    /**
     * Locks this instance only while the call is built and enqueued; the response arrives later
     * through okCallback, outside the lock.
     */
    public synchronized void doGetRequest(final Context context, final String url, Map<String, String> params, final boolean isShowProgress, final NetCallback<JSONObject> callback) {
        LogHelper.i(TAG, "doGetRequest url = " + url);
        // An empty URL returns without ever invoking the callback, so a caller waiting on it gets
        // no answer.
        if (StringVerifyUtil.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequest the url is empty");
            return;
        }

        // The dialog is shown before the request is enqueued and dismissed in both onSuccess and
        // onFailure, so every finished request clears its tag's dialog.
        if (isShowProgress) {
            sendShowProgressMessage(context, url);
        }

        // An empty, null or invalid JSON body is reported through callbackError.
        OkCallback<String> okCallback = new OkCallback<String>(new OkTextParser()) {
            @Override
            public void onSuccess(int code, String result) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context, url);
                }
                LogHelper.i(TAG, "doGetRequest[url=" + url + "] onSuccess code=" + code + " result = " + (result == null ? "null" : result));
                if (callback != null) {
                    try {
                        JSONObject response = new JSONObject(result);
                        callback.callbackSuccess(response);
                    } catch (Exception e) {
                        LogHelper.e(TAG, "doGetRequest onSuccess parse error = " + e);
                        callback.callbackError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context, url);
                }
                LogHelper.w(TAG, "doGetRequest[url=" + url + "] onFailure :", e);
                // Failures go through requestFailureCallback, which turns a timeout into a
                // localised message; upload and download pass the raw exception message instead.
                requestFailureCallback(context, e, callback);
            }
        };
        // A new proxy per request. The URL doubles as the request tag, which cancelRequest relies
        // on.
        OkHttpProxy proxy = new OkHttpProxy();
        proxy.get().
                url(url)
                .tag(url)
                .setParams(params)
                .enqueue(okCallback)
        ;
    }

    /**
     * Blocks the calling thread, but takes no lock, so async calls from other threads do not wait
     * for it. An IOException is logged and returns null, as does an empty URL.
     */
    public Response doGetRequestSync(final String url, Map<String, String> params) {
        Response response = null;
        LogHelper.i(TAG, "doGetRequestSync url = " + url);
        if (StringVerifyUtil.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequestSync the url is empty");
            return response;
        }
        try {
            OkHttpProxy proxy = new OkHttpProxy();
            response = proxy.get().
                    url(url)
                    .tag(url)
                    .setParams(params)
                    .execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public synchronized void doPostRequest(final Context context, final String url, Map<String, String> params, final NetCallback<JSONObject> callback) {
        doPostRequest(context, url, params, false, callback);
    }

    /**
     * Follows doGetRequest step for step with POST, including the same parsing, dialog and failure
     * handling.
     */
    public synchronized void doPostRequest(final Context context, final String url, Map<String, String> params, final boolean isShowProgress, final NetCallback<JSONObject> callback) {
        LogHelper.i(TAG, "doPostRequest url = " + url);
        if (StringVerifyUtil.isEmpty(url)) {
            LogHelper.i(TAG, "doPostRequest the url is empty");
            return;
        }

        if (isShowProgress) {
            sendShowProgressMessage(context, url);
        }

        OkCallback<String> okCallback = new OkCallback<String>(new OkTextParser()) {
            @Override
            public void onSuccess(int code, String result) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context, url);
                }
                LogHelper.i(TAG, "doPostRequest[url=" + url + "] onSuccess code=" + code + " result = " + (result == null ? "null" : result));
                if (callback != null) {
                    try {
                        JSONObject response = new JSONObject(result);
                        callback.callbackSuccess(response);
                    } catch (Exception e) {
                        LogHelper.e(TAG, "doPostRequest onSuccess parse error = " + e);
                        callback.callbackError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context, url);
                }
                LogHelper.w(TAG, "doPostRequest[url=" + url + "] onFailure :", e);
                requestFailureCallback(context, e, callback);
            }
        };
        OkHttpProxy proxy = new OkHttpProxy();
        proxy.post().
                url(url)
                .tag(url)
                .setParams(params)
                .enqueue(okCallback)
        ;
    }

    /**
     * The URL is not checked for being empty, unlike the GET and POST methods.
     */
    public synchronized void uploadFile(final Context context, final String url, final String fileParamsKey, final String filePath, Map<String, String> params, final boolean isShowProgress, final NetCallback<JSONObject> callback) {
        LogHelper.i(TAG, "uploadFile url = " + url + " fileParamsKey = " + fileParamsKey + " filePath = " + filePath);
        // Checked before the dialog is shown, so a missing file reports "file is not exist!" with
        // no dialog to dismiss.
        File file = new File(filePath);
        if (!file.exists()) {
            if (callback != null) {
                callback.callbackError("file is not exist!");
            }
            return;
        }

        if (isShowProgress) {
            sendShowProgressMessage(context, url);
        }

        Pair<String, File> pair = new Pair<>(fileParamsKey, file);
        UploadListener<String> listener = new UploadListener<String>(new OkTextParser()) {

            @Override
            public void onSuccess(int code, String result) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context, url);
                }
                LogHelper.i(TAG, "uploadFile[url=" + url + "] onSuccess code=" + code + " result = " + (result == null ? "null" : result));
                if (callback != null) {
                    try {
                        JSONObject response = new JSONObject(result);
                        callback.callbackSuccess(response);
                    } catch (Exception e) {
                        LogHelper.e(TAG, "uploadFile onSuccess parse error = " + e);
                        callback.callbackError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context, url);
                }
                LogHelper.w(TAG, "uploadFile[url=" + url + "] onFailure :", e);
                if (callback != null) {
                    callback.callbackError(e.getMessage());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // Sends a dismiss once the bytes sent reach the total, ahead of onSuccess, whose
                // later dismiss then does nothing. With a total of 0 and nothing sent this also
                // fires, and the zero check below then skips the division.
                if (progress != null && progress.getCurrentBytes() == progress.getTotalBytes()) {
                    if (isShowProgress) {
                        sendDismissProgressMessage(context, url);
                    }
                }
                if (progress == null || progress.getTotalBytes() == 0) {
                    return;
                }
                // Integer percent, e.g. 512 of 2048 bytes gives 25.
                long progressValue = progress.getCurrentBytes() * 100L / progress.getTotalBytes();
                LogHelper.w(TAG, "uploadFile[url=" + url + "] onUIProgress progress:" + progressValue + "%");
            }
        };
        OkHttpProxy okHttpProxy = new OkHttpProxy();
        okHttpProxy.upload().
                url(url)
                .tag(url)
                .file(pair)
                .setParams(params)
                .start(listener)
        ;
    }

    public synchronized void downloadFile(final Context context, final String url, final String fileName, final String filePath, final boolean isShowProgress, final NetCallback<File> callback) {
        LogHelper.i(TAG, "downloadFile url = " + url + " fileName = " + fileName + " filePath = " + filePath);
        // filePath is treated as the target directory and created with any missing parents;
        // fileName is passed to DownloadListener with it.
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        if (isShowProgress) {
            sendShowProgressMessage(context, url);
        }

        OkHttpProxy okHttpProxy = new OkHttpProxy();
        okHttpProxy.
                download(url, new DownloadListener(filePath, fileName) {


                    @Override
                    public void onSuccess(File t) {
                        if (isShowProgress) {
                            sendDismissProgressMessage(context, url);
                        }
                        LogHelper.i(TAG, "downFile[url=" + url + "] onSuccess");
                        if (callback != null) {
                            callback.callbackSuccess(t);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (isShowProgress) {
                            sendDismissProgressMessage(context, url);
                        }
                        LogHelper.w(TAG, "downloadFile[url=" + url + "] onFailure :", e);
                        if (callback != null) {
                            callback.callbackError(e.getMessage());
                        }
                    }

                    @Override
                    public void onUIProgress(Progress progress) {
                        if (progress != null && progress.getCurrentBytes() == progress.getTotalBytes()) {
                            if (isShowProgress) {
                                sendDismissProgressMessage(context, url);
                            }
                        }
                        if (progress == null || progress.getTotalBytes() == 0) {
                            return;
                        }
                        // Integer division truncates, so 3 of 7 bytes gives 300 / 7 = 42.
                        // Multiplying by 100L before dividing prevents every value below the total
                        // from becoming 0.
                        long progressValue = progress.getCurrentBytes() * 100L / progress.getTotalBytes();
                        LogHelper.w(TAG, "downloadFile[url=" + url + "] onUIProgress progress:" + progressValue + "%");
                    }
                });
    }

    /**
     * A null callback makes this do nothing. A SocketTimeoutException with a context available is
     * reported through the string resource r1_sdk_request_timeout, resolved through ResourceUtils.
     * Any other failure, or a missing context, passes e.getMessage(), which may be null.
     */
    private void requestFailureCallback(Context context, Throwable e, NetCallback<JSONObject> callback) {
        if (callback != null) {
            String msg = e.getMessage();
            if (context != null && e instanceof SocketTimeoutException) {
                msg = context.getString(ResourceUtils.getStringId(context, "r1_sdk_request_timeout"));
            }
            callback.callbackError(msg);
        }
    }

    /**
     * Only an Activity context can host a dialog, so other contexts show none, and their later
     * dismiss messages find nothing to remove. The Activity is stored before it is validated, so
     * an invalid one still replaces mActivity.
     */
    private void sendShowProgressMessage(Context context, String tag) {
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            if (CommonUtils.isValidActivity(mActivity) && mHandler != null && StringVerifyUtil.isNotEmpty(tag)) {
                Message msg = Message.obtain();
                msg.obj = tag;
                msg.what = SHOW_PROGRESS;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Needs no Activity, because dismissal works on the tag alone.
     */
    private void sendDismissProgressMessage(Context context, String tag) {
        if (mHandler != null && StringVerifyUtil.isNotEmpty(tag)) {
            Message msg = Message.obtain();
            msg.obj = tag;
            msg.what = DISMISS_PROGRESS;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Passes the URL to OkHttpProxy.cancel. The GET, POST, upload and blocking GET methods set
     * their URL as the tag, and an empty URL is ignored.
     */
    public void cancelRequest(String url) {
        if (!StringVerifyUtil.isEmpty(url)) {
            OkHttpProxy okHttpProxy = new OkHttpProxy();
            okHttpProxy.cancel(url);
        }
    }

}
