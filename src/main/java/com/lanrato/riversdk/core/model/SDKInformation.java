/*
 * Holds one process-wide record of SDK configuration and device details. reInitData must run
 * first: it keeps the application context, fills the config map from the static fields of a named
 * class, and reads the locale, app version and stored advertising id. getDeviceId and the
 * preference reads depend on that context. setGpid writes the same preferences file, so the next
 * reInitData reads the new value back. clearData resets only the in-memory values and leaves
 * stored preferences untouched.
 */
package com.lanrato.riversdk.core.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.UUID;

/**
 * <br> ClassName:   SDKInformation
 * <br> Description: SDK配置与设备信息单例类; the config map holds every static field of the SDK
 * config class, loaded by reInitData.
 */
public class SDKInformation {
    public static final String TAG = "SDKInformation";

    private static final String PREF_NAME = "riversdk_device";
    private static final String PREF_DEVICE_ID = "PREF_DEVICE_ID";

    /**
     * volatile so the double-checked creation in getInstance gives other threads a fully built
     * object.
     */
    private static volatile SDKInformation instance;

    private final DataMap mSdkConfigMap = new DataMap();
    private Context mContext;
    private String mGpid = "";
    private String mLanguage = "";
    private String mCountry = "";
    private String mPackageVersion = "";

    private SDKInformation() {
    }

    public static SDKInformation getInstance() {
        if (instance == null) {
            synchronized (SDKInformation.class) {
                if (instance == null) {
                    instance = new SDKInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Reloads the config map from the static fields of configClassName, and the locale, package
     * version and stored advertising id of this device.
     */
    public synchronized void reInitData(Activity activity, String configClassName) {
        // The application context is kept rather than the activity, so the singleton holds no
        // reference to a screen that may be destroyed.
        mContext = activity.getApplicationContext();
        // Cleared first so entries from an earlier config class do not linger.
        mSdkConfigMap.clear();
        try {
            for (Field field : Class.forName(configClassName).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    // Static fields are read with a null receiver and stored in their toString
                    // form, so a field int LEVEL = 3 becomes "LEVEL" -> "3".
                    Object value = field.get(null);
                    mSdkConfigMap.putStringData(field.getName(), value == null ? null : value.toString());
                }
            }
        } catch (Exception e) {
            // A missing class or unreadable field ends the loop; entries read before it stay in
            // the map, and the locale and version steps below still run.
            LogHelper.e(TAG, "reInitData " + configClassName + " failed: " + e);
        }
        Locale locale = Locale.getDefault();
        mLanguage = locale.getLanguage();
        mCountry = locale.getCountry();
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            mPackageVersion = info.versionName;
        } catch (Exception e) {
            LogHelper.e(TAG, "reInitData package version: " + e);
        }
        // Empty string when no advertising id has been saved.
        mGpid = prefs().getString(SharePreferenceKey.PREF_GPID, "");
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public DataMap getSdkConfigMap() {
        return mSdkConfigMap;
    }

    public String getGpid() {
        return mGpid;
    }

    public void setGpid(Activity activity, String gpid) {
        mGpid = gpid;
        activity.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(SharePreferenceKey.PREF_GPID, gpid).apply();
    }

    public synchronized void clearData() {
        mSdkConfigMap.clear();
        mGpid = "";
        mLanguage = "";
        mCountry = "";
        mPackageVersion = "";
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getDeviceType() {
        return "android";
    }

    public String getPackageVersion() {
        return mPackageVersion;
    }

    /**
     * Id of this installation, made once and kept; accounts that belong to the device (guest)
     * are found by it. "" before reInitData.
     */
    public synchronized String getDeviceId() {
        // Without a context from reInitData the preferences cannot be opened.
        if (mContext == null) {
            return "";
        }
        String deviceId = prefs().getString(PREF_DEVICE_ID, "");
        if (deviceId.isEmpty()) {
            // The first call on a fresh install makes a random UUID and saves it, so later calls
            // and launches return the same id.
            deviceId = UUID.randomUUID().toString();
            prefs().edit().putString(PREF_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
