/*
 * Holds the state shared by the GET, POST and upload builders. Subclasses turn it into an okhttp
 * request through parseUrl, then newRequest, then send. The self-typed generic B makes every
 * setter return the subclass, so calls chain as in get().url(u).tag(t).setParams(p).enqueue(cb).
 */
package com.lanrato.riversdk.net.okhttp.plus;

import com.lanrato.riversdk.net.okhttp.plus.callback.OkCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shared part of the request builders of OkHttpProxy: URL, tag (used by OkHttpProxy.cancel) and
 * parameters. Null parameter keys are skipped and null values are sent as "".
 */
public abstract class OkRequestBuilder<B extends OkRequestBuilder<B>> {

    protected String mUrl;
    protected Object mTag;
    /**
     * LinkedHashMap keeps insertion order, so query and form fields go out in the order the
     * caller's map gave them.
     */
    protected final Map<String, String> mParams = new LinkedHashMap<>();

    public B url(String url) {
        this.mUrl = url;
        return self();
    }

    public B tag(Object tag) {
        this.mTag = tag;
        return self();
    }

    public B setParams(Map<String, String> params) {
        // Each call replaces the parameters and does not merge them; a null map leaves no
        // parameters at all.
        mParams.clear();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null) {
                    mParams.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
        return self();
    }

    @SuppressWarnings("unchecked")
    private B self() {
        // The unchecked cast holds because every subclass passes its own type as B.
        return (B) this;
    }

    protected HttpUrl parseUrl() throws IOException {
        // A null or unparsable URL throws IOException; the enqueue and start methods catch it and
        // report it through deliverFailure, so no call is made.
        HttpUrl url = mUrl == null ? null : HttpUrl.parse(mUrl);
        if (url == null) {
            throw new IOException("invalid url: " + mUrl);
        }
        return url;
    }

    protected Request.Builder newRequest(HttpUrl url) {
        Request.Builder builder = new Request.Builder().url(url);
        // With no tag set, the request carries none, and OkHttpProxy.cancel cannot match it.
        if (mTag != null) {
            builder.tag(mTag);
        }
        return builder;
    }

    /**
     * Runs the request on the shared client and hands the outcome to the callback.
     */
    protected static void send(Request request, final OkCallback<?> callback) {
        // Both callbacks run on the shared client's dispatcher thread; OkCallback moves the result
        // to the main thread.
        OkHttpProxy.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.deliverFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callback.deliverResponse(response);
            }
        });
    }
}
