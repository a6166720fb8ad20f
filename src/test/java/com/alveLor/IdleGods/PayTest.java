/*
 * Drives the SDK's pay command end to end under Robolectric. Each test starts the app through
 * AppHost, logs in and sends a COMMANDTYPE_PAY JSON message. It then checks what the purchase
 * screen, billing, the SDK server, Firebase, AppsFlyer, toasts and the local report database
 * recorded. Those records are Trace lines grouped by kind, filtered by substring in the helpers
 * count, only and orderIds. Billing and Huawei are switched to paid by static setters before
 * paying, and the server's behaviour is set through host.server. A few tests skip the JSON path
 * and build the purchase screen or a presenter directly, so they can watch its callbacks or
 * retries.
 */
package com.alveLor.IdleGods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.functions.huawei.HuaweiWrapper;
import com.lanrato.riversdk.games37.model.Games37JSMethod;
import com.lanrato.riversdk.games37.purchase.presenter.Games37PurchasePresenterImpl;
import com.lanrato.riversdk.games37.purchase.view.Games37PurchaseView;
import com.lanrato.riversdk.games37.webview.ThirdPayWebiewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** COMMANDTYPE_PAY: the purchase screen, Google Play billing, delivery, Huawei and third-party payment. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Activity trace lines for the purchase screen contain this name: "finished " + SCREEN matches
     * only its closing, while SCREEN alone matches both the start and the finish.
     */
    private static final String SCREEN = GooglePlayV3Activity.class.getName();
    /**
     * Matches an order id of "RV" and exactly 16 lowercase hex digits inside "(payload ...)"; a
     * billing line with any other shape is ignored by orderIds.
     */
    private static final Pattern PAYLOAD = Pattern.compile("\\(payload (RV[0-9a-f]{16})\\)");

    /**
     * A newly started app for each test, replaced by startApp before every test method.
     */
    private AppHost host;

    @Before
    public void startApp() {
        host = AppHost.started();
    }

    /**
     * Billing is left unpaid here, so the flow ends with a toast, one close of the screen and a
     * Fail event; the two Activity matches are the screen's start and its finish.
     */
    @Test
    public void unpaidPurchase_failsToTheGame_andIsReported() {
        host.login();
        pay("gems_499", "cp-1");
        assertTrue(host.waitForTrace("Toast", "the purchase of gems_499 was not paid", 10000));
        assertEquals(1, count("Activity", "finished " + SCREEN));
        assertEquals(2, count("Activity", SCREEN));
        assertEquals(1, count("Firebase", "Type=gems_499_Fail"));
        // the order is kept, and the SDK server gives the order id: trimmed server id, the game's order, the price
        Context context = RuntimeEnvironment.getApplication();
        // The pay message sends dsid "s_1", and the kept server code is "1"; the null default
        // makes a missing preference fail the equality.
        assertEquals("1", context.getSharedPreferences("riversdk_purchase", Context.MODE_PRIVATE).getString("PREF_SERVER_CODE", null));
        assertEquals("cp-1", context.getSharedPreferences("riversdk_purchase", Context.MODE_PRIVATE).getString("PREF_CP_ORDERID", null));
        // only also asserts that exactly one order was created.
        String create = only("Server", "POST /sdk/order/create");
        // Each expected field ends with a comma so that, for example, "serverId=1," cannot match
        // serverId=12; 4990000 is the gems_499 price of 4.99 in millionths, as the SKU details
        // test also shows.
        for (String field : new String[]{"productId=gems_499,", "serverId=1,", "cpOrderId=cp-1,", "roleId=r-77,", "priceAmountMicros=4990000,"}) {
            assertTrue(create, create.contains(field));
        }
        // the server's order id (RV...) goes to billing as the developer payload
        assertEquals(1, orderIds().size());
        // the error report: SQLite row and AppsFlyer event
        assertTrue(only("AppsFlyer", "rv_purchase_error").contains("\"errorCode\":10004"));
        // The SDK's own database file is opened by path and closed in the finally block, even when
        // an assertion inside fails.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("riversdk_purchase.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Report ids begin with the error code and a dash, so the pattern "10004-%" picks this
        // failure's row.
        try (Cursor row = db.rawQuery("SELECT data FROM purchase_report WHERE id LIKE ?", new String[]{"10004-%"})) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(0).contains("gems_499"));
        } finally {
            db.close();
        }
        // the screen's destroy reached the presenter
        assertTrue(host.waitForTrace("Billing", "dispose", 2000));
    }

    /**
     * With billing paid, the order is created, launched, finished on the server, consumed and
     * reported as a success, and the screen closes with no toast.
     */
    @Test
    public void paidPurchase_isDeliveredConsumedAndReported() {
        BillingApi.setPaid(true);
        host.login();
        pay("gems_499", "cp-2");
        assertTrue(host.waitForTrace("Firebase", "Type=gems_499_Success", 10000));
        // only fails if more than one paid launch was recorded.
        String paid = only("Billing", "launchPurchaseFlow paid");
        // the stand-in server checks the sign the presenter made: result 1 only with a matching sign
        String finish = only("Server", "POST /sdk/order/finish");
        // The launch line writes the id as "payload=RV...", which differs from the "(payload ...)"
        // form that PAYLOAD reads.
        Matcher payload = Pattern.compile("payload=(RV[0-9a-f]{16})").matcher(paid);
        assertTrue(payload.find());
        // The id the server issued at order/create comes back in the finish request; the trailing
        // comma stops a longer id from matching.
        assertTrue(finish.contains("orderId=" + payload.group(1) + ","));
        // The first delivery attempt carries retry 0.
        assertTrue(finish.contains("retry=0,"));
        assertTrue(host.waitForTrace("Billing", "consumeAsync Purchase", 2000));
        // The screen closes after consumption, which is why this polls instead of asserting at
        // once.
        assertTrue(host.waitUntil(() -> count("Activity", "finished " + SCREEN) == 1, 2000));
        assertTrue(Trace.lines("Toast").isEmpty());
    }

    /**
     * Two unpaid purchases are made first only to get two real server order ids for the leftover
     * purchases.
     */
    @Test
    public void leftoverPurchases_areConsumedAndDeliveredBeforeAnyNewOrder() {
        host.login();
        pay("gems_99", "cp-a");
        assertTrue(host.waitForTrace("Firebase", "Type=gems_99_Fail", 10000));
        pay("gems_199", "cp-b");
        assertTrue(host.waitForTrace("Firebase", "Type=gems_199_Fail", 10000));
        List<String> orders = orderIds();
        // paid earlier, but the app died before delivery
        BillingApi.addOwnedPurchase("gems_99", orders.get(0));
        BillingApi.addOwnedPurchase("gems_199", orders.get(1));

        // the screen is built here so that the game's callback can note whether an earlier result closed it
        SdkBridge.getInstance().doSomething(SdkBridge.SDKTYPE_37, payJson("gems_499", "cp-c"));
        Intent intent = shadowOf(host.main()).getNextStartedActivityForResult().intent;
        ActivityController<GooglePlayV3Activity> screen = Robolectric.buildActivity(GooglePlayV3Activity.class, intent);
        // The game's original callback is kept so the wrapper below still forwards every result to
        // it.
        SDKCallback game = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        List<String> results = new ArrayList<>();
        // Records the code, the product and whether the screen was already finishing at the moment
        // each result reached the game.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, (SDKCallback) (code, map) -> {
            game.onResult(code, map);
            results.add(code + " " + map.get("productId") + (screen.get().isFinishing() ? " closed" : " open"));
        });
        // create starts the purchase pass, which first handles the owned leftovers.
        screen.create();
        assertTrue(host.waitUntil(() -> results.size() == 2, 10000));
        // the two deliveries run at once, in either order: only the last leftover's result (ISLAST) closes the screen
        assertTrue(results.toString(), results.get(0).endsWith(" open"));
        // The ISLAST result closes the screen only after calling the game, so its own record reads
        // open. If gems_99 came first, the second is gems_199 and reads "1 gems_199 open".
        // Otherwise gems_199 came first and gems_99 then sees "closed".
        assertEquals(results.get(0).startsWith("1 gems_99 ") ? "1 gems_199 open" : "1 gems_99 closed", results.get(1));
        assertTrue(screen.get().isFinishing());
        assertEquals(1, count("Firebase", "Type=gems_99_Success"));
        assertEquals(2, count("Server", "POST /sdk/order/finish"));
        // "failed []" shows that consuming both leftovers produced no failures.
        assertTrue(only("Billing", "consumeAsync consumed").endsWith("failed []"));
        // no new order: the leftovers are this pass's whole work
        assertEquals(2, count("Server", "POST /sdk/order/create"));
        assertEquals(0, count("Firebase", "Type=gems_499_"));
    }

    /**
     * Back is pressed before billing is launched, so the purchase is cancelled with the
     * user-cancel toast. The test also checks that the screen forwards onActivityResult and
     * destroy to the billing layer.
     */
    @Test
    public void backPress_cancelsAtTheNextStep_andTheScreenPassesItsCallsToTheView() {
        host.login();
        SdkBridge.getInstance().doSomething(SdkBridge.SDKTYPE_37, payJson("gems_499", "cp-3"));
        // Runs the pending main-looper work so the bridge has started the purchase screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host.main()).getNextStartedActivityForResult().intent;
        assertEquals(SCREEN, intent.getComponent().getClassName());
        // the purchase starts at create; back is pressed before the looper runs its next step
        ActivityController<GooglePlayV3Activity> screen = Robolectric.buildActivity(GooglePlayV3Activity.class, intent).create();
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Games37PurchaseView);
        screen.get().onBackPressed();
        assertTrue(host.waitUntil(() -> screen.get().isFinishing(), 10000));
        // The cancel text is looked up by resource name, so the check follows the app's
        // translation.
        String cancel = context().getString(ResourceUtils.getStringId(context(), "r1_user_cancel"));
        assertTrue(host.waitForTrace("Toast", cancel, 2000));
        assertEquals(0, count("Billing", "launchPurchaseFlow"));

        // onActivityResult is protected, so reflection calls it; request 10001 and RESULT_OK,
        // which is -1, must reach billing unchanged.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen.get(), "onActivityResult",
                ClassParameter.from(int.class, 10001), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, null));
        assertEquals(1, count("Billing", "onActivityResult request=10001 result=-1"));
        // Taking the screen through pause, stop and destroy must dispose billing exactly once.
        screen.pause().stop().destroy();
        assertEquals(1, count("Billing", "dispose"));
    }

    /**
     * A missing order id stops the flow before billing: first when the server refuses the order,
     * then when a success reply has no order id.
     */
    @Test
    public void noOrderId_neverReachesBilling() {
        host.login();
        // the server no longer knows the session: order/create answers result 0
        host.server.reset();
        pay("gems_499", "cp-4");
        assertTrue(host.waitForTrace("Toast", "Please log in first", 10000));
        assertTrue(only("AppsFlyer", "rv_purchase_error").contains("\"errorCode\":10003"));
        // a success reply that carries no order id
        Recorder recorder = new Recorder();
        // Overrides only the server step, so the rest of startPurchase runs on a success reply
        // with an empty map.
        new Games37PurchasePresenterImpl() {
            @Override
            public void requestSDKServerGetOrderId(Activity activity, PurchaseInfo info, SkuDetails sku, PurchaseCallback callback) {
                callback.onSuccess(new HashMap<>());
            }
        }.startPurchase(host.main(), "key", info("gems_499"), recorder);
        assertTrue(host.waitUntil(() -> recorder.code != null, 5000));
        // An empty success is reported as QUERY_PRODUCT_INFO_FAIL, not passed on to billing.
        assertEquals(PurchasePresenter.QUERY_PRODUCT_INFO_FAIL, (int) recorder.code);
        assertEquals(0, count("Billing", "launchPurchaseFlow"));
    }

    /**
     * The billing client is disposed after a failed purchase, so later inventory queries fail. One
     * retry follows, and then only a product queried before can go on, using its cached details.
     */
    @Test
    public void failedQuery_isRetriedOnce_thenTheCachedDetailsAreUsed() {
        host.login();
        pay("gems_499", "cp-5");
        assertTrue(host.waitForTrace("Firebase", "Type=gems_499_Fail", 10000));
        // Waits for dispose so the queries below really meet a closed client.
        assertTrue(host.waitForTrace("Billing", "dispose", 2000));
        // the screen has closed and disposed the billing client, so every query now fails
        Recorder cached = new Recorder();
        new Games37PurchasePresenterImpl().queryInventory(host.main(), info("gems_499"), cached);
        assertTrue(host.waitUntil(() -> cached.code != null, 10000));
        // One failed query and one retry make two failures.
        assertEquals(2, count("Billing", "queryInventory failed"));
        // The second create comes from this query going on with the cached gems_499 details, whose
        // price appears in the last server line.
        assertEquals(2, count("Server", "POST /sdk/order/create"));
        assertTrue(Trace.lines("Server").get(Trace.lines("Server").size() - 1).contains("priceAmountMicros=4990000,"));

        Recorder uncached = new Recorder();
        // gems_999 was never queried, so no cached details exist for it.
        new Games37PurchasePresenterImpl().queryInventory(host.main(), info("gems_999"), uncached);
        assertTrue(host.waitUntil(() -> uncached.code != null, 10000));
        // Two more failures, the query and its retry, bring the total from 2 to 4.
        assertEquals(4, count("Billing", "queryInventory failed"));
        assertEquals(BillingApi.RESULT_ERROR, (int) uncached.code);
        // No order is created when neither the query nor a cache gives details.
        assertEquals(2, count("Server", "POST /sdk/order/create"));
    }

    /**
     * After the account platform switches to Huawei, payment goes through the Huawei order
     * endpoint and never initialises Google billing.
     */
    @Test
    public void huaweiAccount_paysThroughHuaweiPayment() {
        host.login();
        host.send("{\"CommandType\":\"COMMANDTYPE_ACCOUNT_PLATFORM\",\"type\":\"HUAWEI_TYPE\"}");
        // The platform switch logs in again, and the test waits for the second login message sent
        // to the page.
        assertTrue(host.waitUntil(() -> count("RunJS", "\"CommandType\":\"COMMANDTYPE_LOGIN\"") == 2, 10000));
        pay("gems_499", "cp-h1");
        assertTrue(host.waitForTrace("Toast", "the order was not paid", 10000));
        // The Huawei order uses productNo instead of productId.
        assertTrue(only("Server", "POST /sdk/order/huawei").contains("productNo=gems_499,"));
        assertEquals(1, count("Activity", "finished " + SCREEN));
        assertEquals(0, count("Billing", "init"));

        HuaweiWrapper.setPaid(true);
        pay("gems_499", "cp-h2");
        assertTrue(host.waitForTrace("Firebase", "Type=gems_499_Success", 10000));
        // Polls because the screen closes after the success event; this is the second close, after
        // the unpaid one.
        assertTrue(host.waitUntil(() -> count("Activity", "finished " + SCREEN) == 2, 2000));
    }

    /**
     * With third-party payment on, pay first opens a select page. Its JS methods either continue
     * with the in-app purchase or open the recharge web page, and both close the select page.
     */
    @Test
    public void thirdPartyPayment_opensTheSelectPage_whoseCallsPayOrOpenRecharge() {
        // Set before login, so the mode is in place when the pay command arrives.
        host.server.setThirdPayment(true);
        host.login();
        pay("gems_499", "cp-t1");
        String page = ThirdPayWebiewActivity.class.getName();
        assertTrue(only("Activity", page).contains("/sdk/web/select_recharge"));
        // Kept before the JS call, because the call replaces the top activity.
        Activity selectPage = host.top();
        // The JS object is called directly, as the page's script would.
        selectPageJs().RvSDKInAppPurchase();
        // Runs the work the JS call posted.
        host.pump();
        assertTrue(selectPage.isFinishing());
        assertTrue(host.waitForTrace("Toast", "the purchase of gems_499 was not paid", 10000));
        assertTrue(only("Server", "POST /sdk/order/create").contains("cpOrderId=cp-t1,"));

        // The second purchase reopens the select page, whose other method opens the recharge page.
        pay("gems_499", "cp-t2");
        selectPage = host.top();
        selectPageJs().openThirdPayment();
        host.pump();
        assertTrue(selectPage.isFinishing());
        assertTrue(host.top() instanceof WebViewActivity);
        assertTrue(only("Activity", WebViewActivity.class.getName()).contains("/sdk/web/recharge"));
    }

    /**
     * SKU details come back as one map keyed by SKU with JSON values and code 1, and an empty SKU
     * list gets code 0.
     */
    @Test
    public void skuDetails_areAnsweredForEachSku_andAnEmptyListGetsCodeZero() throws Exception {
        RiverSDKApi api = new RiverSDKApi("37games");
        // One-element arrays let the callback lambda store its results.
        Map<String, String>[] answer = new Map[1];
        int[] code = {-1};
        api.sqSDKRequestGoogleSkuDetail(host.main(), Arrays.asList("gems_499", "gems_99"), (c, map) -> {
            code[0] = c;
            answer[0] = map;
        });
        assertTrue(host.waitUntil(() -> answer[0] != null, 5000));
        assertEquals(1, code[0]);
        assertEquals(4990000, new JSONObject(answer[0].get("gems_499")).getLong("priceAmountMicros"));
        assertEquals(990000, new JSONObject(answer[0].get("gems_99")).getLong("priceAmountMicros"));

        api.sqSDKRequestGoogleSkuDetail(host.main(), Collections.emptyList(), (c, map) -> code[0] = c);
        // Checked without waiting, so for an empty list the answer arrives before the call
        // returns.
        assertEquals(0, code[0]);
    }

    // ---------------------------------------------------------------- helpers

    private void pay(String productId, String cpOrderId) {
        host.send(payJson(productId, cpOrderId));
    }

    /**
     * Builds the pay message with fixed role, server and money fields; the ids are pasted in
     * unescaped, so they must not contain a quote or backslash.
     */
    private static String payJson(String productId, String cpOrderId) {
        return "{\"CommandType\":\"COMMANDTYPE_PAY\",\"doid\":\"" + cpOrderId + "\",\"dpt\":\"1\",\"dcn\":\"USD\","
                + "\"dsid\":\"s_1\",\"dsname\":\"Server 1\",\"dext\":\"ext-1\",\"drid\":\"r-77\",\"drname\":\"Zeus\","
                + "\"drlevel\":\"12\",\"dmoney\":\"4.99\",\"dradio\":\"10\",\"productId\":\"" + productId + "\"}";
    }

    /**
     * Builds a PurchaseInfo for direct presenter calls, with fixed values and order "cp-x".
     */
    private static PurchaseInfo info(String productId) {
        return new PurchaseInfo(productId, "1", "r-77", "Zeus", "12", "cp-x", "ext-1");
    }

    private Games37JSMethod selectPageJs() {
        assertTrue(host.top() instanceof ThirdPayWebiewActivity);
        // The JS method object lives in the private field mSdkJsMethod, so it is read by
        // reflection after checking the top activity is the select page.
        return ReflectionHelpers.getField(host.top(), "mSdkJsMethod");
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The SDK order ids billing was given as developer payload, in order. */
    private static List<String> orderIds() {
        List<String> ids = new ArrayList<>();
        for (String line : Trace.lines("Billing")) {
            Matcher m = PAYLOAD.matcher(line);
            // Lines without a payload are skipped and repeats are kept, so the list follows the
            // order of launches.
            if (m.find()) {
                ids.add(m.group(1));
            }
        }
        return ids;
    }

    /**
     * Counts lines of that kind that contain the text as a plain substring.
     */
    private static long count(String kind, String text) {
        return Trace.lines(kind).stream().filter(line -> line.contains(text)).count();
    }

    /** The one recorded line of that kind containing the text. */
    private static String only(String kind, String text) {
        // On failure, the message lists every line of that kind to show what was recorded.
        assertEquals(kind + " " + text + " in " + Trace.lines(kind), 1, count(kind, text));
        return Trace.lines(kind).stream().filter(line -> line.contains(text)).findFirst().get();
    }

    /**
     * Reduces the three callbacks to one code: 1 for success, otherwise the status given. It is
     * volatile so a write from another thread is seen by the polling waitUntil.
     */
    private static class Recorder implements PurchasePresenter.PurchaseCallback {
        volatile Integer code;

        @Override
        public void onSuccess(Map<String, Object> params) {
            code = 1;
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            code = statusCode;
        }

        @Override
        public void onError(int statusCode, String msg, Map<String, Object> params) {
            code = statusCode;
        }
    }
}
