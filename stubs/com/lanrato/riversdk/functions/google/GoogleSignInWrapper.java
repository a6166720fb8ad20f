// Stand-in for Google Sign-In (functions.google.GoogleSignInWrapper): answers the account of this device (or
// the one a test set); recorded (Trace "Google") and answered on the main looper, as after the sign-in screen.
package com.lanrato.riversdk.functions.google;

import android.app.Activity;

import com.lanrato.riversdk.functions.callback.FunctionCallback;

import java.util.Map;

import standin.SignInAccount;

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
        ACCOUNT.signIn("Google", SIGN_IN_CANCELLED, DEVELOPER_ERROR, callback);
    }
}
