// Stand-in for the Google Play billing service (functions.googleplay.billing.BillingApi): every non-empty sku
// is a product; a purchase stays UNPAID (onFailure 10000) unless a test called setPaid(true); a paid purchase
// is owned until consumed. Calls are recorded (Trace "Billing") and answered on the main looper, as the real
// billing client does.
package com.lanrato.riversdk.functions.googleplay.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabResult;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Trace;

/** Google Play in-app billing: set-up, inventory, purchase and consume. */
public class BillingApi {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;
    public static final int RESULT_NOT_PAID = 10000;

    private static final BillingApi INSTANCE = new BillingApi();
    private static final Pattern TRAILING_NUMBER = Pattern.compile("(\\d+)$");

    private static boolean sPaid;
    private static boolean sSetUp;
    private static int sSequence;
    /** Purchases paid and not yet consumed, oldest first. */
    private static final List<Purchase> sOwned = new ArrayList<>();

    public static BillingApi getInstance() {
        return INSTANCE;
    }

    /** Test only: whether the user pays the next purchases. */
    public static synchronized void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** Test only: a leftover purchase, paid but not consumed (e.g. the app died before delivery). */
    public static synchronized Purchase addOwnedPurchase(String sku, String developerPayload) {
        Purchase purchase = newPurchase(sku, developerPayload);
        sOwned.add(purchase);
        Trace.add("Billing", "addOwnedPurchase " + purchase);
        return purchase;
    }

    /** Test only: unpaid, nothing owned, not set up. */
    public static synchronized void reset() {
        sPaid = false;
        sSetUp = false;
        sOwned.clear();
    }

