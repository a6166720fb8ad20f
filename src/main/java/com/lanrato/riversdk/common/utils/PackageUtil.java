package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Facts about the app's own package: its signing key hash (as Facebook expects it), its label and
 * its launcher activity.
 */
public class PackageUtil {

    /**
     * Base64 of the SHA-1 of the first signing certificate; "" when the package is unsigned.
     */
    public static String getKeyHash(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                // Only the first certificate is hashed, so an app signed with several keys still
                // gives one hash.
                Signature signature = info.signatures[0];
                // "SHA" is SHA-1, which gives 20 bytes, so the Base64 text is 28 characters.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getApplicationName(Activity activity) {
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        // The label may be a styled CharSequence; String.valueOf keeps only its text.
        return String.valueOf(activity.getPackageManager().getApplicationLabel(applicationInfo));
    }

    /**
     * Class name of the activity that the launcher starts; "" when none is declared.
     */
    public static String getLauncherActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Limiting the intent to this package stops another app's launcher activity from being
        // returned.
        intent.setPackage(activity.getPackageName());
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
        // The name is the fully qualified class name.
        return resolveInfo == null || resolveInfo.activityInfo == null ? "" : resolveInfo.activityInfo.name;
    }
}
