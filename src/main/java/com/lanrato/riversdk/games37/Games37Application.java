package com.lanrato.riversdk.games37;

import android.app.Application;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.api.BaseApplication;
import com.lanrato.riversdk.core.model.UserInformation;

/**
 * The 37games part of the app's Application (chosen by RiverSDKTransfer for "37games"): makes the stored
 * user available from the start of the process.
 */
public class Games37Application extends BaseApplication {
    public static final String TAG = "Games37Application";

    public Games37Application() {
    }

    @Override
    public void onCreate(Application application) {
        LogHelper.i(TAG, "onCreate");
        // Loads the stored user when the process starts, before any activity exists. sqSDKInit
        // calls init again with the activity.
        UserInformation.getInstance().init(application);
    }
}
