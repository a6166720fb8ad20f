/*
 * Runs resupply task runnables on a fixed pool of MAX_THREAD_NUM threads that can be shut down and
 * rebuilt.
 */
package com.lanrato.riversdk.core.resupply.manager;

import com.lanrato.riversdk.core.resupply.model.ResupplyTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    public static final String TAG = "ThreadPoolManager";

    public static final int MAX_THREAD_NUM = 3;

    private boolean mIsShutDown = false;

    private ExecutorService mNewFixedThreadPool = null;

    public ThreadPoolManager() {
        mNewFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
    }

    public void runTask(ResupplyTask resupplyTask) {
        // Tasks that are null or carry no runnable are ignored.
        if (resupplyTask != null && resupplyTask.getTask() != null) {
            // After destory, the next runTask builds a new pool instead of failing.
            if (mIsShutDown) {
                mNewFixedThreadPool= Executors.newFixedThreadPool(MAX_THREAD_NUM);
                mIsShutDown = false;
            }
            if (mNewFixedThreadPool != null && !mNewFixedThreadPool.isTerminated() && !mNewFixedThreadPool.isShutdown()) {
                mNewFixedThreadPool.submit(resupplyTask.getTask());
            }
        }
    }

    public void destory() {
        mIsShutDown = true;
        if (mNewFixedThreadPool != null) {
            // shutdownNow interrupts running tasks and discards queued ones that have not started.
            mNewFixedThreadPool.shutdownNow();
        }
        mNewFixedThreadPool = null;
    }
}
