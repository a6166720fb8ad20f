/*
 * Sends install data to a server, with up to three attempts in total. onCreate records whether an
 * earlier run already got a successful report and then starts attempt 1. Each attempt runs on a
 * new thread that fills in the Google advertising ID if SDKInformation has none, then posts a
 * message to the static handler, which calls report on the handler's thread. report posts the
 * request bundle, minus its url, to that url. A result of 1 sets the first-run flag in
 * preferences, while any other result or a network error starts the next attempt.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

/**
 * 处理发送SDK安装数据到服务器逻辑
 */
public class SDKTrackerManager {
    public static final String TAG = "SDKTrackerManager";
    public static final int REPORT_INSTALL_INFO = 10000;
    /**
     * Static Activity read by handleMessage, because the message carries only the bundle and the
     * attempt count; onCreate sets it before any message can be sent.
     */
    private static Activity mActivity;
    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that first
     * initializes this class, and report runs on that thread.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REPORT_INSTALL_INFO:
                    final int count = msg.arg1;
                    final Bundle requestBundle = (Bundle) msg.obj;

                    //start to report
                    report(mActivity, requestBundle, count);
                    break;
                default:
                    break;
            }
        }
    };

    public static void onCreate(Activity activity, Bundle requestBundle) {
        mActivity = activity;
        //读取SharePreference配置，判断是否第一次安装
        boolean isFirst = ApplicationPrefUtils.getBoolean(activity.getApplicationContext(), ADPlugin.FIRST_RUN_FLAG, false);
        // The flag becomes true only after a successful report, so 1 is set on every run until the
        // server has returned result 1, and 0 afterwards; the report is started either way.
        if (!isFirst) {
            UserInformation.getInstance().setFirstRunFlag(1);
        } else {
            UserInformation.getInstance().setFirstRunFlag(0);
        }

        startGMTracker(activity, requestBundle, 1);
    }

    private static void startGMTracker(final Activity activity, final Bundle requestBundle, final int requestCount) {
        // Attempts are counted from 1: attempts 1, 2 and 3 run, and a failure of attempt 3 calls
        // this with 4, which does nothing, so retries stop there.
        if (requestCount <= 3) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String gpid = SDKInformation.getInstance().getGpid();
                    // The ID is looked up only when SDKInformation holds none, and it is stored
                    // there so that later attempts reuse it.
                    if (StringVerifyUtil.isEmpty(gpid)) {
                        gpid = CommonUtils.getGoogleAdvertisingId(activity);
                        SDKInformation.getInstance().setGpid(activity, gpid);
                    }

                    Message message = Message.obtain();
                    message.what = REPORT_INSTALL_INFO;
                    message.arg1 = requestCount;
                    message.obj = requestBundle;
                    mHandler.sendMessage(message);
                }
            }).start();
        }
    }

    private static void report(Activity activity, Bundle requestBundle, final int requestCount) {
        String install_url = requestBundle.getString("url");
        //the url stays in requestBundle so that a retry can still read it
        Bundle params = new Bundle(requestBundle);
        params.remove("url");
        final RequestEntity requestEntity = new RequestEntity(params);
        DoRequestUtil.getInstance().doPostRequest(activity, install_url, requestEntity, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                // optInt gives 0 when result is missing or not numeric, which counts as a failure
                // and starts the next attempt.
                int retValue = response.optInt("result");
                if (retValue == 1) {
                    ApplicationPrefUtils.setBoolean(activity, ADPlugin.FIRST_RUN_FLAG, true);
                } else {
                    //retry the report
                    startGMTracker(activity, requestBundle, requestCount + 1);
                }
            }

            @Override
            public void callbackError(String error) {
                //retry the report
                startGMTracker(activity, requestBundle, requestCount + 1);
            }
        });
    }
}
