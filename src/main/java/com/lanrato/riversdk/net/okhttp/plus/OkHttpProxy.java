package com.lanrato.riversdk.net.okhttp.plus;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.net.okhttp.plus.listener.DownloadListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Entry point of the SDK's HTTP layer on okhttp3: GET / POST / multipart upload builders, file
 * download and cancelling by tag. All requests share one OkHttpClient (daemon worker threads), so
 * cancel(tag) reaches every queued or running call carrying that tag.
 */
public class OkHttpProxy {

    public static final String TAG = "OkHttpProxy";

    /**
     * A single client serves the whole process. Every builder sends through it, so connections and
     * the dispatcher are shared, and cancel() sees every call.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .dispatcher(new Dispatcher(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<>(), runnable -> {
                        // The executor has no core threads, no practical maximum and no queue, so
                        // each call gets an idle or new thread at once. The Dispatcher's own
                        // limits still cap how many run, and idle threads end after 60 s.
                        Thread thread = new Thread(runnable, "OkHttpProxy Dispatcher");
                        // Daemon threads do not keep the process alive for pending requests.
                        thread.setDaemon(true);
                        return thread;
                    })))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public OkHttpProxy() {
    }

    static OkHttpClient getClient() {
        return sClient;
    }

    public GetRequestBuilder get() {
        return new GetRequestBuilder();
    }

    public PostRequestBuilder post() {
        return new PostRequestBuilder();
    }

    public UploadRequestBuilder upload() {
        return new UploadRequestBuilder();
    }

    /**
     * GET of url written by the listener into its file; the url is the call's tag.
     */
    public void download(String url, final DownloadListener listener) {
        // A null or unparsable URL fails through the listener instead of throwing. HttpUrl.parse
        // gives null for anything that is not http or https.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            listener.deliverFailure(new IOException("invalid url: " + url));
            return;
        }
        // Using the url string as the tag lets cancel(url) stop this download.
        Request request = new Request.Builder().url(httpUrl).tag(url).get().build();
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.deliverFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                listener.deliverResponse(response);
            }
        });
    }

    /**
     * Cancels the queued and running calls whose tag equals the given one; their callbacks then
     * receive onFailure with the cancellation IOException.
     */
    public void cancel(Object tag) {
        // A null tag cancels nothing.
        if (tag == null) {
            return;
        }
        Dispatcher dispatcher = sClient.dispatcher();
        // Queued and running calls are merged into one list so both kinds are checked in a single
        // pass.
        List<Call> calls = new ArrayList<>(dispatcher.queuedCalls());
        calls.addAll(dispatcher.runningCalls());
        int count = 0;
        for (Call call : calls) {
            // Tags match by equals(), so an equal String tag set through any builder cancels those
            // calls too.
            if (tag.equals(call.request().tag())) {
                call.cancel();
                count++;
            }
        }
        LogHelper.i(TAG, "cancel tag = " + tag + " calls = " + count);
    }
}
