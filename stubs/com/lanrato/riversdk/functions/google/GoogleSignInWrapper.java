// Stand-in for Google Sign-In (functions.google.GoogleSignInWrapper): answers the account of this device (or
// the one a test set); recorded (Trace "Google") and answered on the main looper, as after the sign-in screen.
package com.lanrato.riversdk.functions.google;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.functions.callback.FunctionCallback;

import java.util.Map;

import standin.SignInAccount;
import standin.Trace;

/** Google account sign-in; the result map has the keys "id" and "name". */
public class GoogleSignInWrapper {

    /** Google Sign-In status code for a sign-in the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;
    /** Google Sign-In status code for a developer/set-up error (here: the SDK has no device id yet). */
    public static final int DEVELOPER_ERROR = 10;

    private static final GoogleSignInWrapper INSTANCE = new GoogleSignInWrapper();

    private static final SignInAccount ACCOUNT = new SignInAccount("google-", "Google user ");

    public static GoogleSignInWrapper getInstance() {
        return INSTANCE;
    }

    /** Test only: the account the next sign-ins answer; a null id means the user cancels. */
    public static synchronized void setAccount(String id, String name) {
        ACCOUNT.set(id, name);
    }

    /** Test only: back to the account derived from the device id. */
    public static synchronized void reset() {
        ACCOUNT.reset();
    }

    public void signIn(Activity activity, final FunctionCallback<Map<String, String>> callback) {
        final Map<String, String> account = ACCOUNT.current();
        final String id = account.get("id");
        final String name = account.get("name");
        Handler main = new Handler(Looper.getMainLooper());
        if (id == null) {
            Trace.add("Google", "signIn cancelled");
            main.post(() -> callback.onFailure(SIGN_IN_CANCELLED, "Google sign-in cancelled by the user"));
        } else if (id.isEmpty()) {
            Trace.add("Google", "signIn failed: no device id, the SDK is not initialised");
            main.post(() -> callback.onFailure(DEVELOPER_ERROR, "no device id: the SDK is not initialised"));
        } else {
            Trace.add("Google", "signIn " + id + " " + name);
            main.post(() -> callback.onSuccess(account));
        }
    }
}
