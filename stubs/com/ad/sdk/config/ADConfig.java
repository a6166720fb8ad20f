// Stand-in for the ad SDK's settings (com.ad.sdk.config.ADConfig): which ad/attribution channels are on.
package com.ad.sdk.config;

/** AdWords and AppsFlyer settings handed to ADManager.init. */
public class ADConfig {

    private boolean mAdWords;
    private String mAdWordsAppId;
    private String mAdWordsLabel;
    private String mAdWordsValue;
    private boolean mAppsFlyer;
    private String mAppsFlyerKey;

    public void setAdWords(boolean enable, String appId, String installLabel, String installValue) {
        mAdWords = enable;
        mAdWordsAppId = appId;
        mAdWordsLabel = installLabel;
        mAdWordsValue = installValue;
    }

    public void setAppsFlyer(boolean enable, String devKey) {
        mAppsFlyer = enable;
        mAppsFlyerKey = devKey;
    }

    @Override
    public String toString() {
        return "adWords=" + (mAdWords ? mAdWordsAppId + "/" + mAdWordsLabel + "/" + mAdWordsValue : "off")
                + " appsFlyer=" + (mAppsFlyer ? mAppsFlyerKey : "off");
    }
}
