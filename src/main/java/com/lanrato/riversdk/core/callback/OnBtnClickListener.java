package com.lanrato.riversdk.core.callback;

/**
 * Clicks on a two-button SDK dialog.
 */
public interface OnBtnClickListener {

    /**
     * Called for the confirm button; onCancel is called for the other one.
     */
    void onConfirm();

    void onCancel();
}
