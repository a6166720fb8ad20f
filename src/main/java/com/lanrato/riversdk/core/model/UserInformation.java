/*
 * Caches the current user's account, token, role, language and deep-link values in one static
 * instance, with a LoginDao for persistence. Once init has supplied a Context, getters return the
 * in-memory field and fall back to the DAO when that field is empty or still at its sentinel (0
 * for locale, -1 for the two flags). Login status and binding are read from the DAO on every call.
 * Setters for binding, language, locale, third platform, first-run flag and deep-link values also
 * write to the DAO, while the other setters change memory only. Call init before relying on stored
 * values, since the getters and most setters skip the DAO while the context is null.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.UserType;

/**
 * <br> ClassName:   UserInformation
 * <br> Description: 用户、账户相关信息记录单例类
 */
public class UserInformation {
    public static final String TAG = "UserInformation";

    private static volatile UserInformation instance;

    private static byte[] lock = new byte[0];

    /**
     * Stays null until init. The DAO fallbacks in the getters need it, as do the setters that
     * write to the DAO, except the two deep-link setters, which take their own context.
     */
    private Context mContext;

    private boolean isInit = false;

    private LoginDao mLoginDao;
    private UserType userType = null;
    private boolean loginStatus = false;

    private String userId = ""; //我方账号系统userId
    private String gameToken = "";
    private String loginToken = ""; // 游戏登录token值

    private boolean isBind = false;
    private String binging_user = "";

    private String loginAccount = ""; //登录使用的账号

    private String serverId = ""; //当前游戏所在serverId

    private String roleName = ""; //角色名
    private String roleId = ""; //角色id
    private String roleLevel = ""; //角色等级

    private String appLanguage = "";
    /**
     * 0 doubles as "not loaded", so a stored locale of 0 is fetched from the DAO again on every
     * getAppLocale call.
     */
    private int appLocale = 0;

    private String thirdPlatform = "";

    //是否第一次运行该游戏  -1 未初始化
    private int firstRunFlag = -1;

    //	是否从deeplink 启动游戏  -1 未初始化
    private int deeplinkFlag = -1;

    //	DeeplinkURL
    private String deepLinkURL = "";


    /**
     * resetUserInformation runs before mLoginDao is created and while mContext is null, so here it
     * only nulls fields and clears nothing stored; the reset fields start as null rather than "".
     */
    private UserInformation() {
        resetUserInformation();
        mLoginDao = new LoginDao();
    }

    /**
     * Double-checked lock on a volatile field: the second null check inside the lock prevents two
     * instances being built.
     */
    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the one passed in, so the singleton holds no
     * Activity. Only the first call's context is kept, and the DAO is recreated only if it is
     * null.
     */
    public void init(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }

        if (mLoginDao == null) {
            mLoginDao = new LoginDao();
        }

