package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.core.view.IView;

/**
 * Hosts a purchase screen: the IView whose class is named by the IVIEW_CLASS_PATH extra, built
 * with this activity and the extras (GOOGLE_API_KEY, PURCHASEINFO). The activity shows it and
 * forwards its lifecycle, activity results and the back key to it; the view finishes the
 * activity when the purchase ends.
 */
public class GooglePlayV3Activity extends Activity {

    public static final String TAG = "GooglePlayV3Activity";

    public static final String GOOGLE_API_KEY = "GOOGLE_API_KEY";
    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";
    public static final String PURCHASEINFO = "PURCHASEINFO";

    private IView mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        // The view gets its own copy of the extras; without extras it gets an empty bundle and the
        // class path is null.
        Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
        String viewClassPath = bundle.getString(IVIEW_CLASS_PATH);
        LogHelper.i(TAG, "onCreate view = " + viewClassPath);

        // Built through an (Activity, Bundle) constructor.
        Object view = ReflectUtil.getObject(viewClassPath, new Class[]{Activity.class, Bundle.class},
                new Object[]{this, bundle});
        // Any other result, null included, closes the activity at once.
        if (!(view instanceof IView)) {
            LogHelper.e(TAG, "can not create the purchase view " + viewClassPath);
            finish();
            return;
        }
        mView = (IView) view;
        // The view is attached as content before its onCreate, so it is on screen when it starts
        // work.
        setContentView(mView);
        mView.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mView stays null when the view could not be built, so every forwarded call checks it.
        if (mView != null) {
            mView.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mView != null) {
            mView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mView != null) {
            mView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mView != null) {
            mView.onStop(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mView != null) {
            mView.onRestart(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mView != null) {
            mView.onDestroy(this);
        }
        // Dropped so the view and the activity it holds can be released.
        mView = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mView != null) {
            mView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * The view decides: a purchase in progress is cancelled and ends through its callback, which
     * finishes this activity. Without a view the activity simply closes.
     */
    @Override
    public void onBackPressed() {
        if (mView != null) {
            mView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
