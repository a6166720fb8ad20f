package com.lanrato.riversdk.core.callback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the game's callback for each kind of SDK screen, so the screen (a separate activity) can
 * report to it. Setting a callback replaces the one kept for that kind.
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        WEBVIEW, PURCHASE
    }

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final SDKCallbackInstance instance = new SDKCallbackInstance();

    /**
     * The game thread and a screen's activity may use this map at once. ConcurrentHashMap rejects
     * null values, which is why setCallback removes the entry instead of storing null.
     */
    private final Map<SDKCallbackType, BaseCallback> mCallbacks = new ConcurrentHashMap<>();

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        return instance;
    }

    public void setCallback(SDKCallbackType type, BaseCallback callback) {
        if (callback == null) {
            mCallbacks.remove(type);
        } else {
            mCallbacks.put(type, callback);
        }
    }

    public BaseCallback getCallback(SDKCallbackType type) {
        // Gives null when no callback is set for the type.
        return mCallbacks.get(type);
    }
}
