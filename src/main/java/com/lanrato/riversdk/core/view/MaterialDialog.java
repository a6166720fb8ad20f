package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A plain alert dialog with a fluent setup: title, message and one positive button. Clicking
 * the button runs its listener and dismisses the dialog.
 */
public class MaterialDialog extends AlertDialog {

    public MaterialDialog(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
    }

    /**
     * Returns this so the title, message and button can be chained before show().
     */
    public MaterialDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public MaterialDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public MaterialDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The AlertDialog dismisses itself after this handler returns.
                if (listener != null) {
                    // Hands the listener the positive Button as its View. With a null listener the
                    // button still dismisses the dialog.
                    listener.onClick(getButton(which));
                }
            }
        });
        return this;
    }
}
