package com.lanrato.riversdk.games37.login.dao;

import android.content.Context;

import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.model.SharePreferenceKey;

/**
 * 37games login storage: the LoginDao data plus the terms (GDPR) state, the third-party payment switch
 * of the last login, and removal of the stored account.
 */
public class Games37LoginDao extends LoginDao {
    public static final String TAG = "Games37LoginDao";

    /** 1 while the terms dialog is still to be shown (a new install), 0 once the player has agreed. */
    private static final String PREF_LTERM_STATE = "PREF_LTERM_STATE";

    /**
     * volatile is needed for the double-checked lock below, so another thread never sees a
     * half-built instance.
     */
    private static volatile Games37LoginDao instance;

    private Games37LoginDao() {
    }

    public static Games37LoginDao getInstance() {
        if (instance == null) {
            synchronized (Games37LoginDao.class) {
                // Second check under the lock: two threads that both saw null still create only
                // one instance.
                if (instance == null) {
                    instance = new Games37LoginDao();
                }
            }
        }
        return instance;
    }

    public int getLTermState(Context context) {
        // A missing key reads as 1, so a fresh install shows the terms dialog until setLTermState
        // stores 0.
        return prefs(context).getInt(PREF_LTERM_STATE, 1);
    }

    public void setLTermState(Context context, int state) {
        // apply() makes the value visible to the next read at once and writes it to disk later.
        prefs(context).edit().putInt(PREF_LTERM_STATE, state).apply();
    }

    /** Whether the server switched third-party payment on for the logged-in player. */
    public boolean getThirdPaymentStatus(Context context) {
        return prefs(context).getBoolean(SharePreferenceKey.PREF_THRIDPAYMENT_STATUS, false);
    }

    public void setThirdPaymentStatus(Context context, boolean on) {
        prefs(context).edit().putBoolean(SharePreferenceKey.PREF_THRIDPAYMENT_STATUS, on).apply();
    }

    /**
     * Forgets the stored account (user id, account, token, type) and the login status, so the next
     * auto-login starts with a guest login.
     */
    public void clearAccount(Context context) {
        // One editor, so all four removals and the status flag are applied together; the login
        // status is set to false, not removed.
        prefs(context).edit()
                .remove(SharePreferenceKey.PREF_USERID)
                .remove(SharePreferenceKey.PREF_LOGINACCOUNT)
                .remove(SharePreferenceKey.PREF_LOGIN_TOKEN)
                .remove(SharePreferenceKey.PREF_CUR_USERTYPE)
                .putBoolean(SharePreferenceKey.PREF_LOGON_STATUS, false)
                .apply();
    }
}
