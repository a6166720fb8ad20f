/*
 * Keeps the logged-in account, the chosen role, language settings and several flags in one private
 * preferences file. saveLogin writes all login fields and the logged-in flag in a single edit;
 * clearRealtimeLoginData turns off only that flag. Getters for text give "" and int getters give 0
 * when nothing was stored. Every write goes through apply, so the in-memory values change at once
 * and reach disk in the background.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SharePreferenceKey;

/**
 * <br> ClassName:   LoginDao
 * <br> Description: 登录账号数据的本地存储 (SharedPreferences). The stored account (user id and
 * login token) survives a restart for auto-login; the login status is realtime data, cleared when
 * the game closes or the user logs out.
 */
public class LoginDao {

    public static final String PREF_NAME = "riversdk_login";

    /**
     * Opened through the application context, so any Context works; being protected, a subclass
     * can override it to use another file.
     */
    protected SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String getString(Context context, String key) {
        // A missing key reads as "", never null, so callers can test the result with isEmpty.
        return prefs(context).getString(key, "");
    }

    private void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    private void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Stores a successful login and marks the user as logged in.
     */
    public void saveLogin(Context context, UserType userType, String userId, String loginAccount, String loginToken) {
        // One edit applies all five values together, so a reader never sees a new user id paired
        // with the old token. userType.name() is stored so that getCurUserType can map it back,
        // and a null userType throws here.
        prefs(context).edit()
                .putString(SharePreferenceKey.PREF_CUR_USERTYPE, userType.name())
                .putString(SharePreferenceKey.PREF_USERID, userId)
                .putString(SharePreferenceKey.PREF_LOGINACCOUNT, loginAccount)
                .putString(SharePreferenceKey.PREF_LOGIN_TOKEN, loginToken)
                .putBoolean(SharePreferenceKey.PREF_LOGON_STATUS, true)
                .apply();
    }

    public void setRoleInfo(Context context, String serverId, String roleId, String roleName) {
        // Server id, role id and role name are replaced in one edit; passing null for one of them
        // removes that key, which then reads back as "".
        prefs(context).edit()
                .putString(SharePreferenceKey.PREF_SERVER_CODE, serverId)
                .putString(SharePreferenceKey.PREF_ROLE_ID, roleId)
                .putString(SharePreferenceKey.PREF_ROLE_NAME, roleName)
                .apply();
    }

    public void clearRealtimeLoginData(Context context) {
        // Only PREF_LOGON_STATUS changes; getUserId, getLoginToken and the role getters still
        // return the last stored values afterwards.
        prefs(context).edit().putBoolean(SharePreferenceKey.PREF_LOGON_STATUS, false).apply();
    }

    public UserType getCurUserType(Context context) {
        // When no login was ever saved, "" is passed on, and the result depends on
        // UserType.toUserType.
        return UserType.toUserType(getString(context, SharePreferenceKey.PREF_CUR_USERTYPE));
    }

    public boolean getLoginStatus(Context context) {
        // False before the first saveLogin and after clearRealtimeLoginData.
        return prefs(context).getBoolean(SharePreferenceKey.PREF_LOGON_STATUS, false);
    }

    public String getUserId(Context context) {
        return getString(context, SharePreferenceKey.PREF_USERID);
    }

    public String getLoginAccount(Context context) {
        return getString(context, SharePreferenceKey.PREF_LOGINACCOUNT);
    }

    public boolean isBind(Context context) {
        return prefs(context).getBoolean(SharePreferenceKey.PREF_ISBIND, false);
    }

    public void setIsBind(Context context, boolean isBind) {
        // The bind flag is separate from the login fields, so neither saveLogin nor
        // clearRealtimeLoginData changes it.
        prefs(context).edit().putBoolean(SharePreferenceKey.PREF_ISBIND, isBind).apply();
    }

    public String getLoginToken(Context context) {
        return getString(context, SharePreferenceKey.PREF_LOGIN_TOKEN);
    }

    public String getServerId(Context context) {
        return getString(context, SharePreferenceKey.PREF_SERVER_CODE);
    }

    public String getRoleName(Context context) {
        return getString(context, SharePreferenceKey.PREF_ROLE_NAME);
    }

    public String getRoleId(Context context) {
        return getString(context, SharePreferenceKey.PREF_ROLE_ID);
    }

    public String getRoleLevel(Context context) {
        return getString(context, SharePreferenceKey.PREF_ROLE_LEVEL);
    }

    public String getAppLanguage(Context context) {
        return getString(context, SharePreferenceKey.PREF_APPLANGUAGE);
    }

    public void setAppLanguage(Context context, String appLanguage) {
        // Language and locale are stored under separate keys, and neither setter changes the
        // other.
        setString(context, SharePreferenceKey.PREF_APPLANGUAGE, appLanguage);
    }

    public int getAppLocale(Context context) {
        // 0 when no locale has been stored.
        return getInt(context, SharePreferenceKey.PREF_APP_LOCALE);
    }

    public void setAppLocale(Context context, int appLocale) {
        setInt(context, SharePreferenceKey.PREF_APP_LOCALE, appLocale);
    }

    public String getThridPlatform(Context context) {
        return getString(context, SharePreferenceKey.PREF_THRID_PLATFORM);
    }

    public void setThridPlatform(Context context, String thirdPlatform) {
        setString(context, SharePreferenceKey.PREF_THRID_PLATFORM, thirdPlatform);
    }

    public int getFirstLoginFlag(Context context) {
        // 0 until a flag has been written.
        return getInt(context, SharePreferenceKey.PREF_FIRST_LOGON_FLAG);
    }

    public void setFirstLoginFlag(Context context, int flag) {
        setInt(context, SharePreferenceKey.PREF_FIRST_LOGON_FLAG, flag);
    }

    public int getDeeplinkFlag(Context context) {
        return getInt(context, SharePreferenceKey.PREF_DEEPLINK_FLAG);
    }

    public void setDeeplinkFlag(Context context, int flag) {
        setInt(context, SharePreferenceKey.PREF_DEEPLINK_FLAG, flag);
    }

    public String getDeeplinkUrl(Context context) {
        return getString(context, SharePreferenceKey.PREF_DEEPLINK_URL);
    }

    public void setDeeplinkUrl(Context context, String url) {
        // Each call replaces the stored URL; no earlier URLs are kept.
        setString(context, SharePreferenceKey.PREF_DEEPLINK_URL, url);
    }
}
