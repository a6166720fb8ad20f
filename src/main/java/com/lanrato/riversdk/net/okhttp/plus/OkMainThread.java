package com.lanrato.riversdk.net.okhttp.plus;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts the callbacks of this HTTP layer to the main thread, where callers touch the UI.
 */
public final class OkMainThread {

    private OkMainThread() {
    }

    /**
     * This always posts, even from the main thread, so the callback runs after the current message
     * rather than inline.
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
