/*
 * Extends the resupply outcome callbacks with an action for contacting service.
 */
package com.lanrato.riversdk.core.resupply.callback;

public interface OnContactServiceAction extends ResupplyCallback {

    void onContactService();

}
