package com.lanrato.riversdk.net.okhttp.plus.listener;

import com.lanrato.riversdk.net.okhttp.plus.OkMainThread;
import com.lanrato.riversdk.net.okhttp.plus.callback.OkCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.OkBaseParser;

/**
 * Callback of a multipart upload: the result as in OkCallback, plus the progress of the bytes
 * sent, all on the main thread.
 */
public abstract class UploadListener<T> extends OkCallback<T> {

    public UploadListener(OkBaseParser<T> parser) {
        super(parser);
    }

    public abstract void onUIProgress(Progress progress);

    /**
     * Called on the network thread while the request body is written.
     */
    public final void deliverProgress(long currentBytes, long totalBytes) {
        final Progress progress = new Progress(currentBytes, totalBytes);
        OkMainThread.post(() -> onUIProgress(progress));
    }
}
