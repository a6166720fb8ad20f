package com.lanrato.riversdk.functions.callback;

/**
 * Outcome of a call into a platform function (billing, sign-in).
 */
public interface FunctionCallback<T> {

    void onSuccess(T data);

    /**
     * In Games37SDKApi.signInPlatform, -1 means the player cancelled and 0 means any other
     * failure.
     */
    void onFailure(int code, String msg);
}
