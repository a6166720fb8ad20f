/*
 * Coordinates resupply of purchases as a process-wide singleton that holds a task queue, a
 * three-thread pool and the current OnContactServiceAction. Two flows share the queue. In the
 * first, init loads purchases saved on file as REINGAME tasks, and showReInGameResupplyDialog
 * offers to run them. In the second, showPurchaseResupplyDialog clears the queue, inserts and
 * saves the current purchase as a PURCHASE task, and runs it on confirm. Dialogs are always built
 * inside runOnUiThread. In the purchase flow, a failed task leads to a remind dialog whose buttons
 * route to the action, or finish the activity when no action is set.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyTask;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

import java.util.List;

public class ResupplyManager {

    public static final String TAG = "ResupplyManager";

    private QueueManager mQueueManager = new QueueManager();
    private ThreadPoolManager mThreadPoolManager = new ThreadPoolManager();
    /**
     * Set by showPurchaseResupplyDialog and kept afterwards, so later dialogs and task callbacks
     * report to the most recently passed action; when it is null they finish the activity instead.
     */
    private OnContactServiceAction mAction;
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private static volatile ResupplyManager instance = null;

    private ResupplyManager() {
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two threads from each creating one.
     */
    public static ResupplyManager getInstance() {
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads purchases saved in files as REINGAME tasks; calling it twice adds the same purchases
     * again.
     */
    public synchronized void init(Context context) {
        List<ResupplyPurchaseInfo> resupplyPurchaseInfo = PurchaseFileUtils.getAllPurchaseInfo(context);
        // A null or empty list leaves the queue unchanged.
        if (resupplyPurchaseInfo != null && resupplyPurchaseInfo.size() > 0) {
            for (ResupplyPurchaseInfo purchaseInfo : resupplyPurchaseInfo) {
                ResupplyTask resupplyTask = new ResupplyTask(ResupplyTask.REINGAME, purchaseInfo);
                mQueueManager.add(resupplyTask);
            }

        }
    }

    /**
     * The current purchase goes in at the head as a PURCHASE task and is also written to file,
     * so it survives a restart and init can reload it.
     */
    private synchronized void insertResupplyInfo(Context context, ResupplyPurchaseInfo purchaseInfo) {
        // A null purchaseInfo is ignored: nothing is queued and nothing is written to file.
        if (purchaseInfo != null && mQueueManager != null) {
            ResupplyTask resupplyTask = new ResupplyTask(ResupplyTask.PURCHASE, purchaseInfo);
            mQueueManager.insert(resupplyTask, 0);
            PurchaseFileUtils.saveDataInFile(context.getApplicationContext(), purchaseInfo);
        }

    }

    public void showReInGameResupplyDialog(final Activity activity) {
        if (CommonUtils.isValidActivity(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Exceptions are only printed here; unlike the purchase flow, no callback is
                    // told of the failure.
                    try {
                        showReInGameDialog(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showReInGameDialog(final Activity activity) {
        // With an empty queue no dialog is shown, so calling this before init, or after the tasks
        // are drained, does nothing.
        if (mQueueManager != null && mQueueManager.getQueueSize() > 0) {
            if (CommonUtils.isValidActivity(activity)) {
                LogHelper.e(TAG, "show dialog");
                ResupplyDialog resupplyDialog = new ResupplyDialog(activity);
                resupplyDialog.setCanceled(false)
                        .setContent(ResourceUtils.getStringId(activity, "r1_sdk_ingame_resupply_tips"))
                        .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), ResupplyDialog.NO_BUTTON, new OnBtnClickListener() {
                            @Override
                            public void onConfirm() {
                                doReInGameResupply(activity);
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show();
            }
        }
    }

    private void doReInGameResupply(Activity activity) {
        if (mThreadPoolManager != null && mQueueManager != null) {
            // The loop pops tasks until the queue reports empty; each task gets the pool and the
            // queue, and receives no callback in this flow.
            while (mQueueManager.getQueueSize() > 0) {
                LogHelper.i(TAG, "doReInGameResupply queue size = " + mQueueManager.getQueueSize());
                ResupplyTask resupplyTask = mQueueManager.pop();
                resupplyTask.execute(activity, mThreadPoolManager, mQueueManager);
            }
        }
    }

    public void showPurchaseResupplyDialog(final Activity activity, final ResupplyPurchaseInfo purchaseInfo, OnContactServiceAction action) {
        // The action is replaced before the activity check, so it changes even when no dialog is
        // shown.
        mAction = action;
        if (CommonUtils.isValidActivity(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showPurchaseDialog(activity, purchaseInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If building the dialog throws, the caller hears of it as a resupply
                        // failure.
                        if (mAction != null) {
                            mAction.onResupplyFailure();
                        }
                    }
                }
            });
        }
    }

    private void showPurchaseDialog(final Activity activity, ResupplyPurchaseInfo purchaseInfo) {
        // Clearing first drops any tasks that init loaded, so this flow resupplies only the
        // current purchase.
        mQueueManager.clear();
        // The purchase is queued and saved before the activity check, so it is kept on file even
        // when the dialog cannot be shown.
        insertResupplyInfo(activity, purchaseInfo);
        if (CommonUtils.isValidActivity(activity)) {
            ResupplyDialog resupplyDialog = new ResupplyDialog(activity);
            resupplyDialog.setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_purchase_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), ResupplyDialog.NO_BUTTON, new OnBtnClickListener() {
                        @Override
                        public void onConfirm() {
                            doPurchaseResupply(activity);
                        }

                        @Override
                        public void onCancel() {
                            // Cancel is passed on only when an action is set; unlike the task
                            // callbacks below, a null action does not finish the activity here.
                            if (mAction != null) {
                                mAction.onResupplyCancel();
                            }
                        }
                    }).show();
        }
    }

    private void doPurchaseResupply(final Activity activity) {
        if (mThreadPoolManager != null && mQueueManager != null) {
            while (mQueueManager.getQueueSize() > 0) {
                LogHelper.i(TAG, "doPurchaseResupply queue size = " + mQueueManager.getQueueSize());
                ResupplyTask resupplyTask = mQueueManager.pop();
                // Each popped task gets a callback that reports to mAction, and finishes the
                // activity instead when no action is set.
                resupplyTask.execute(activity, mThreadPoolManager, mQueueManager, new ResupplyCallback() {

                    @Override
                    public void onResupplySuccess() {
                        if (mAction != null) {
                            mAction.onResupplySuccess();
                        } else if (activity != null) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onResupplyFailure() {
                        // A failed task does not report failure directly; the remind dialog lets
                        // the user choose between contacting service and trying later.
                        showRemindDialog(activity);
                    }

                    @Override
                    public void onResupplyCancel() {
                        if (mAction != null) {
                            mAction.onResupplyCancel();
                        } else if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
        }
    }

    public void showRemindDialog(final Activity activity) {
        if (CommonUtils.isValidActivity(activity)) {
            // Posted with runOnUiThread so the dialog is built on the UI thread whichever thread
            // calls this, including a task's failure callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showRemind(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mAction != null) {
                            mAction.onResupplyFailure();
                        }
                    }
                }
            });
        }
    }

    private void showRemind(final Activity activity) {
        if (CommonUtils.isValidActivity(activity)) {
            ResupplyDialog repairDialog = new ResupplyDialog(activity);
            repairDialog
                    .setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_contact_service"),
                            ResourceUtils.getStringId(activity, "r1_sdk_retry_later"), new OnBtnClickListener() {

                                @Override
                                public void onConfirm() {
                                    // Contact service goes to the action's onContactService, which
                                    // PurchaseView maps to the same 10001 failure result.
                                    if (mAction != null) {
                                        mAction.onContactService();
                                    } else if (activity != null) {
                                        activity.finish();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    // The retry-later button is reported as a resupply failure.
                                    if (mAction != null) {
                                        mAction.onResupplyFailure();
                                    } else if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            })
                    .show();

        }
    }
}
