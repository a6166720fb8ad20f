/*
 * Builds a multipart form POST with the parameters followed by one file part. It wraps the body in
 * ProgressRequestBody so the listener sees upload progress before it gets the parsed result or the
 * failure.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import android.util.Pair;

import com.lanrato.riversdk.net.okhttp.plus.listener.UploadListener;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Multipart upload from OkHttpProxy.upload(): the parameters as form fields, then the file under
 * the pair's key, posted with upload progress.
 */
public class UploadRequestBuilder extends OkRequestBuilder<UploadRequestBuilder> {

    /**
     * first is the form field name of the file part, and second is the file to send.
     */
    private Pair<String, File> mFile;

    UploadRequestBuilder() {
    }

    public UploadRequestBuilder file(Pair<String, File> file) {
        this.mFile = file;
        return this;
    }

    public <T> void start(UploadListener<T> listener) {
        Request request;
        try {
            // A missing pair, a null key or file, or a path that is not a regular file (absent, or
            // a directory) fails through deliverFailure before any request is built.
            if (mFile == null || mFile.first == null || mFile.second == null || !mFile.second.isFile()) {
                throw new IOException("no file to upload: " + (mFile == null ? null : mFile.second));
            }
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
            File file = mFile.second;
            // The content type is guessed from the file name's extension; an unknown extension
            // falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
            body.addFormDataPart(mFile.first, file.getName(), RequestBody.create(file, mediaType));
            // The progress wrapper covers the whole multipart body, so the counted bytes include
            // the form fields and boundaries as well as the file.
            request = newRequest(parseUrl()).post(new ProgressRequestBody(body.build(), listener)).build();
        } catch (IOException e) {
            listener.deliverFailure(e);
            return;
        }
        // UploadListener extends OkCallback, so the same send path delivers the parsed result or
        // the failure.
        send(request, listener);
    }
}
