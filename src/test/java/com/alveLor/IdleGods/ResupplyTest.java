/*
 * Checks that a paid Google Play purchase whose delivery the server refuses is consumed, saved in
 * an encrypted file and offered again. The first test confirms the resupply dialog and watches
 * three retries lead to the contact-service dialog. It then follows both answers: retry later,
 * which reports failure and keeps the file, and contact service, which opens the FAQ page. The
 * second test writes a saved purchase before the app starts and checks that it is offered after
 * login, sent with its retry count raised and then deleted. Each test creates its own host,
 * because the second needs its file on disk before startup.
 */
package com.alveLor.IdleGods;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplication;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.StandInServer;
import standin.Trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Resupply: a paid purchase whose delivery failed is saved, retried and offered again. */
@RunWith(RobolectricTestRunner.class)
public class ResupplyTest {

    /**
     * The delivery URL the saved purchase must record.
     */
    private static final String FAILED_PURCHASE_URL = "https://payments.example/en/google_play/callback";

    private AppHost host;

    @Test
    public void refusedDelivery_isSavedAndRetriedThreeTimes_thenRetryLaterFails_orContactServiceOpensTheFaq() throws Exception {
        host = AppHost.started();
        BillingApi.setPaid(true);
        // Makes the server refuse delivery, so every finish attempt fails.
        host.server.setRefuseDelivery(true);
        host.login();
        pay("gems_499", "cp-r1");
        assertTrue(host.waitForTrace("Dialog", text("r1_sdk_purchase_resupply_tips"), 10000));
        // the screen hides behind the dialog and stays open; the purchase itself was consumed
        Activity screen = host.top();
        assertTrue(screen instanceof GooglePlayV3Activity);
        assertFalse(screen.isFinishing());
        View view = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(1, count("Billing", "consumeAsync Purchase"));
        // Error code 10006 marks the refused delivery.
        assertTrue(only("AppsFlyer", "rv_purchase_error").contains("\"errorCode\":10006"));

        // saved AES-encrypted, with the delivery request as the presenter signed it
        ResupplyPurchaseInfo saved = awaitSaved(0);
        // The raw file does not contain the product id, which shows that it is stored encrypted.
        assertFalse(new String(Files.readAllBytes(files()[0].toPath())).contains("gems_499"));
        assertEquals(FAILED_PURCHASE_URL, saved.getUrl());
        RequestEntity entity = saved.getPurchaseRequestEntity();
        // Recomputes the sign as the MD5 of the secret key, purchaseData, dataSignature, orderId
        // and timeStamp, joined in that order.
        assertEquals(MD5Util.getMd5(SDKConfig.SECRETKEY + entity.get("purchaseData") + entity.get("dataSignature")
                + entity.get("orderId") + entity.get("timeStamp")), entity.get("sign"));
        // The same sign was sent in the refused finish request.
        assertTrue(only("Server", "POST /sdk/order/finish").contains("sign=" + entity.get("sign") + ","));

        // confirm: three attempts, then the contact-service dialog; the file now holds the third attempt
        host.click("button1");
        assertTrue(host.waitForTrace("Dialog", text("r1_sdk_contact_service_tips"), 15000));
        // The file is rewritten on each attempt, so it ends with retry "3".
        assertEquals("3", awaitSaved(3).getPurchaseRequestEntity().get("retry"));
        // retry later: the game hears of the failure, the purchase stays saved
        host.click("button2");
        assertTrue(host.waitForTrace("Toast", text("r1_network_error"), 2000));
        assertEquals(1, count("Firebase", "Type=gems_499_Fail"));
        assertTrue(screen.isFinishing());
        assertEquals(0, count("Activity", WebViewActivity.class.getName()));

        // the next refused delivery, and contact service this time
        pay("gems_199", "cp-r2");
        // Dialog lines build up over the test, so the second prompt shows as a count of 2.
        assertTrue(host.waitUntil(() -> count("Dialog", text("r1_sdk_purchase_resupply_tips")) == 2, 10000));
        Activity second = host.top();
        host.click("button1");
        assertTrue(host.waitUntil(() -> count("Dialog", text("r1_sdk_contact_service_tips")) == 2, 15000));
        // This time the positive button of the contact-service dialog opens the FAQ.
        host.click("button1");
        assertTrue(host.waitForTrace("Firebase", "Type=gems_199_Fail", 2000));
        assertTrue(second.isFinishing());
        assertTrue(only("Activity", WebViewActivity.class.getName()).contains("/sdk/web/faq"));
        // the purchase screen was destroyed after the FAQ page resumed: the page stays the current activity
        assertSame(host.top(), RiverSDKApplication.getCurrentActivity());
        // Both refused purchases stay saved, one file each.
        assertTrue(host.waitUntil(() -> files().length == 2, 2000));
    }

