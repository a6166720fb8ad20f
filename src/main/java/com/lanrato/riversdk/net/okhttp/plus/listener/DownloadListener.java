package com.lanrato.riversdk.net.okhttp.plus.listener;

import com.lanrato.riversdk.net.okhttp.plus.OkMainThread;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Callback of a download. It writes a 2xx response body into filePath/fileName and reports the
 * progress, the written file or the failure on the main thread. A download that fails part-way
 * deletes the partly written file.
 */
public abstract class DownloadListener {

    private final String mFilePath;
    private final String mFileName;

    public DownloadListener(String filePath, String fileName) {
        this.mFilePath = filePath;
        this.mFileName = fileName;
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    public abstract void onUIProgress(Progress progress);

    /**
     * Called on the network thread with the finished response, which is closed here. Progress is
     * posted each time the whole percent changes; when the length is unknown, once at the end.
     */
    public final void deliverResponse(Response response) {
        // The file is opened for overwrite, so an existing file with this name is replaced.
        final File target = new File(mFilePath, mFileName);
        // This is set just before the output file is opened. A non-2xx or bodyless response
        // therefore never deletes an existing file.
        boolean writing = false;
        // try-with-resources closes the response on every path.
        try (Response r = response) {
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code() + " " + r.message() + " for " + r.request().url());
            }
            ResponseBody body = r.body();
            if (body == null) {
                throw new IOException("no response body for " + r.request().url());
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                // Missing parent directories are created. If that fails, the error shows up when
                // the file is opened.
                dir.mkdirs();
            }
            long total = body.contentLength();
            long current = 0;
            long lastPercent = -1;
            writing = true;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    // Progress is reported at each new whole percent. If every read fills the
                    // buffer, an 819200-byte body reports 1, 2, up to 100 percent.
                    if (total > 0 && current * 100 / total != lastPercent) {
                        lastPercent = current * 100 / total;
                        deliverProgress(current, total);
                    }
                }
            }
            // When the length is unknown, one report at the end uses current as the total; an
            // empty body reports nothing.
            if (total <= 0 && current > 0) {
                deliverProgress(current, current);
            }
            // Success is posted after both streams have closed, so the file is complete when
            // onSuccess runs.
            OkMainThread.post(() -> onSuccess(target));
        } catch (IOException e) {
            // Only a failure after the file was opened deletes it.
            if (writing) {
                target.delete();
            }
            deliverFailure(e);
        }
    }

    public final void deliverFailure(final Exception e) {
        OkMainThread.post(() -> onFailure(e));
    }

    private void deliverProgress(long currentBytes, long totalBytes) {
        final Progress progress = new Progress(currentBytes, totalBytes);
        OkMainThread.post(() -> onUIProgress(progress));
    }
}
