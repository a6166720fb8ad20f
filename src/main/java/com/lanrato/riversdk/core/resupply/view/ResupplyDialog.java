package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrato.riversdk.core.callback.OnBtnClickListener;

/**
 * The resupply prompt: a message with a confirm button and an optional cancel button, each of
 * which closes the dialog and tells the listener. Set up with chained calls, then show().
 */
public class ResupplyDialog extends AlertDialog {

    /**
     * Value of cancelTextResId that leaves the cancel button out of the dialog.
     */
    public static final int NO_BUTTON = -1;

    public ResupplyDialog(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
    }

    /**
     * Turns back-key cancel and outside-touch cancel on or off together. A dialog closed this way
     * calls neither onConfirm nor onCancel on the listener.
     */
    public ResupplyDialog setCanceled(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public ResupplyDialog setContent(int stringResId) {
        // The id is resolved at once through getString, so it must be a string resource of this
        // context.
        setMessage(getContext().getString(stringResId));
        return this;
    }

    /**
     * @param confirmTextResId text of the confirm button
     * @param cancelTextResId  text of the cancel button, or -1 for no cancel button
     */
    public ResupplyDialog setClickListener(int confirmTextResId, int cancelTextResId, final OnBtnClickListener listener) {
        // The AlertDialog dismisses itself after a button's handler returns.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(confirmTextResId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
        // With NO_BUTTON the dialog has only the confirm button. Closing by back key or outside
        // touch then depends on setCanceled.
        if (cancelTextResId != NO_BUTTON) {
            setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(cancelTextResId),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    });
        }
        return this;
    }
}
