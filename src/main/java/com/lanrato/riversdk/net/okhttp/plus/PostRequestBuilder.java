/*
 * Builds a form POST from the shared builder state and enqueues it on the shared client.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import com.lanrato.riversdk.net.okhttp.plus.callback.OkCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * POST request from OkHttpProxy.post(): the parameters are sent as a url-encoded form body.
 */
public class PostRequestBuilder extends OkRequestBuilder<PostRequestBuilder> {

    PostRequestBuilder() {
    }

    public <T> void enqueue(OkCallback<T> callback) {
        Request request;
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            // The form is built before parseUrl runs. An invalid URL still throws before send, so
            // the callback receives a single failure and no call is enqueued.
            request = newRequest(parseUrl()).post(form.build()).build();
        } catch (IOException e) {
            callback.deliverFailure(e);
            return;
        }
        send(request, callback);
    }
}
