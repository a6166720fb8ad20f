/*
 * Payment web page activity that hands the purchase being paid for to the JS bridge and closes
 * directly on back.
 */
package com.lanrato.riversdk.games37.webview;

import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.games37.model.Games37JSMethod;

public class ThirdPayWebiewActivity extends WebViewActivity {

	public static final String PURCHASE_INFO = "purchase_info";
	private PurchaseInfo purchaseInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Reads the purchase set by openSelectPaymentWebView. The cast on the next line expects
		// mSdkJsMethod to hold a Games37JSMethod at this point.
		purchaseInfo = (PurchaseInfo) intent.getSerializableExtra(PURCHASE_INFO);
		((Games37JSMethod) mSdkJsMethod).setPurchaseInfo(purchaseInfo);
	}

	@Override
	public void onBackPressed() {
		// Finishes without calling super.
		finish();
	}



}