        if (!isInit) {
        }
    }

    /**
     * Nulls the login, token and role fields and, once init has run, asks the DAO to clear its
     * realtime login data. Language, locale, third platform, first-run and deep-link fields are
     * left as they are, so they survive this reset.
     */
    public void resetUserInformation() {
        userType = null;
        loginStatus = false;

        loginAccount = null;
        userId = null;
        binging_user = null;
        isBind = false;
        gameToken = null;
        loginToken = null;

        serverId = null;
        roleId = null;
        roleName = null;
        roleLevel = null;

        if (mLoginDao != null && mContext != null) {
            mLoginDao.clearRealtimeLoginData(mContext);
        }
    }

    /**
     * Reloads the stored type while the field is null, as it is after a reset.
     */
    public UserType getCurUserType() {
        if (userType == null && mLoginDao != null && mContext != null) {
            userType = mLoginDao.getCurUserType(mContext);
        }
        return userType;
    }

    public void setCurUserType(UserType userType) {
        this.userType = userType;
    }

    /**
     * Once init has run, this reads the stored status on every call and overwrites the field, so a
     * value set only through setLoginStatus is replaced on the next read. Before init, the field
     * is returned as it was set.
     */
    public boolean getLoginStatus() {
        if (mLoginDao != null && mContext != null) {
            loginStatus = mLoginDao.getLoginStatus(mContext);
        }
        return loginStatus;
    }

    /**
     * Changes memory only; unlike setBind, nothing is written to the DAO.
     */
    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }


    /**
     * Loads from the DAO only while the field is empty, for example after a reset. A non-empty
     * in-memory value is returned without checking storage. getLoginAccount, getServerId and the
     * role getters follow the same rule.
     */
    public String getUserId() {
        if (StringVerifyUtil.isEmpty(userId) && mLoginDao != null && mContext != null) {
            userId = mLoginDao.getUserId(mContext);
        }
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBinging_user() {
        return binging_user;
    }

    public void setBinging_user(String binging_user) {
        this.binging_user = binging_user;
    }

    public String getLoginAccount() {
        if (StringVerifyUtil.isEmpty(loginAccount) && mLoginDao != null && mContext != null) {
            loginAccount = mLoginDao.getLoginAccount(mContext);
        }
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    /**
     * Like getLoginStatus, this reads storage again on each call once init has run. setBind writes
     * to storage, so the two stay in step.
     */
    public boolean isBind() {
        if (mLoginDao != null && mContext != null) {
            isBind = mLoginDao.isBind(mContext);
        }
        return isBind;
    }

    public void setBind(boolean isBind) {
        this.isBind = isBind;
        if (mLoginDao != null && mContext != null) {
            mLoginDao.setIsBind(mContext, isBind);
        }
    }

    public String getGameToken() {
        if (StringVerifyUtil.isEmpty(gameToken) && mLoginDao != null && mContext != null) {
            gameToken = mLoginDao.getLoginToken(mContext);
        }
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getLoginToken() {
        if (StringVerifyUtil.isEmpty(loginToken) && mLoginDao != null && mContext != null) {
            loginToken = mLoginDao.getLoginToken(mContext);
        }
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getServerId() {
        if (StringVerifyUtil.isEmpty(serverId) && mLoginDao != null && mContext != null) {
            serverId = mLoginDao.getServerId(mContext);
        }
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        if (StringVerifyUtil.isEmpty(roleName) && mLoginDao != null && mContext != null) {
            roleName = mLoginDao.getRoleName(mContext);
        }
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        if (StringVerifyUtil.isEmpty(roleId) && mLoginDao != null && mContext != null) {
            roleId = mLoginDao.getRoleId(mContext);
        }
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        if (StringVerifyUtil.isEmpty(roleLevel) && mLoginDao != null && mContext != null) {
            roleLevel = mLoginDao.getRoleLevel(mContext);
        }
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getAppLanguage() {
        if (StringVerifyUtil.isEmpty(appLanguage) && mLoginDao != null && mContext != null) {
            appLanguage = mLoginDao.getAppLanguage(mContext);
        }
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
        if (mLoginDao != null && mContext != null) {
            mLoginDao.setAppLanguage(mContext, appLanguage);
        }
    }

    public int getAppLocale() {
        if (appLocale == 0 && mLoginDao != null && mContext != null) {
            appLocale = mLoginDao.getAppLocale(mContext);
        }
        return appLocale;
    }

    public void setAppLocale(int appLocale) {
        this.appLocale = appLocale;
        if (mLoginDao != null && mContext != null) {
            mLoginDao.setAppLocale(mContext, appLocale);
        }
    }

    public String getThirdPlatform() {
        if (StringVerifyUtil.isEmpty(thirdPlatform) && mLoginDao != null && mContext != null) {
            thirdPlatform = mLoginDao.getThridPlatform(mContext);
        }
        return thirdPlatform;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
        if (mLoginDao != null && mContext != null) {
            mLoginDao.setThridPlatform(mContext, thirdPlatform);
        }
    }

    /**
     * -1 marks "not loaded", and any other value the DAO returns is cached. Example: a stored 1 is
     * returned here, and later calls skip the DAO.
     */
    public int getFirstRunFlag() {
        if (firstRunFlag == -1 && mLoginDao != null && mContext != null) {
            firstRunFlag = mLoginDao.getFirstLoginFlag(mContext);
        }
        return firstRunFlag;

    }

    public void setFirstRunFlag(int firstRunFlag) {
        this.firstRunFlag = firstRunFlag;
        if (mLoginDao != null && mContext != null) {
            mLoginDao.setFirstLoginFlag(mContext, firstRunFlag);
        }
    }

    public int getDeeplinkFlag() {
        if (deeplinkFlag == -1 && mLoginDao != null && mContext != null) {
            deeplinkFlag = mLoginDao.getDeeplinkFlag(mContext);
        }
        return deeplinkFlag;
    }

    /**
     * Persists through the passed context instead of mContext, so it can write before init; the
     * field is updated even when the context is null.
     */
    public void setDeeplinkFlag(Context context, int deeplinkFlag) {
        this.deeplinkFlag = deeplinkFlag;
        if (mLoginDao != null && context != null) {
            mLoginDao.setDeeplinkFlag(context, deeplinkFlag);
        }
    }

    public String getDeepLinkURL() {
        if (StringVerifyUtil.isEmpty(deepLinkURL) && mLoginDao != null && mContext != null) {
            deepLinkURL = mLoginDao.getDeeplinkUrl(mContext);
        }
        return deepLinkURL;
    }

    public void setDeepLinkURL(Context context, String deepLinkURL) {
        this.deepLinkURL = deepLinkURL;
        if (mLoginDao != null && context != null) {
            mLoginDao.setDeeplinkUrl(context, deepLinkURL);
        }
    }

    /**
     * Resets the session fields, then clears the deep-link flag and URL only when no URL is held
     * in memory, and finally persists a first-run flag of 0.
     */
    public void clearInfo(Context context) {
        resetUserInformation();

        // Tests the field, not getDeepLinkURL, so a URL that is stored but was never loaded into
        // memory counts as empty and is replaced by "" with flag 0. A URL already in memory keeps
        // both its flag and its URL.
        if (StringVerifyUtil.isEmpty(deepLinkURL)) {
            setDeeplinkFlag(context, 0);
            setDeepLinkURL(context, "");
        }

        setFirstRunFlag(0);
    }
}
