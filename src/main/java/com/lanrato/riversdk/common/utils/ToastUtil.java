/*
 * Shows a short toast from any thread: on the main thread it runs at once, and on other threads it
 * is posted to the main looper, since a toast needs a Looper thread.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast on the main thread, whatever thread asks for it.
 */
public class ToastUtil {

    public static void toastByData(final Context context, final String msg) {
        // A null context shows nothing.
        if (context == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
