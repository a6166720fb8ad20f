/*
 * Receives the outcome of a resupply attempt: success, failure or cancellation.
 */
package com.lanrato.riversdk.core.resupply.callback;

public interface ResupplyCallback {

    void onResupplySuccess();

    void onResupplyFailure();

    void onResupplyCancel();


}
