package com.lanrato.riversdk.core.resupply.manager;

import com.lanrato.riversdk.core.resupply.model.ResupplyTask;

import java.util.LinkedList;

/**
 * Thread-safe queue of the resupply tasks waiting to run; tasks are taken from the head.
 */
public class QueueManager {

    public static final String TAG = "QueueManager";

    /**
     * Every access is synchronized on this object.
     */
    private final LinkedList<ResupplyTask> mQueue = new LinkedList<>();

    public synchronized void add(ResupplyTask task) {
        // Null tasks are dropped, so a null from pop always means an empty queue.
        if (task != null) {
            mQueue.add(task);
        }
    }

    /**
     * Puts the task at the index (clamped to the queue's bounds); 0 = run it next.
     */
    public synchronized void insert(ResupplyTask task, int index) {
        if (task == null) {
            return;
        }
        // E.g. with 3 tasks, index 10 goes to 3 (the end) and -2 to 0.
        int pos = Math.max(0, Math.min(index, mQueue.size()));
        mQueue.add(pos, task);
    }

    public synchronized int getQueueSize() {
        return mQueue.size();
    }

    /**
     * Removes and returns the first task, null when the queue is empty.
     */
    public synchronized ResupplyTask pop() {
        return mQueue.isEmpty() ? null : mQueue.removeFirst();
    }

    public synchronized boolean remove(ResupplyTask task) {
        // Removes the first equal task only; false when it is not queued.
        return mQueue.remove(task);
    }

    public synchronized void clear() {
        mQueue.clear();
    }
}
