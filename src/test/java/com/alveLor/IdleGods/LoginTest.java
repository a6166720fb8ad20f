package com.alveLor.IdleGods;

import android.content.Context;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import standin.Trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** COMMANDTYPE_LOGIN, REQUEST_SDK_LOGIN, LOGOUT, the terms dialog and the in-game resupply offer. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String LOGIN = "{\"CommandType\":\"COMMANDTYPE_LOGIN\"}";
    private static final String REQUEST = "{\"CommandType\":\"COMMANDTYPE_REQUEST_SDK_LOGIN\"}";
    /**
     * With notDoLogin set to "1", REQUEST_SDK_LOGIN starts no login when no account is verified
     * yet; once one is, it pushes that account, as the last test shows.
     */
    private static final String REQUEST_NO_LOGIN = "{\"CommandType\":\"COMMANDTYPE_REQUEST_SDK_LOGIN\",\"notDoLogin\":\"1\"}";
    /**
     * Toast texts are matched as substrings through count, so the whole text is needed only where
     * a shorter one would also match other toasts.
     */
    private static final String RESTART = "Multiple login failed, please restart the game.";
    private static final String MAINTAINED = "The server has been maintained";

    /**
     * The application context, the one the app's login and purchase stores read from, so the test
     * sees the same stored values.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The platformToGame payloads of that command type, oldest first. */
    static List<JSONObject> pushed(String commandType) {
        // Only RunJS lines that call platformToGame carry a payload; others such as toLogin() are
        // skipped.
        return Trace.lines("RunJS").stream().filter(js -> js.startsWith("platformToGame('"))
                .map(js -> {
                    try {
                        // Cuts the prefix and the two closing characters "')":
                        // platformToGame('{"a":1}') becomes {"a":1}.
                        String body = js.substring("platformToGame('".length(), js.length() - 2);
                        // Undoes the escaping of the script string: \' becomes ' and then \\
                        // becomes \, so the text parses as JSON again.
                        return new JSONObject(body.replace("\\'", "'").replace("\\\\", "\\"));
                    } catch (Exception e) {
                        // Fails the test with the raw line, so a payload that does not parse shows
                        // what was sent.
                        throw new AssertionError(js, e);
                    }
                })
                .filter(json -> commandType.equals(json.optString("CommandType")))
                .collect(Collectors.toList());
    }

    static JSONObject lastPushed(String commandType) {
        List<JSONObject> all = pushed(commandType);
        // With no push of that type, get(-1) throws, which fails the test before any field check.
        return all.get(all.size() - 1);
    }

    static long count(String kind, String text) {
        // A substring match: "POST /sdk/login/" counts both the guest and the auto login requests.
        return Trace.lines(kind).stream().filter(line -> line.contains(text)).count();
    }

    @Test
    public void loginPushesBindFlagsThenVerifiedGuestAccountAndLoginAgainKeepsIt() throws Exception {
        AppHost host = AppHost.started();
        host.login();

        String device = SDKInformation.getInstance().getDeviceId();
        // The guest account is derived by the server from this device.
        assertEquals(1, count("Server", "POST /sdk/login/guest {channelId=" + SDKConfig.PUBLISH_PLATFORM + ", device=" + device));
        JSONObject account = lastPushed("COMMANDTYPE_ACCOUNT_PLATFORM");
        // A new guest account reports no linked Facebook, Google Play or third bind flag, each as
        // the string "0".
        assertEquals("0", account.getString("is_fb_bind"));
        assertEquals("0", account.getString("is_gp_bind"));
        assertEquals("0", account.getString("is_tw_bind"));
        // ACCOUNT_PLATFORM reaches the game before the verified account.
        List<String> js = Trace.lines("RunJS");
        // Index 0 holds because Trace was cleared at start and nothing reaches the game script
        // before login.
        assertTrue(js.get(0).contains("COMMANDTYPE_ACCOUNT_PLATFORM"));

        JSONObject login = lastPushed("COMMANDTYPE_LOGIN");
        String uid = login.getString("uid");
        assertEquals(uid, Games37LoginDao.getInstance().getUserId(context));
        assertEquals(UserType.GUEST_TYPE, Games37LoginDao.getInstance().getCurUserType(context));
        assertEquals(uid, UserInformation.getInstance().getUserId());
        assertTrue(LoginManager.hasLogin());
        assertEquals(1, count("Server", "GET /verify"));
        // The closing brace anchors the uid as the last traced parameter, so a longer uid that
        // starts with this one does not match.
        assertEquals(1, count("Server", "uid=" + uid + "}"));
        assertEquals("127.0.0.1", login.getString("ip"));
        assertEquals("18037", login.getString("port"));
        assertEquals("1", login.getString("serverId"));
        assertEquals("Welcome", login.getString("announcementTitle"));
        assertEquals("", login.getString("maintain"));
        assertEquals(0, count("Dialog", "has not been delivered"));

        // The second login: no terms dialog, the stored account logs in again (login/auto).
        host.send(LOGIN);
        // The second LOGIN is done once a second COMMANDTYPE_LOGIN push has arrived.
        assertTrue(host.waitUntil(() -> pushed("COMMANDTYPE_LOGIN").size() == 2, 10000));
        // Still one dialog: the terms dialog from the first login is not shown again.
        assertEquals(1, Trace.lines("Dialog").size());
        assertEquals(1, count("Server", "POST /sdk/login/auto"));
        assertEquals(1, count("Server", "POST /sdk/login/guest"));
        assertEquals(uid, lastPushed("COMMANDTYPE_LOGIN").getString("uid"));
    }

    @Test
    public void sdkLoginFailureTriesFourTimesThenAsksForRestart() {
        AppHost host = AppHost.started();
        host.server.setLoginFailing(true);
        host.send(LOGIN);
        host.click("dialog_btn_right");
        host.click("dialog_btn_right");
        assertTrue(host.waitForTrace("Toast", RESTART, 10000));
        // Lets late retries and toasts arrive, so the counts below are final.
        host.waitFor(500);
        // One request and three retries, each followed by its own failure toast, then the single
        // restart toast.
        assertEquals(4, count("Server", "POST /sdk/login/guest"));
        assertEquals(4, count("Toast", "Login failed, please try again later"));
        assertEquals(1, count("Toast", RESTART));
        assertTrue(pushed("COMMANDTYPE_LOGIN").isEmpty());

        // The failed login is still marked as running: REQUEST_SDK_LOGIN starts nothing.
        host.send(REQUEST);
        host.waitFor(500);
        // Still four requests: the failed login still counts as running.
        assertEquals(4, count("Server", "POST /sdk/login/guest"));

        // A failure does not give the budget back: LOGIN tries once more, then the restart toast again.
        host.send(LOGIN);
        assertTrue(host.waitUntil(() -> count("Toast", RESTART) == 2, 10000));
        // Fifth request: one more try, as the budget is not restored.
        assertEquals(5, count("Server", "POST /sdk/login/guest"));
    }

    @Test
    public void maintenanceVerifyPushesMaintainAndThenRequestSdkLoginOnlyToasts() throws Exception {
        AppHost host = AppHost.started();
        host.server.setMaintenance(true);
        host.login();

        JSONObject login = lastPushed("COMMANDTYPE_LOGIN");
        // Under maintenance the login push carries maintain "-1" with an empty uid and address.
        assertEquals("-1", login.getString("maintain"));
        assertEquals("", login.getString("uid"));
        assertEquals("", login.getString("ip"));
        assertTrue(host.waitForTrace("Toast", MAINTAINED, 5000));

        // Snapshot of server traffic: the REQUEST below must add none.
        int requests = Trace.lines("Server").size();
        host.send(REQUEST);
        host.waitFor(500);
        // Two maintenance toasts, one from the login and one from REQUEST_SDK_LOGIN, and still one
        // login push.
        assertEquals(2, count("Toast", MAINTAINED));
        assertEquals(1, pushed("COMMANDTYPE_LOGIN").size());
        assertEquals(requests, Trace.lines("Server").size());
    }

    @Test
    public void verifyErrorCodesAndHttpErrorsRetryThreeTimesAndAVerifiedLoginResetsTheCount() {
        AppHost host = AppHost.started();
        host.server.setVerifyFailing(true);
        host.send(LOGIN);
        host.click("dialog_btn_right");
        host.click("dialog_btn_right");
        // Every verify answer is code 1: the first request and three retries, then the restart toast.
        assertTrue(host.waitForTrace("Toast", "Verification failed multiple times, please restart the game", 10000));
        host.waitFor(500);
        assertEquals(4, count("Server", "GET /verify"));
        assertEquals(4, count("Toast", "An unknown error occurred in account verification:1"));
        // With an error code answer, the "please wait" toast is never shown.
        assertEquals(0, count("Toast", "Please wait while the account information is verified."));
        assertTrue(pushed("COMMANDTYPE_LOGIN").isEmpty());

        // No verified account yet, so REQUEST_SDK_LOGIN logs in again, and this verify succeeds.
        host.server.setVerifyFailing(false);
        host.send(REQUEST);
        assertTrue(host.waitForTrace("RunJS", "\"CommandType\":\"COMMANDTYPE_LOGIN\"", 10000));
        // The account stored by the failed login is used again, so the retry goes through
        // login/auto.
        assertEquals(1, count("Server", "POST /sdk/login/auto"));

        // The success gave the budget back: every verify answer of the next login is HTTP 500, and
        // there are again three retries.
        host.server.setVerifyHttpError(true);
        host.send(LOGIN);
        assertTrue(host.waitUntil(() -> count("Toast", "Verification failed multiple times, please restart the game") == 2, 10000));
        host.waitFor(500);
        // Four verifies failing, one succeeding, four failing again: 4 + 1 + 4 = 9.
        assertEquals(4 + 1 + 4, count("Server", "GET /verify"));
        // count is case-sensitive, so the restart toast, which starts with "Verification failed
        // multiple times", is not counted here.
        assertEquals(4, count("Toast", "verification failed: "));
        // Still only the one push from the successful verify.
        assertEquals(1, pushed("COMMANDTYPE_LOGIN").size());
    }

    @Test
    public void requestSdkLoginLogsInUnlessNotDoLoginAndThenPushesTheCachedAccount() throws Exception {
        AppHost host = AppHost.started();
        host.send(REQUEST_NO_LOGIN);
        host.waitFor(500);
        assertTrue(Trace.lines("Dialog").isEmpty());
        assertTrue(Trace.lines("RunJS").isEmpty());

        host.send(REQUEST);
        // send pumps the looper, so the terms dialog is already recorded.
        assertEquals(1, Trace.lines("Dialog").size());
        host.click("dialog_btn_right");
        host.click("dialog_btn_right");
        assertTrue(host.waitForTrace("RunJS", "\"CommandType\":\"COMMANDTYPE_LOGIN\"", 10000));
        String uid = lastPushed("COMMANDTYPE_LOGIN").getString("uid");
        int requests = Trace.lines("Server").size();

        host.send(REQUEST_NO_LOGIN);
        host.send(REQUEST);
        // Three pushes: the login, then the cached account for REQUEST_NO_LOGIN and for REQUEST,
        // both without new server requests.
        assertEquals(3, pushed("COMMANDTYPE_LOGIN").size());
        assertEquals(uid, lastPushed("COMMANDTYPE_LOGIN").getString("uid"));
        host.waitFor(500);
        assertEquals(requests, Trace.lines("Server").size());
    }

    @Test
    public void logoutSendsTheGameToLoginAndSdkLogoutClearsTheStoredLogin() {
        AppHost host = AppHost.started();
        host.login();
        String userId = Games37LoginDao.getInstance().getUserId(context);

        host.send("{\"CommandType\":\"COMMANDTYPE_LOGOUT\"}");
        // LOGOUT ends with toLogin() sent to the game script.
        assertEquals("toLogin()", Trace.lines("RunJS").get(Trace.lines("RunJS").size() - 1));

        RiverSDKApi api = new RiverSDKApi("37games");
        assertTrue(api.sqSDKhasLogin());
        // -9 is a sentinel that differs from the expected result, so the assertion proves the
        // callback ran before sqSDKLogout returned.
        int[] code = {-9};
        api.sqSDKLogout(context, (resultCode, info) -> code[0] = resultCode);
        assertEquals(1, code[0]);
        assertFalse(api.sqSDKhasLogin());
        assertFalse(LoginManager.hasLogin());
        assertFalse(Games37LoginDao.getInstance().getLoginStatus(context));
        // The account stays stored for the next auto-login.
        assertEquals(userId, Games37LoginDao.getInstance().getUserId(context));
    }

    @Test
    public void termsDialogDisagreeAsksToQuitAndAgreeingTwiceStoresStateZero() {
        AppHost host = AppHost.started();
        Games37LoginDao dao = Games37LoginDao.getInstance();
        // Term state 1 before the terms are agreed to; agreeing twice stores 0.
        assertEquals(1, dao.getLTermState(context));
        host.send(LOGIN);
        assertEquals(1, count("Dialog", "Terms of Service"));

        // The left button disagrees and opens the quit confirmation, and a report with status=0 is
        // sent.
        host.click("dialog_btn_left");
        assertEquals(1, count("Dialog", "Quit the game?"));
        assertTrue(host.waitForTrace("Server", "status=0", 5000));
        host.click("dialog_btn_right"); // Cancel on the quit confirmation: back to the terms

        // First agreement: the state stays 1 and no login starts yet.
        host.click("dialog_btn_right");
        assertTrue(host.waitUntil(() -> count("Server", "POST /sdk/gdpr/report") == 2, 5000));
        assertEquals(1, dao.getLTermState(context));
        // The prefix matches every login endpoint, so no login request of any kind has been made.
        assertEquals(0, count("Server", "POST /sdk/login/"));

        host.click("dialog_btn_right");
        assertTrue(host.waitForTrace("RunJS", "\"CommandType\":\"COMMANDTYPE_LOGIN\"", 10000));
        assertEquals(0, dao.getLTermState(context));
        // Both agreements are reported with status=1; the disagreement sent status=0.
        assertEquals(2, count("Server", "status=1"));
    }

    @Test
    public void savedFailedDeliveryIsOfferedAgainAfterLogin() throws Exception {
        // A previous run saved a delivery that failed; the app is closed and started again.
        AppHost first = AppHost.started();
        // The entity and the order/finish address form the saved delivery the app offers again.
        RequestEntity entity = new RequestEntity();
        entity.put("orderId", "RV0000000000000001");
        entity.put("productId", "gold_100");
        PurchaseFileUtils.saveDataInFile(context,
                new ResupplyPurchaseInfo(SDKConfig.SDK_HOST + "order/finish", "RV0000000000000001", entity));
        // Waits until the saved delivery is readable from the file store.
        assertTrue(first.waitUntil(() -> PurchaseFileUtils.getAllPurchaseInfo(context).size() == 1, 5000));
        first.step("destroy");

        AppHost host = AppHost.started();
        // No offer before login; it appears only after an account is verified.
        assertEquals(0, count("Dialog", "has not been delivered"));
        host.login();
        assertTrue(host.waitForTrace("Dialog", "A purchase of yours has not been delivered yet", 5000));
        // The offer comes with a verified account, not the empty uid of a failed or maintained
        // login.
        assertNotEquals("", lastPushed("COMMANDTYPE_LOGIN").getString("uid"));
    }
}
