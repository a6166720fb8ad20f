package com.lanrato.riversdk.net.okhttp.plus;

import com.lanrato.riversdk.net.okhttp.plus.callback.OkCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET request from OkHttpProxy.get(): the parameters are appended to the URL as query parameters.
 */
public class GetRequestBuilder extends OkRequestBuilder<GetRequestBuilder> {

    GetRequestBuilder() {
    }

    /**
     * Parameters are added after any query the URL already has, in insertion order, each encoded
     * by HttpUrl. For example, "/a?x=1" with {y: "b c"} gives "/a?x=1&y=b%20c".
     */
    private Request buildRequest() throws IOException {
        HttpUrl.Builder urlBuilder = parseUrl().newBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return newRequest(urlBuilder.build()).get().build();
    }

    public <T> void enqueue(OkCallback<T> callback) {
        Request request;
        try {
            request = buildRequest();
        } catch (IOException e) {
            callback.deliverFailure(e);
            return;
        }
        send(request, callback);
    }

    /**
     * Blocking call on the current thread. The caller owns (and must close) the response, whatever
     * its code.
     */
    public Response execute() throws IOException {
        // Here an invalid URL throws its IOException to the caller.
        return OkHttpProxy.getClient().newCall(buildRequest()).execute();
    }
}
