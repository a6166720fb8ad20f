package com.lanrato.riversdk.core.callback;

/**
 * Outcome of a server call: success with data, a failure the server reported, or an error on the
 * way (network).
 */
public interface ResultCallback<T> {

    void onSuccess(int code, T data);

    /**
     * WebRequestUtil always reports a server failure with code 0 and a network error with 10001.
     */
    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
