// Stand-in for the Google Play billing helper's purchase (functions.googleplay.billing.lib.Purchase): the
// purchase data JSON the billing service signs, and its signature; the fields are read from that JSON.
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase, as the billing service reports it. */
public class Purchase {

    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mOrderId;
    private final String mToken;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(originalJson);
        mOriginalJson = originalJson;
        mSignature = signature;
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mOrderId = o.optString("orderId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Purchase)) {
            return false;
        }
        Purchase p = (Purchase) other;
        return mOriginalJson.equals(p.mOriginalJson) && String.valueOf(mSignature).equals(String.valueOf(p.mSignature));
    }

    @Override
    public int hashCode() {
        return mOriginalJson.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase{orderId=" + mOrderId + ", sku=" + mSku + ", payload=" + mDeveloperPayload + ", token=" + mToken + "}";
    }
}
