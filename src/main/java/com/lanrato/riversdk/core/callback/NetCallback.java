package com.lanrato.riversdk.core.callback;

/**
 * Outcome of a network request made through DoRequestUtil.
 */
public interface NetCallback<T> {

    void callbackSuccess(T data);

    /**
     * Only a message is passed; no status code is given.
     */
    void callbackError(String msg);
}
