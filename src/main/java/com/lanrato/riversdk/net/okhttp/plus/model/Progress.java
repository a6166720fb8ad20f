package com.lanrato.riversdk.net.okhttp.plus.model;

/**
 * Transfer progress of an upload or a download: the bytes moved so far and the total expected.
 */
public class Progress {

    private final long mCurrentBytes;
    private final long mTotalBytes;

    /**
     * As created by this layer, the total is above zero. It is the known length, or the bytes read
     * at the end of a download of unknown length.
     */
    public Progress(long currentBytes, long totalBytes) {
        this.mCurrentBytes = currentBytes;
        this.mTotalBytes = totalBytes;
    }

    public long getCurrentBytes() {
        return mCurrentBytes;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }
}