    /** The signature the stand-in service gives a purchase: Base64 of the MD5 digest of its JSON (UTF-8). */
    private static String signatureOf(String originalJson) {
        try {
            // Unlike Google Play, which signs each purchase's JSON with the app's RSA key, this
            // stub's signature is an unkeyed MD5 digest, so it does not verify against the app's
            // public key.
            byte[] digest = MessageDigest.getInstance("MD5").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void init(Activity activity, String googleApiKey, FunctionCallback<Integer> callback) {
        if (googleApiKey == null || googleApiKey.isEmpty()) {
            fail("init", callback, RESULT_BILLING_UNAVAILABLE, "billing unavailable: the Google API key is empty");
            return;
        }
        sSetUp = true;
        Trace.add("Billing", "init ok");
        answer(callback, RESULT_OK);
    }

    /** Result keys: "hasConsume" (Boolean), "purchase_list" (List of owned purchases), "skuDetail" (SkuDetails). */
    public synchronized void queryInventory(Activity activity, String productId, FunctionCallback<Map<String, Object>> callback) {
        if (!checkReady("queryInventory", callback) || !checkSku("queryInventory", productId, callback)) {
            return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("hasConsume", !sOwned.isEmpty());
        result.put("purchase_list", new ArrayList<>(sOwned));
        result.put("skuDetail", detailsOf(productId));
        Trace.add("Billing", "queryInventory " + productId + " -> owned " + sOwned);
        answer(callback, result);
    }

    public synchronized void launchPurchaseFlow(Activity activity, String productId, String developerPayload,
                                                FunctionCallback<Purchase> callback) {
        if (!checkReady("launchPurchaseFlow", callback) || !checkSku("launchPurchaseFlow", productId, callback)) {
            return;
        }
        for (Purchase owned : sOwned) {
            if (owned.getSku().equals(productId)) {
                fail("launchPurchaseFlow", callback, RESULT_ITEM_ALREADY_OWNED, "item already owned: " + productId);
                return;
            }
        }
        // Unlike Google Play, no purchase screen is shown; whether the purchase is paid comes only
        // from setPaid, and 10000 is this stub's own code, not a Play Billing response code.
        if (!sPaid) {
            fail("launchPurchaseFlow", callback, RESULT_NOT_PAID,
                    "the purchase of " + productId + " was not paid (payload " + developerPayload + ")");
            return;
        }
        Purchase purchase = newPurchase(productId, developerPayload);
        sOwned.add(purchase);
        Trace.add("Billing", "launchPurchaseFlow paid " + purchase);
        answer(callback, purchase);
    }

    public synchronized void consumeAsync(Activity activity, Purchase purchase, FunctionCallback<Purchase> callback) {
        if (!checkReady("consumeAsync", callback)) {
            return;
        }
        if (!sOwned.remove(purchase)) {
            fail("consumeAsync", callback, RESULT_ITEM_NOT_OWNED, "item not owned: " + purchase);
            return;
        }
        Trace.add("Billing", "consumeAsync " + purchase);
        answer(callback, purchase);
    }

    /** Result keys: "consume_succ_list" (List of Purchase), "consume_fail_map" (HashMap Purchase to IabResult). */
    public synchronized void consumeAsync(Activity activity, List<Purchase> purchases,
                                          FunctionCallback<Map<String, Object>> callback) {
        if (!checkReady("consumeAsync", callback)) {
            return;
        }
        List<Purchase> consumed = new ArrayList<>();
        HashMap<Purchase, IabResult> failed = new HashMap<>();
        for (Purchase purchase : purchases) {
            if (sOwned.remove(purchase)) {
                consumed.add(purchase);
            } else {
                failed.put(purchase, new IabResult(RESULT_ITEM_NOT_OWNED, "item not owned"));
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("consume_succ_list", consumed);
        result.put("consume_fail_map", failed);
        Trace.add("Billing", "consumeAsync consumed " + consumed + " failed " + failed.keySet());
        answer(callback, result);
    }

    public synchronized void dispose() {
        sSetUp = false;
        Trace.add("Billing", "dispose");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Trace.add("Billing", "onActivityResult request=" + requestCode + " result=" + resultCode);
    }

    /** Answers one entry per non-empty sku: the sku's details as a JSON string. */
    public void requestGoogleSkuDetail(Activity activity, String googleApiKey, List<String> skuList,
                                       FunctionCallback<JSONObject> callback) {
        if (googleApiKey == null || googleApiKey.isEmpty()) {
            fail("requestGoogleSkuDetail", callback, RESULT_BILLING_UNAVAILABLE, "billing unavailable: the Google API key is empty");
            return;
        }
        JSONObject details = new JSONObject();
        Gson gson = new Gson();
        try {
            for (String sku : skuList) {
                if (sku != null && !sku.isEmpty()) {
                    details.put(sku, gson.toJson(detailsOf(sku)));
                }
            }
        } catch (JSONException e) {
            fail("requestGoogleSkuDetail", callback, RESULT_ERROR, e.toString());
            return;
        }
        Trace.add("Billing", "requestGoogleSkuDetail " + skuList);
        answer(callback, details);
    }

    /** Price: the number at the end of the sku in cents (e.g. "gems_499" costs USD 4.99), else USD 0.99. */
    private static SkuDetails detailsOf(String sku) {
        Matcher m = TRAILING_NUMBER.matcher(sku);
        long cents = 99;
        // Google Play takes prices from the app's Play Console listing; this stub derives them
        // from the sku. For example, "gems_499" gives 499 cents, while "gems", "gems_0" or a
        // trailing number of ten or more digits falls back to 99.
        if (m.find() && m.group(1).length() <= 9 && Long.parseLong(m.group(1)) > 0) {
            cents = Long.parseLong(m.group(1));
        }
        return new SkuDetails(sku, sku, "In-app product " + sku, cents * 10000, "USD");
    }

    private static Purchase newPurchase(String sku, String developerPayload) {
        int seq = ++sSequence;
        String orderId = "GPA.standin-" + seq;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", signatureOf(orderId + "|" + sku + "|" + developerPayload).replace('/', '_'));
            String originalJson = json.toString();
            return new Purchase(originalJson, signatureOf(originalJson));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean checkReady(String call, FunctionCallback<?> callback) {
        if (!sSetUp) {
            fail(call, callback, RESULT_ERROR, "the billing client is not set up");
        }
        return sSetUp;
    }

    private static boolean checkSku(String call, String sku, FunctionCallback<?> callback) {
        if (sku == null || sku.isEmpty()) {
            fail(call, callback, RESULT_ITEM_UNAVAILABLE, "item unavailable: the product id is empty");
            return false;
        }
        return true;
    }

    private static <T> void answer(final FunctionCallback<T> callback, final T data) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(data));
    }

    private static void fail(String call, final FunctionCallback<?> callback, final int code, final String msg) {
        Trace.add("Billing", call + " failed: [" + code + "] " + msg);
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(code, msg));
    }
}
