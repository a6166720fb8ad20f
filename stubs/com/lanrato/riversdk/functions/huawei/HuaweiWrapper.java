// Stand-in for the Huawei account and in-app payment services (functions.huawei.HuaweiWrapper): sign-in
// answers the account of this device (or the one a test set); a payment stays UNPAID unless a test called
// setPaid(true). Recorded (Trace "Huawei") and answered on the main looper, as after the HMS screens.
package com.lanrato.riversdk.functions.huawei;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.functions.callback.FunctionCallback;

import org.json.JSONObject;

import java.util.Map;

import standin.SignInAccount;
import standin.Trace;

/** Huawei ID sign-in ("id", "name") and payment (success value: the payment id). */
public class HuaweiWrapper {

    /** HMS account code for a sign-in the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 2012;
    /** HMS IAP order state: the user did not pay. */
    public static final int ORDER_NOT_PAID = 60000;
    /** HMS IAP order state: the order failed (empty order, or the SDK has no device id yet). */
    public static final int ORDER_FAILED = -1;

    private static final HuaweiWrapper INSTANCE = new HuaweiWrapper();

    private static final SignInAccount ACCOUNT = new SignInAccount("huawei-", "Huawei user ");
    private static boolean sPaid;
    private static int sSequence;

    public static HuaweiWrapper getInstance() {
        return INSTANCE;
    }

    /** Test only: the account the next sign-ins answer; a null id means the user cancels. */
    public static synchronized void setAccount(String id, String name) {
        ACCOUNT.set(id, name);
    }

    /** Test only: whether the user pays the next payments. */
    public static synchronized void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** Test only: back to the device's account and unpaid. */
    public static synchronized void reset() {
        ACCOUNT.reset();
        sPaid = false;
    }

    public void signIn(Activity activity, final FunctionCallback<Map<String, String>> callback) {
        ACCOUNT.signIn("Huawei", SIGN_IN_CANCELLED, ORDER_FAILED, callback);
    }

    public void pay(Activity activity, JSONObject order, final FunctionCallback<String> callback) {
        final int code;
        final String result;
        synchronized (HuaweiWrapper.class) {
            if (order == null || order.length() == 0) {
                code = ORDER_FAILED;
                result = "the order is empty";
            } else if (!sPaid) {
                code = ORDER_NOT_PAID;
                result = "the order was not paid";
            } else {
                code = 0;
                result = "hw-pay-" + MD5Util.getMd5(order.toString() + "#" + (++sSequence)).substring(0, 20);
            }
        }
        Trace.add("Huawei", "pay " + order + " -> " + (code == 0 ? result : "[" + code + "] " + result));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == 0) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(code, result);
            }
        });
    }
}
