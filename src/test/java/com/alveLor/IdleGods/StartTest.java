/*
 * Tests the start in MainActivity through AppHost. The first test follows a normal start: the
 * config GET, the seven GameConfig fields, the engine view as the content root, the ids given to
 * the SDKTYPE_37 worker, the install POST, and the first-run flag stored after the server accepts
 * it. The second test drives four failing starts, each set up by a Runnable passed to
 * AppHost.start, and checks them with assertStartStops.
 */
package com.alveLor.IdleGods;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.SDKInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import layaair.game.IMarket.IPlugin;
import standin.StandInServer;
import standin.Trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: MainActivity reads the remote config, shows the engine's view, initialises the
 * SDK and reports the install; each error on the way stops the start with its toast.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The toast expected both when the reply is not JSON and when a config key is missing.
     */
    private static final String PARSE_FAILED = "Application profile parsing failed";

    /** Config (7 keys) -> update check -> engine view; SDK init -> Sdk37Worker; install report. */
    @Test
    public void startReadsConfigShowsEngineInitsSdkAndReportsInstall() {
        AppHost host = AppHost.started();
        MainActivity main = host.main();

        // The config request is a GET with no parameters, recorded as "{}".
        assertTrue(Trace.lines("Server").contains("GET /config {}"));
        GameConfig config = GameConfig.getInstance();
        assertEquals("Idle Gods", config.sTitle);
        assertEquals("Gather the gods and build your pantheon.", config.sDesc);
        assertEquals(StandInServer.BASE_URL + "share", config.sWebUrl);
        assertEquals(StandInServer.BASE_URL + "share/icon.png", config.sImageUrl);
        assertEquals(1, config.nResourceType);
        assertEquals(StandInServer.BASE_URL + "verify", config.sVerifyUrl);
        assertEquals(StandInServer.BASE_URL + "report/", config.sReportRoot);

        // The first child of the activity's content frame must be the very view object the engine
        // plugin returns.
        View content = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        IPlugin plugin = ReflectionHelpers.getField(main, "mPlugin");
        assertSame(plugin.game_plugin_get_view(), content);

        // The worker's private fields gid, pid and pcode must hold the SDKConfig product id, PID
        // and PTCODE.
        SdkWorker worker = SdkBridge.getInstance().getSdk(SdkBridge.SDKTYPE_37);
        assertEquals(SDKConfig.PRODUCTID, ReflectionHelpers.getField(worker, "gid"));
        assertEquals(SDKConfig.PID, ReflectionHelpers.getField(worker, "pid"));
        assertEquals(SDKConfig.PTCODE, ReflectionHelpers.getField(worker, "pcode"));

        String device = "device=" + SDKInformation.getInstance().getDeviceId();
        // The install report is sent asynchronously, so the test waits for a POST carrying the
        // device id and the three config ids.
        assertTrue(host.waitUntil(() -> Trace.lines("Server").stream().anyMatch(line -> line.startsWith("POST /sdk/install")
                && line.contains(device) && line.contains("gameId=" + SDKConfig.PRODUCTID)
                && line.contains("pid=" + SDKConfig.PID) && line.contains("ptCode=" + SDKConfig.PTCODE)), 10000));
        // The server accepted it (result 1): the first-run flag is stored.
        assertTrue(host.waitUntil(() -> ApplicationPrefUtils.getBoolean(main, ADPlugin.FIRST_RUN_FLAG, false), 10000));
    }

    /** Each error stops the start with its toast, and the engine never starts. */
    @Test
    public void startErrorsShowTheirToastAndStopBeforeTheEngine() {
        // StandInServer returns this text as the config body.
        assertStartStops(() -> StandInServer.start().setConfigReply("this is not JSON"), PARSE_FAILED);

        // The last key missing: the fields before it are set, but nothing goes on.
        String noReportRoot = "{\"ShareTitle\":\"t\",\"ShareDesc\":\"d\",\"ShareWebUrl\":\"w\",\"ShareImageUrl\":\"i\","
                + "\"ShareResourceType\":1,\"VerifyURL\":\"v\"}";
        assertStartStops(() -> StandInServer.start().setConfigReply(noReportRoot), PARSE_FAILED);
        assertEquals("v", GameConfig.getInstance().sVerifyUrl);

        // An HTTP error on the config request gives the network error toast instead of the parse
        // toast.
        assertStartStops(() -> StandInServer.start().setConfigHttpError(true),
                "Network error, please check the network and try again.");

        // No network: the config is not even requested; the SDK still initialises.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the start sees no connection and shows this toast.
        AppHost host = assertStartStops(() -> shadowOf(cm).setActiveNetworkInfo(null),
                "The network connection is wrong. Please check the network and try again.");
        assertNull(host.main().REQUEST_QUEUE);
        // The SDK worker still received its product id, even though the start stopped.
        assertEquals(SDKConfig.PRODUCTID, ReflectionHelpers.getField(SdkBridge.getInstance().getSdk(SdkBridge.SDKTYPE_37), "gid"));
    }

    /**
     * Runs setUp inside AppHost.start, waits up to 10 seconds for the toast, and then requires
     * that isLoad is false and that no Engine trace line starts with "init". It returns the host
     * for further checks.
     */
    private static AppHost assertStartStops(Runnable setUp, String toast) {
        AppHost host = AppHost.start(setUp);
        assertTrue(toast, host.waitForTrace("Toast", toast, 10000));
        assertFalse(host.main().isLoad);
        assertTrue(Trace.lines("Engine").stream().noneMatch(line -> line.startsWith("init")));
        return host;
    }
}
