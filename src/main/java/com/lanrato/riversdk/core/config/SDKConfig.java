package com.lanrato.riversdk.core.config;

/**
 * SDK settings of this game, read by reflection (SDKInformation.reInitData, RiverSDKApplication)
 * and uploaded field by field by SDKUtil.uploadADParams; every field needs a string resource
 * PARAMS_&lt;field name&gt; that names its request key.
 */
public class SDKConfig {

    /**
     * Fields are read by name through reflection, so a rename fails only at run time. As
     * compile-time constants they are also inlined into code that names them, so changing one
     * needs that code recompiled.
     */
    public static final String PTCODE = "37games";

    public static final String PRODUCTID = "1001";

    public static final String GAMECODE = "idlegods";

    public static final String SECRETKEY = "idlegods-sdk-secret";

    public static final String PASSPORTKEY = "idlegods-passport-key";

    public static final String GOOGLE_API_KEY = "idlegods-google-play-key";

    //"" uses the device language; otherwise a SDKUtil.configSDKLocale code
    public static final String LANGUAGE = "";

    public static final String ADWORDS_APP_ID = "";

    public static final String ADWORDS_PURCHASE_LABEL = "";

    public static final String APPFLYER_KEY = "idlegods-appsflyer-key";

    public static final String FACEBOOK_APP_ID = "idlegods-facebook-app";

    public static final String PID = "1";

    public static final String PUBLISH_PLATFORM = "googleplay";

    //SDK server; the stand-in server on this machine
    public static final String SDK_HOST = "http://127.0.0.1:18037/sdk/";
}