    @Test
    public void savedDelivery_isOfferedAgainAfterLogin_andItsFileDeletedOnceSent() throws Exception {
        // left by an earlier session, before the app starts
        RequestEntity entity = new RequestEntity();
        // A minimal delivery request with retry 0, keyed by the config product id.
        entity.put("gameId", SDKConfig.PRODUCTID);
        entity.put("productId", "gems_499");
        entity.put("orderId", "RV00000000earlier");
        entity.put("retry", "0");
        // Pointing at the server's finish endpoint makes the resend arrive as POST
        // /sdk/order/finish.
        PurchaseFileUtils.saveDataInFile(context(),
                new ResupplyPurchaseInfo(StandInServer.BASE_URL + "sdk/order/finish", "earlier", entity));
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 seconds until the file can be read back, so startup cannot run before
        // the purchase exists.
        while (PurchaseFileUtils.getAllPurchaseInfo(context()).isEmpty()) {
            assertTrue("the purchase file was not written", System.currentTimeMillis() < end);
            Thread.yield();
        }

        host = AppHost.started();
        host.login();
        assertTrue(host.waitForTrace("Dialog", text("r1_sdk_ingame_resupply_tips"), 5000));
        host.click("button1");
        assertTrue(host.waitForTrace("Server", "POST /sdk/order/finish", 5000));
        String sent = only("Server", "POST /sdk/order/finish");
        assertTrue(sent.contains("orderId=RV00000000earlier,"));
        // The closing brace shows retry is the last field, raised from 0 to 1 by the resend.
        assertTrue(sent.contains("retry=1}"));
        // Once sent, the saved file is removed.
        assertTrue(host.waitUntil(() -> files().length == 0, 5000));
    }

    // ---------------------------------------------------------------- helpers

    private void pay(String productId, String cpOrderId) {
        host.send("{\"CommandType\":\"COMMANDTYPE_PAY\",\"doid\":\"" + cpOrderId + "\",\"dpt\":\"1\",\"dcn\":\"USD\","
                + "\"dsid\":\"s_1\",\"dsname\":\"Server 1\",\"dext\":\"ext-1\",\"drid\":\"r-77\",\"drname\":\"Zeus\","
                + "\"drlevel\":\"12\",\"dmoney\":\"4.99\",\"dradio\":\"10\",\"productId\":\"" + productId + "\"}");
    }

    /** The one saved purchase once its file holds that retry count. */
    private ResupplyPurchaseInfo awaitSaved(int retryTime) {
        // One-element array so the polling lambda can hand out the match.
        ResupplyPurchaseInfo[] saved = new ResupplyPurchaseInfo[1];
        assertTrue("no saved purchase with " + retryTime + " retries", host.waitUntil(() -> {
            List<ResupplyPurchaseInfo> all = PurchaseFileUtils.getAllPurchaseInfo(context());
            // Null when there are no saved purchases or more than one, so waiting continues until
            // exactly one exists.
            saved[0] = all.size() == 1 ? all.get(0) : null;
            return saved[0] != null && saved[0].getRetryTime() == retryTime;
        }, 5000));
        return saved[0];
    }

    private static File[] files() {
        // listFiles returns null when the purchase folder does not exist, which is treated as no
        // files.
        File[] files = new File(context().getCacheDir(), PurchaseFileUtils.FILE_PATH).listFiles();
        return files == null ? new File[0] : files;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(String name) {
        // Looks a string resource up by name, so dialogs and toasts are matched in the app's
        // language.
        return context().getString(ResourceUtils.getStringId(context(), name));
    }

    private static long count(String kind, String text) {
        return Trace.lines(kind).stream().filter(line -> line.contains(text)).count();
    }

    private static String only(String kind, String text) {
        // The failure message lists every recorded line of that kind.
        assertEquals(kind + " " + text + " in " + Trace.lines(kind), 1, count(kind, text));
        return Trace.lines(kind).stream().filter(line -> line.contains(text)).findFirst().get();
    }
}
