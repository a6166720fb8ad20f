package com.lanrato.riversdk.core.callback;

/**
 * Told when an SDK page is shown and when it is closed.
 */
public interface ShowViewCallback extends BaseCallback {

    /**
     * Redeclaring these without bodies makes both methods abstract again, so implementers must
     * handle show and dismiss.
     */
    @Override
    void onViewShow();

    @Override
    void onViewDismiss();
}
