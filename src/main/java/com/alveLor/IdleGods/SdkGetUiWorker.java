/*
 * Worker that ignores back-key events and keeps every other SdkWorker default.
 */
package com.alveLor.IdleGods;

import android.view.KeyEvent;

public class SdkGetUiWorker extends SdkWorker {
    @Override
    public void onKeyDown(int keyCode, KeyEvent event){}
}
