// Stand-in for the Facebook SDK wrapper (functions.facebook.FacebookWrapper): sign-in answers the account of
// this device (or the one a test set), shares and invites succeed with ids derived from their input; every
// call is recorded (Trace "Facebook") and answered on the main looper, as after a Facebook dialog.
package com.lanrato.riversdk.functions.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.encrypt.MD5Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.SignInAccount;
import standin.Trace;

/** Facebook login, share, invite and purchase-event calls. */
public class FacebookWrapper {

    /** Facebook Graph API code for an invalid parameter. */
    public static final int ERROR_INVALID_PARAMETER = 100;
    /** Facebook SDK code for a client not set up (here: the SDK has no device id yet). */
    public static final int ERROR_NOT_INITIALISED = -1;

    private static final FacebookWrapper INSTANCE = new FacebookWrapper();

    private static final SignInAccount ACCOUNT = new SignInAccount("fb-", "Facebook user ");
    private static int sSequence;

    /** Result of a Facebook dialog or request. */
    public interface FBCallback<T> {
        void onSuccess(T data);

        void onFailed(int code, String msg);

        void onCancel();
    }

    public static FacebookWrapper getInstance() {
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

    /** Result map keys: "id", "name". */
    public void login(Activity activity, final FBCallback<Map<String, String>> callback) {
        final Map<String, String> account = ACCOUNT.current();
        final String id = account.get("id");
        final String name = account.get("name");
        if (id == null) {
            Trace.add("Facebook", "login cancelled");
            post(callback::onCancel);
        } else if (id.isEmpty()) {
            fail("login", ERROR_NOT_INITIALISED, "no device id: the SDK is not initialised", callback);
        } else {
            Trace.add("Facebook", "login " + id + " " + name);
            post(() -> callback.onSuccess(account));
        }
    }

    /** Posts a link to the user's feed; success gives the post id. */
    public void shareLink(Activity activity, String url, final FBCallback<String> callback) {
        if (url == null || url.isEmpty()) {
            fail("shareLink", ERROR_INVALID_PARAMETER, "the share url is empty", callback);
            return;
        }
        final String postId = "post-" + MD5Util.getMd5(url + "#" + nextSequence()).substring(0, 16);
        Trace.add("Facebook", "shareLink " + url + " -> " + postId);
        post(() -> callback.onSuccess(postId));
    }

    public void messengerShare(Activity activity, final String url, final FBCallback<String> callback) {
        if (url == null || url.isEmpty()) {
            fail("messengerShare", ERROR_INVALID_PARAMETER, "the share url is empty", callback);
            return;
        }
        Trace.add("Facebook", "messengerShare " + url);
        post(() -> callback.onSuccess("shared to Messenger: " + url));
    }

    /** Game request to friends; success gives the request id ("request") and the recipients ("to", if given). */
    public void facebookInviteFriends(Activity activity, String title, String message, List<String> recipients,
                                      final FBCallback<Bundle> callback) {
        if (message == null || message.isEmpty()) {
            fail("facebookInviteFriends", ERROR_INVALID_PARAMETER, "the invite message is empty", callback);
            return;
        }
        final Bundle result = new Bundle();
        String requestId = MD5Util.getMd5(title + "|" + message + "#" + nextSequence()).substring(0, 16);
        result.putString("request", requestId);
        if (recipients != null) {
            result.putStringArrayList("to", new ArrayList<>(recipients));
        }
        Trace.add("Facebook", "invite title=" + title + " message=" + message + " to=" + recipients + " -> " + requestId);
        post(() -> callback.onSuccess(result));
    }

    public void logPurchaseEvent(Context context) {
        Trace.add("Facebook", "logPurchaseEvent " + context.getPackageName());
    }

    private static synchronized int nextSequence() {
        return ++sSequence;
    }

    private static void fail(String call, final int code, final String msg, final FBCallback<?> callback) {
        Trace.add("Facebook", call + " failed: [" + code + "] " + msg);
        post(() -> callback.onFailed(code, msg));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
