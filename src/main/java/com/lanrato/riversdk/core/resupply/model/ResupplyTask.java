/*
 * Retries sending a purchase request up to three times on a thread pool. When a request succeeds
 * it deletes the saved copy of the record, and after the final failure it writes the record to
 * disk. execute picks the next step from the success flag and the attempt count. runTask builds a
 * Runnable that raises the count and calls doRequest, and the network callback sets the flags and
 * calls afterExecute, which re-enters execute. The task shares its queue and pool with other
 * tasks, and destory nulls its state once it ends, so the getters then fall back to 0, false and
 * null.
 */
package com.lanrato.riversdk.core.resupply.model;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.manager.QueueManager;
import com.lanrato.riversdk.core.resupply.manager.ThreadPoolManager;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ResupplyTask {
    public static final String TAG = "ResupplyTask";

    /**
     * Checked for exact equality in execute: after the third failed request the count reads 3, and
     * the record is persisted instead of retried.
     */
    public static final int MAX_RESUPPLY_TIME = 3;
    /**
     * PURCHASE makes doRequest pass true as the purchase flag to the post request, and REINGAME
     * lets loop re-run execute while the queue holds tasks.
     */
    public static final int REINGAME = 1;
    public static final int PURCHASE = 2;

    private ResupplyPurchaseInfo mPurchaseInfo;
    /**
     * Attempts so far, incremented inside the Runnable before each request and nulled by destory.
     */
    private AtomicInteger mSupplyTimes = new AtomicInteger(0);
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    private AtomicBoolean mIsSuccess = new AtomicBoolean(false);

    private int mRunPos = PURCHASE;
    private Activity mActivity;
    private ResupplyCallback mCallback;
    /**
     * Built once by runTask, reused for every attempt, exposed through getTask and cleared by
     * destory.
     */
    private Runnable mTask = null;
    private ThreadPoolManager mThreadPoolManager = null;
    private QueueManager mQueueManager = null;

    public ResupplyTask(int runPos, ResupplyPurchaseInfo purchaseInfo) {
        this.mRunPos = runPos;
        this.mPurchaseInfo = purchaseInfo;
    }

    public void execute(Activity activity, ThreadPoolManager threadPoolManager, QueueManager queueManager) {
        execute(activity, threadPoolManager, queueManager, null);
    }

    /**
     * With an invalid activity or a missing manager it returns without storing anything. Trace:
     * the first call runs attempt 1, which fails, and afterExecute calls execute again with the
     * count at 1, so attempt 2 runs. If all three attempts fail, the fourth call sees a count of
     * 3, saves the record and reports failure. If attempt 2 succeeds, the third call reports
     * success.
     */
    public void execute(Activity activity, ThreadPoolManager threadPoolManager, QueueManager queueManager, ResupplyCallback callback) {
        if (!CommonUtils.isValidActivity(activity) || threadPoolManager == null || queueManager == null) {
            return;
        }
        LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " times = " + getSupplyTimes());
        mActivity = activity;
        mCallback = callback;
        mThreadPoolManager = threadPoolManager;
        mQueueManager = queueManager;
        if (isSuccess()) {
            // getPurchaseInfo() must be read before destory nulls it, so the delete has to stay
            // ahead of destory.
            PurchaseFileUtils.deleteFile(activity.getApplicationContext(), getPurchaseInfo().getFileName());
            destory();
            mQueueManager.remove(this);
            if (callback != null) {
                callback.onResupplySuccess();
            }
        } else {
            if (getSupplyTimes() == MAX_RESUPPLY_TIME) {
                PurchaseFileUtils.saveDataInFile(activity.getApplicationContext(), getPurchaseInfo());
                destory();
                mQueueManager.remove(this);
                if (callback != null) {
                    callback.onResupplyFailure();
                }
            } else {
                runTask();
            }
        }
    }

    /**
     * The null checks inside the Runnable cover the case where destory has cleared the fields
     * before the pool runs it.
     */
    private void runTask() {
        if (mTask == null) {
            mTask = new Runnable() {
                @Override
                public void run() {
                    if (mIsRunning != null) {
                        mIsRunning.set(true);
                    }
                    if (mSupplyTimes != null) {
                        mSupplyTimes.getAndIncrement();
                    }
                    if (mPurchaseInfo != null) {
                        mPurchaseInfo.setRetry();
                    }
                    doRequest();
                }
            };
        }
        mThreadPoolManager.runTask(this);
    }

    /**
     * When the record, its URL or its request entity is missing, no callback fires, so this
     * attempt ends without reaching afterExecute.
     */
    private void doRequest() {
        if (mPurchaseInfo == null || !StringVerifyUtil.isNotEmpty(mPurchaseInfo.getUrl()) || mPurchaseInfo.getPurchaseRequestEntity() == null) {
            return;
        }
        boolean isPurchase = getRunPosition() == PURCHASE;
        NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                if (mIsSuccess != null) {
                    mIsSuccess.set(true);
                }
                if (mIsRunning != null) {
                    mIsRunning.set(false);
                }
                LogHelper.d(TAG, "doRequest callbackSuccess result = " + (response == null ? "" : response.toString()));
                afterExecute();
            }

            @Override
            public void callbackError(String error) {
                if (mIsSuccess != null) {
                    mIsSuccess.set(false);
                }
                if (mIsRunning != null) {
                    mIsRunning.set(false);
                }
                LogHelper.d(TAG, "doRequest callbackError error = " + error);
                afterExecute();
            }
        };
        // Writes the retry value, as updated by setRetry in the Runnable, into the request entity
        // as a string before each post.
        mPurchaseInfo.getPurchaseRequestEntity().put("retry", String.valueOf(mPurchaseInfo.getRetryTime()));
        DoRequestUtil.getInstance().doPostRequest(mActivity,
                mPurchaseInfo.getUrl(),
                mPurchaseInfo.getPurchaseRequestEntity(),
                isPurchase, callback);
    }

    /**
     * A REINGAME task re-enters execute without a callback while the queue still holds tasks; any
     * other case just clears the state.
     */
    private void loop() {
        if (getRunPosition() == REINGAME && mQueueManager != null && mQueueManager.getQueueSize() > 0 && mThreadPoolManager != null) {
            execute(mActivity, mThreadPoolManager, mQueueManager);
        } else {
            destory();
        }
    }

    /**
     * A failed task is added back to the queue before execute runs again. execute then either
     * starts another attempt or, at the cap, removes the task and persists the record. A
     * successful task goes straight to the cleanup in execute.
     */
    private void afterExecute() {
        if (!isSuccess()) {
            mQueueManager.add(this);
        }
        execute(mActivity, mThreadPoolManager, mQueueManager, mCallback);
    }

    public Runnable getTask() {
        return mTask;
    }

    public int getSupplyTimes() {
        return mSupplyTimes == null ? 0 : mSupplyTimes.get();
    }

    public boolean isRunning() {
        return mIsRunning == null ? false : mIsRunning.get();
    }

    public boolean isSuccess() {
        return mIsSuccess == null ? false : mIsSuccess.get();
    }

    public int getRunPosition() {
        return mRunPos;
    }

    public ResupplyPurchaseInfo getPurchaseInfo() {
        return mPurchaseInfo;
    }

    /**
     * After this call getSupplyTimes returns 0, isRunning and isSuccess return false, and
     * getPurchaseInfo returns null.
     */
    public void destory() {
        mTask = null;
        mPurchaseInfo = null;
        mSupplyTimes = null;
        mIsSuccess = null;
        mIsRunning = null;
    }
}
