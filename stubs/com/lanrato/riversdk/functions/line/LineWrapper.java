// Stand-in for the LINE SDK wrapper (functions.line.LineWrapper): a share with a url succeeds unless a test has
// the user cancel; each call is recorded (Trace "Line") and answered on the main looper, as after the LINE app
// returns.
package com.lanrato.riversdk.functions.line;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import standin.Trace;

/** Sharing to LINE. */
public class LineWrapper {

    /** LINE API code for a bad request. */
    public static final int ERROR_BAD_REQUEST = 400;

    private static final LineWrapper INSTANCE = new LineWrapper();

    private static boolean cancelled;

    /** Result of a LINE share. */
    public interface LineCallback<T> {
        void onSuccess(T data);

        void onFailed(int code, String msg);

        void onCancel();
    }

    public static LineWrapper getInstance() {
        return INSTANCE;
    }

    /** Test only: the user cancels the next shares. */
    public static synchronized void setCancelled(boolean on) {
        cancelled = on;
    }

    public void lineShare(Activity activity, String title, String url, final LineCallback<Boolean> callback) {
        final boolean valid = url != null && !url.isEmpty();
        final boolean cancel;
        synchronized (LineWrapper.class) {
            cancel = cancelled;
        }
        Trace.add("Line", "share title=" + title + " url=" + url + (valid ? "" : " failed: the share url is empty"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    callback.onCancel();
                } else if (valid) {
                    callback.onSuccess(true);
                } else {
                    callback.onFailed(ERROR_BAD_REQUEST, "the share url is empty");
                }
            }
        });
    }
}
