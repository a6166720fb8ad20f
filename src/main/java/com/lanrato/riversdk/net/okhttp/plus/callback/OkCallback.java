package com.lanrato.riversdk.net.okhttp.plus.callback;

import com.lanrato.riversdk.net.okhttp.plus.OkMainThread;
import com.lanrato.riversdk.net.okhttp.plus.parser.OkBaseParser;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Response;

/**
 * Callback of an asynchronous request made through OkHttpProxy. A 2xx response is parsed on the
 * network thread by the given parser and handed to onSuccess; a non-2xx code or a network error
 * goes to onFailure. Both run on the main thread.
 */
public abstract class OkCallback<T> {

    private final OkBaseParser<T> mParser;

    public OkCallback(OkBaseParser<T> parser) {
        // A null parser fails here at construction instead of later on the network thread.
        this.mParser = Objects.requireNonNull(parser, "parser");
    }

    public abstract void onSuccess(int code, T result);

    public abstract void onFailure(Throwable e);

    /**
     * Called on the network thread with the finished response, which is closed here.
     */
    public final void deliverResponse(Response response) {
        final int code = response.code();
        try {
            // Non-2xx responses never reach the parser.
            if (!response.isSuccessful()) {
                deliverFailure(new IOException("HTTP " + code + " " + response.message() + " for " + response.request().url()));
                return;
            }
            // Parsing stays on the network thread; only the result crosses to the main thread. Any
            // exception from the parser, runtime ones included, goes to onFailure.
            final T result = mParser.parse(response);
            OkMainThread.post(() -> onSuccess(code, result));
        } catch (Exception e) {
            deliverFailure(e);
        } finally {
            // The response is closed on every path, so a parser must finish reading the body
            // before it returns.
            response.close();
        }
    }

    public final void deliverFailure(final Throwable e) {
        OkMainThread.post(() -> onFailure(e));
    }
}
