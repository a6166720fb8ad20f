package com.lanrato.riversdk.common.permissions.floatwindow;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Checks whether a package may draw over other apps (the "float window" permission).
 */
public class FloatWindowPermissionsUtils {

    /**
     * Throws PackageManager.NameNotFoundException when the package is not installed.
     */
    public static boolean checkPermission(Context context, String packageName) throws Exception {
        // The app-op is checked for a uid and package pair, so the uid comes from the package's
        // own ApplicationInfo.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, info.uid, packageName);
        // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as not granted.
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
