package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanrato.riversdk.core.model.SharePreferenceKey;

/**
 * Purchase data kept in SharedPreferences: the last order's fields, the cached product details
 * per product id, and whether the first purchase is still to come.
 */
public class PurchaseDao {

    public static final String TAG = "PurchaseDao";

    public static final String PREF_NAME = "riversdk_purchase";

    /**
     * Key is this prefix plus the product id, e.g. "PREF_PRODUCT_INFO_gem_100".
     */
    private static final String PREF_PRODUCT_INFO = "PREF_PRODUCT_INFO_";

    public PurchaseDao() {
    }

    protected SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores every string entry of the bundle under its own key.
     */
    public void setBundle(Context context, Bundle bundle) {
        // Null arguments are ignored.
        if (context == null || bundle == null) {
            return;
        }
        // Bundle keys share this file with product info and the first-purchase flag; an equal key
        // overwrites them.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Non-string values such as ints are skipped; a null value removes the key.
            if (value == null || value instanceof String) {
                editor.putString(key, (String) value);
            }
        }
        // One apply, so all entries are written together.
        editor.apply();
    }

    public void setProductInfo(Context context, String productId, String productInfoJson) {
        getPreferences(context).edit().putString(PREF_PRODUCT_INFO + productId, productInfoJson).apply();
    }

    /**
     * The cached product details (JSON) of the product, "" when none is cached.
     */
    public String getProductInfo(Context context, String productId) {
        return getPreferences(context).getString(PREF_PRODUCT_INFO + productId, "");
    }

    /**
     * True until setFirstPurchase(context, false) is called.
     */
    public boolean getFirstPurchase(Context context) {
        return getPreferences(context).getBoolean(SharePreferenceKey.PREF_FIRST_PURCHASE, true);
    }

    public void setFirstPurchase(Context context, boolean firstPurchase) {
        getPreferences(context).edit().putBoolean(SharePreferenceKey.PREF_FIRST_PURCHASE, firstPurchase).apply();
    }
}
