/*
 * Wraps a request body so that writing it passes through a counting sink. Upload progress is
 * reported from the network thread while okhttp sends the body.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import com.lanrato.riversdk.net.okhttp.plus.listener.UploadListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Request body that counts the bytes written by the wrapped body and reports them to the upload
 * listener each time the whole percent changes (the last report has current == total).
 */
class ProgressRequestBody extends RequestBody {

    private final RequestBody mDelegate;
    private final UploadListener<?> mListener;

    ProgressRequestBody(RequestBody delegate, UploadListener<?> listener) {
        this.mDelegate = delegate;
        this.mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mDelegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        // A new counting sink is made for each writeTo, so a body written again starts its count
        // from zero.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long mCurrent;
            // Starting at -1 makes the first write report even when it rounds down to 0 percent.
            private long mLastPercent = -1;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                mCurrent += byteCount;
                // Progress is skipped when the length is unknown (-1) or zero, which also avoids
                // dividing by zero. For example, with total 200, writes of 3 bytes and then 1 byte
                // give 1 percent and then 2 percent, two reports.
                if (total > 0 && mCurrent * 100 / total != mLastPercent) {
                    mLastPercent = mCurrent * 100 / total;
                    mListener.deliverProgress(mCurrent, total);
                }
            }
        });
        mDelegate.writeTo(counting);
        // The Okio buffer hands bytes to the forwarding sink only as it emits them. The flush
        // pushes out the tail, so the last bytes are counted and reach the real sink.
        counting.flush();
    }
}
