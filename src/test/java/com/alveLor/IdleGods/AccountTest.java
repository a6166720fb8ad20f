/*
 * Robolectric tests that drive the SDK with JSON commands through AppHost and check what comes
 * out. They look at Server lines for requests, RunJS lines for script calls to the game, Toast
 * lines for messages, and the payloads pushed for each command type. They cover switching to a
 * platform account, binding a platform to the current account and unbinding it. They also cover
 * the same-account, cancelled, unsupported-type and not-logged-in cases. Each test starts its own
 * host. Counts taken before a command let the assertions check only what that command produced.
 */
package com.alveLor.IdleGods;

import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.google.GoogleSignInWrapper;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;

import standin.Trace;

import static com.alveLor.IdleGods.LoginTest.count;
import static com.alveLor.IdleGods.LoginTest.lastPushed;
import static com.alveLor.IdleGods.LoginTest.pushed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** COMMANDTYPE_ACCOUNT_PLATFORM (switch), COMMANDTYPE_BIND_ACCOUNT and COMMANDTYPE_UNBIND_ACCOUNT. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The toast expected when a switch lands on the account already logged in; the Huawei repeat
     * and switchToSameAccount both wait for it.
     */
    private static final String SAME = "Same account, no need to switch";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Built by string concatenation, so the arguments must not contain quotes. For example,
     * ("COMMANDTYPE_BIND_ACCOUNT", "GOOGLE_TYPE") gives
     * {"CommandType":"COMMANDTYPE_BIND_ACCOUNT","type":"GOOGLE_TYPE"}.
     */
    private static String command(String commandType, String type) {
        return "{\"CommandType\":\"" + commandType + "\",\"type\":\"" + type + "\"}";
    }

    /** Sends the switch and waits until the new account's COMMANDTYPE_LOGIN reaches the game. */
    private static JSONObject switchTo(AppHost host, String type) {
        // Counting before sending makes the wait require exactly one new login push, so an earlier
        // login cannot satisfy it.
        int logins = pushed("COMMANDTYPE_LOGIN").size();
        host.send(command("COMMANDTYPE_ACCOUNT_PLATFORM", type));
        assertTrue(type, host.waitUntil(() -> pushed("COMMANDTYPE_LOGIN").size() == logins + 1, 10000));
        return lastPushed("COMMANDTYPE_LOGIN");
    }

    private static String lastJs() {
        List<String> js = Trace.lines("RunJS");
        return js.get(js.size() - 1);
    }

    @Test
    public void switchToFacebookLogsInThePlatformAccount() throws Exception {
        AppHost host = AppHost.started();
        host.login();
        String guestUid = lastPushed("COMMANDTYPE_LOGIN").getString("uid");
        // Marks where this test's RunJS lines start, so the slice below holds only the switch's
        // script calls.
        int jsBefore = Trace.lines("RunJS").size();

        String uid = switchTo(host, "FACEBOOK_TYPE").getString("uid");
        // The expected third-party id is the device id prefixed with fb-, and it is checked in the
        // request body below.
        String fbId = "fb-" + SDKInformation.getInstance().getDeviceId();
        assertEquals(1, count("Server", "POST /sdk/login/third"));
        assertEquals(1, count("Server", "thirdId=" + fbId));
        assertNotEquals(guestUid, uid);
        // toLogin(), then the new account's bind flags, then its verified data.
        List<String> js = Trace.lines("RunJS").subList(jsBefore, Trace.lines("RunJS").size());
        assertEquals("toLogin()", js.get(0));
        assertTrue(js.get(1).contains("COMMANDTYPE_ACCOUNT_PLATFORM"));
        JSONObject flags = lastPushed("COMMANDTYPE_ACCOUNT_PLATFORM");
        assertEquals("1", flags.getString("is_fb_bind"));
        assertEquals("0", flags.getString("is_gp_bind"));
        assertTrue(flags.getString("fb_name").length() > 0);
        // Exactly three script calls; any extra call from the switch fails here.
        assertEquals(3, js.size());

        // Both the stored login data and the in-memory user state must point at the new account
        // and type.
        assertEquals(uid, Games37LoginDao.getInstance().getUserId(context));
        assertEquals(UserType.FACEBOOK_TYPE, Games37LoginDao.getInstance().getCurUserType(context));
        assertEquals(UserType.FACEBOOK_TYPE, UserInformation.getInstance().getCurUserType());
    }

    @Test
    public void googleAndHuaweiSwitchLikewiseAndTheSameAccountOnlyToasts() throws Exception {
        AppHost host = AppHost.started();
        host.login();
        String guestUid = lastPushed("COMMANDTYPE_LOGIN").getString("uid");

        String googleUid = switchTo(host, "GOOGLE_TYPE").getString("uid");
        assertEquals("1", lastPushed("COMMANDTYPE_ACCOUNT_PLATFORM").getString("is_gp_bind"));
        assertEquals(UserType.GOOGLE_TYPE, Games37LoginDao.getInstance().getCurUserType(context));
        String huaweiUid = switchTo(host, "HUAWEI_TYPE").getString("uid");
        assertEquals(UserType.HUAWEI_TYPE, Games37LoginDao.getInstance().getCurUserType(context));
        // A set of size 3 proves the guest, Google and Huawei logins produced three different
        // uids.
        assertEquals(3, new HashSet<>(List.of(guestUid, googleUid, huaweiUid)).size());

        // The Huawei account again: a toast, and the game keeps its session.
        int js = Trace.lines("RunJS").size();
        // Huawei is already the current account, so only the toast is expected and no login push.
        host.send(command("COMMANDTYPE_ACCOUNT_PLATFORM", "HUAWEI_TYPE"));
        assertTrue(host.waitForTrace("Toast", SAME, 5000));
        // A cancelled sign-in: its message as toast.
        FacebookWrapper.setAccount(null, null);
        host.send(command("COMMANDTYPE_ACCOUNT_PLATFORM", "FACEBOOK_TYPE"));
        assertTrue(host.waitForTrace("Toast", "Facebook login cancelled", 5000));
        // Twitter and an unknown type do nothing.
        int requests = Trace.lines("Server").size();
        host.send(command("COMMANDTYPE_ACCOUNT_PLATFORM", "TWITTER_TYPE"));
        host.send(command("COMMANDTYPE_ACCOUNT_PLATFORM", "LINE_TYPE"));
        // Nothing should happen here, so there is no event to wait for; the fixed pause gives any
        // stray request time to show up before counting.
        host.waitFor(500);
        assertEquals(requests, Trace.lines("Server").size());
        assertEquals(js, Trace.lines("RunJS").size());
        assertEquals(huaweiUid, Games37LoginDao.getInstance().getUserId(context));
    }

    @Test
    public void bindGooglePushesTheFlagsAndToasts() throws Exception {
        AppHost host = AppHost.started();
        host.login();
        String uid = lastPushed("COMMANDTYPE_LOGIN").getString("uid");

        // The name given here must come back as gp_name in the pushed flags.
        GoogleSignInWrapper.setAccount("g-100", "Gina");
        host.send(command("COMMANDTYPE_BIND_ACCOUNT", "GOOGLE_TYPE"));
        assertTrue(host.waitForTrace("Toast", "Binding Success", 5000));
        assertEquals(1, count("Server", "POST /sdk/account/bind"));
        assertEquals(1, count("Server", "thirdType=GOOGLE_TYPE"));
        JSONObject flags = lastPushed("COMMANDTYPE_ACCOUNT_PLATFORM");
        assertEquals("1", flags.getString("is_gp_bind"));
        assertEquals("Gina", flags.getString("gp_name"));
        assertEquals("0", flags.getString("is_fb_bind"));
        assertEquals("0", flags.getString("is_tw_bind"));
        // Binding also marks the in-memory user as bound.
        assertTrue(UserInformation.getInstance().isBind());
        // The bound platform now logs in to the same game account.
        assertEquals(uid, switchToSameAccount(host, "GOOGLE_TYPE"));
    }

    /**
     * Waits for the toast rather than for a login push, because a same-account switch pushes no
     * new login; the returned uid is therefore from the latest earlier login.
     */
    private static String switchToSameAccount(AppHost host, String type) throws Exception {
        host.send(command("COMMANDTYPE_ACCOUNT_PLATFORM", type));
        assertTrue(host.waitForTrace("Toast", SAME, 5000));
        return lastPushed("COMMANDTYPE_LOGIN").getString("uid");
    }

    @Test
    public void bindFailsWithoutLoginAndForAPlatformAccountBoundElsewhere() throws Exception {
        AppHost host = AppHost.started();
        // Sent before any login, so the SDK must refuse without making a bind request.
        host.send(command("COMMANDTYPE_BIND_ACCOUNT", "GOOGLE_TYPE"));
        assertTrue(host.waitForTrace("Toast", "Please log in first", 5000));
        assertEquals(0, count("Server", "POST /sdk/account/bind"));

        // The guest account binds the device's Google account; a Facebook account then may not take it.
        host.login();
        host.send(command("COMMANDTYPE_BIND_ACCOUNT", "GOOGLE_TYPE"));
        assertTrue(host.waitForTrace("Toast", "Binding Success", 5000));
        switchTo(host, "FACEBOOK_TYPE");
        // The flags count before the rejected bind; a rejected bind must not push new flags.
        int flags = pushed("COMMANDTYPE_ACCOUNT_PLATFORM").size();
        host.send(command("COMMANDTYPE_BIND_ACCOUNT", "GOOGLE_TYPE"));
        assertTrue(host.waitForTrace("Toast", "This account is already bound to another game account", 5000));
        // Still one success toast, from the guest bind: the rejected bind did not also report
        // success.
        assertEquals(1, count("Toast", "Binding Success"));
        assertEquals(flags, pushed("COMMANDTYPE_ACCOUNT_PLATFORM").size());
    }

    @Test
    public void unbindGooglePushesTheFlagsAndKeepsTheLogin() throws Exception {
        AppHost host = AppHost.started();
        host.login();
        String uid = lastPushed("COMMANDTYPE_LOGIN").getString("uid");
        host.send(command("COMMANDTYPE_BIND_ACCOUNT", "GOOGLE_TYPE"));
        assertTrue(host.waitForTrace("Toast", "Binding Success", 5000));

        int flags = pushed("COMMANDTYPE_ACCOUNT_PLATFORM").size();
        host.send(command("COMMANDTYPE_UNBIND_ACCOUNT", "GOOGLE_TYPE"));
        // The unbind is observed through its flags push, not through a toast.
        assertTrue(host.waitUntil(() -> pushed("COMMANDTYPE_ACCOUNT_PLATFORM").size() == flags + 1, 5000));
        assertEquals(1, count("Server", "POST /sdk/account/unbind"));
        JSONObject pushedFlags = lastPushed("COMMANDTYPE_ACCOUNT_PLATFORM");
        assertEquals("0", pushedFlags.getString("is_gp_bind"));
        assertEquals("", pushedFlags.getString("gp_name"));
        // The pause gives a possible re-login time to happen; the asserts below require that none
        // does and that the guest session stays as it was.
        host.waitFor(500);
        assertEquals(0, count("RunJS", "toLogin()"));
        assertEquals(1, pushed("COMMANDTYPE_LOGIN").size());
        assertEquals(uid, Games37LoginDao.getInstance().getUserId(context));
        assertTrue(UserInformation.getInstance().getLoginStatus());
    }

    @Test
    public void unbindingThePlatformLoggedInWithLogsInAgain() throws Exception {
        AppHost host = AppHost.started();
        host.login();
        String guestUid = lastPushed("COMMANDTYPE_LOGIN").getString("uid");
        String fbUid = switchTo(host, "FACEBOOK_TYPE").getString("uid");

        // Both counts are taken before the unbind, so the asserts check for exactly one more login
        // and one more toLogin().
        int logins = pushed("COMMANDTYPE_LOGIN").size();
        long toLogin = count("RunJS", "toLogin()");
        host.send(command("COMMANDTYPE_UNBIND_ACCOUNT", "FACEBOOK_TYPE"));
        assertTrue(host.waitUntil(() -> pushed("COMMANDTYPE_LOGIN").size() == logins + 1, 10000));
        // The unbind's flags are the second-to-last push, because the re-login that follows pushes
        // flags again.
        assertEquals("0", pushed("COMMANDTYPE_ACCOUNT_PLATFORM").get(pushed("COMMANDTYPE_ACCOUNT_PLATFORM").size() - 2)
                .getString("is_fb_bind"));
        assertEquals(toLogin + 1, count("RunJS", "toLogin()"));
        // The stored Facebook login was dropped, so the auto-login is the device's guest account.
        assertEquals(2, count("Server", "POST /sdk/login/guest"));
        // The re-login returns the first guest uid, not the Facebook one, and the stored type goes
        // back to guest.
        String uid = lastPushed("COMMANDTYPE_LOGIN").getString("uid");
        assertEquals(guestUid, uid);
        assertNotEquals(fbUid, uid);
        assertEquals(UserType.GUEST_TYPE, Games37LoginDao.getInstance().getCurUserType(context));
        assertEquals(uid, Games37LoginDao.getInstance().getUserId(context));
    }
}
