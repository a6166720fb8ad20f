package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.utils.CommonUtils;

/**
 * Modal spinner shown while an SDK request runs (DoRequestUtil); it cannot be cancelled by the
 * user and is dismissed by its owner.
 */
public class SDKProgressDialog extends Dialog {

    /**
     * Kept so showDialog can check the activity first. Showing a dialog on an activity whose
     * window is gone fails with WindowManager.BadTokenException.
     */
    private final Activity mActivity;

    public SDKProgressDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        setOwnerActivity(activity);
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout content = new FrameLayout(activity);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);

        if (getWindow() != null) {
            // A transparent window background, so only the spinner shows and not the dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Neither the back key nor an outside touch closes it. The owner must call dismiss().
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the spinner while the owning activity can still host a window.
     */
    public void showDialog() {
        // The isShowing check keeps repeated calls from showing the dialog again.
        if (CommonUtils.isValidActivity(mActivity) && !isShowing()) {
            show();
        }
    }
}
