package com.lanrato.riversdk.games37.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;

import com.lanrato.riversdk.common.utils.CommonUtils;

/**
 * A dialog showing a layout; the caller wires up the layout's views through the dialog's window
 * (ICustomDialog.showWindowDetail) and may handle its key events.
 */
public class CustomDialog extends Dialog {

    public static final String TAG = "CustomDialog";

    /**
     * Set-up hook of the caller.
     */
    public interface ICustomDialog {
        /**
         * Called once the dialog shows, with its window, to find and wire the layout's views.
         */
        void showWindowDetail(Window window);

        /**
         * @return true if the key was handled
         */
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    private ICustomDialog mCustomDialog;

    public CustomDialog(Context context, int styleResId) {
        super(context, styleResId);
        // Only an Activity context becomes the owner activity; any other context leaves the owner
        // unset.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public void showDialog(int layoutResId, ICustomDialog customDialog) {
        mCustomDialog = customDialog;
        setContentView(layoutResId);
        // showWindowDetail runs after show(), so the layout set above is already in the window
        // when the caller looks up its views.
        show();
        if (mCustomDialog != null) {
            mCustomDialog.showWindowDetail(getWindow());
        }
    }

    public void dismissDialog() {
        CommonUtils.dismissWithCheck(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The caller's hook sees each key first. Keys it declines, or every key when there is no
        // hook, fall through to the default Dialog handling.
        if (mCustomDialog != null && mCustomDialog.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
