package com.lanrato.riversdk.core.callback;

/**
 * Common type of the callbacks kept in SDKCallbackInstance; the view notifications do nothing
 * unless a callback overrides them.
 */
public interface BaseCallback {

    /**
     * Empty default bodies let SDKCallback implementers ignore view events.
     */
    default void onViewShow() {
    }

    default void onViewDismiss() {
    }
}
