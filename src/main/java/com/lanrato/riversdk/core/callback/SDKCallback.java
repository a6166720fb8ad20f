package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Result of an SDK call: code 1 is success; the map carries the result data or "msg".
 */
public interface SDKCallback extends BaseCallback {

    void onResult(int code, Map<String, String> infoMap);
}
