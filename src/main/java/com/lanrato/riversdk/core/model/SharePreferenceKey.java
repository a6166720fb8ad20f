/*
 * Declares string constants whose values repeat their own names, one per stored item such as order
 * ids, login state, tokens, role data, locale, account fields and deep-link data. The class has no
 * state and no methods, and every member is a public static final String, so other code uses the
 * keys without creating an instance.
 */
package com.lanrato.riversdk.core.model;

/**
 * 各种类型数据的Key值
 */

public class SharePreferenceKey {
    /**
     * Each value is the literal key text, so changing a value rather than a name changes which
     * entry is read or written, and data saved under the old text would no longer be found.
     */
    public static final String PREF_ORDERID = "PREF_ORDERID";

    public static final String PREF_LOGON_STATUS = "PREF_LOGON_STATUS";

    public static final String PREF_GPID = "PREF_GPID";
    public static final String PREF_USERID = "PREF_USERID";

    public static final String PREF_LOGINACCOUNT = "PREF_LOGINACCOUNT";
    public static final String PREF_GAME_TOKEN = "PREF_GAME_TOKEN";
    public static final String PREF_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    public static final String PREF_SERVER_CODE = "PREF_SERVER_CODE";

    public static final String PREF_ROLE_ID = "PREF_ROLE_ID";
    public static final String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    public static final String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";

    public static final String PREF_AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";
    public static final String PREF_FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";

    public static final String PREF_PRODUCTID = "PREF_PRODUCTID";
    /**
     * The spelling THRID appears in both the name and the key text, so changing one without the
     * other splits the key.
     */
    public static final String PREF_THRIDPAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";

    public static final String PREF_CUR_USERTYPE = "PREF_CUR_USERTYPE";          //当前登录用户类型
    public static final String PREF_FIRST_PURCHASE = "PREF_FIRST_PURCHASE";         //是否首次充值

    public static final String PREF_APP_LOCALE = "PREF_APP_LOCALE";
    public static final String PREF_APPLANGUAGE = "PREF_APPLANGUAGE";

    public static final String PREF_USERTYPE = "PREF_USERTYPE";
    public static final String PREF_BINDINGUSER = "PREF_BINDINGUSER";
    public static final String PREF_USERNAME = "PREF_USERNAME";
    public static final String PREF_PWD = "PREF_PWD";

    public static final String PREF_UPGRADE_BILL = "PREF_UPGRADE_BILL";
    public static final String PREF_CP_ORDERID = "PREF_CP_ORDERID";
    public static final String PREF_REMARK = "PREF_REMARK";

    public static final String PREF_ACCOUNTS = "PREF_ACCOUNTS";

    public static final String PREF_THRID_PLATFORM = "PREF_THRID_PLATFORM"; //第三方登录平台
    public static final String PREF_ISBIND = "PREF_ISBIND";

    public static final String PREF_DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";

    public static final String PREF_DEEPLINK_URL = "PREF_DEEPLINK_URL";
}
