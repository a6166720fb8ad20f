/*
 * Handles two web-page bridge actions: starting an in-app purchase and opening the recharge web
 * page. In both, the new screen is launched first and the calling web view is closed afterwards by
 * the inherited closeWebView.
 */
package com.lanrato.riversdk.games37.presenter;

import android.app.Activity;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.purchase.manager.Games37PurchaseManagerImpl;
import com.lanrato.riversdk.games37.utils.Games37WebViewUtils;

public class Games37JSPresenter extends IJSBusinessPresenter {
    public void RvSDKInAppPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        String googleApiKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
        // The purchase view is passed by its class path as a string rather than a class reference,
        // so the compiler will not catch a rename or move of that view class.
        String iviewClassPath = "com.lanrato.riversdk.games37.purchase.view.Games37PurchaseView";
        Games37PurchaseManagerImpl.openGooglePlayPurchase(activity, googleApiKey, iviewClassPath, purchaseInfo);
        closeWebView(activity);
    }

    public void openThirdPayment(Activity activity) {
        Games37WebViewUtils.openWebView(activity,WebViewUtil.WebType.RECHARGE,null);
        closeWebView(activity);
    }
}
