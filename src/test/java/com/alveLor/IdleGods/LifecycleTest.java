package com.alveLor.IdleGods;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.Trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lifecycle: MainActivity's calls reach the engine plug-in and, through SdkBridge and
 * Sdk37Worker, the SDK; the back key; and the start's network check at the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private static final String MAIN = MainActivity.class.getName();

    /** Stop/restart/resume/pause/destroy, activity result and new intent, each where it belongs. */
    @Test
    public void lifecycleReachesEngineAndSdk() {
        AppHost host = AppHost.started();
        MainActivity main = host.main();
        Context app = main.getApplicationContext();
        // Drops the start's lines, so only the steps below are counted.
        Trace.clear();

        host.step("pause");
        host.step("stop");
        host.step("restart");
        // A stale SDK config and user info not yet set up: the resume must load both again.
        SDKInformation.getInstance().getSdkConfigMap().putStringData("PRODUCTID", "stale");
        ReflectionHelpers.setField(UserInformation.getInstance(), "mContext", null);
        host.step("resume");
        assertEquals(SDKConfig.PRODUCTID, SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
        assertNotNull(ReflectionHelpers.getField(UserInformation.getInstance(), "mContext"));

        // Activity result (another app's screen, as the host returns it) and new intent reach the worker.
        Map<String, SdkWorker> workers = ReflectionHelpers.getField(SdkBridge.getInstance(), "_sdkWorkers");
        // The worker is wrapped to see calls that leave no trace. The real one is put back before
        // destroy.
        Tap tap = new Tap(workers.get(SdkBridge.SDKTYPE_37));
        workers.put(SdkBridge.SDKTYPE_37, tap);
        // An implicit intent: the host answers RESULT_CANCELED during the pump below, with request
        // code 37.
        main.startActivityForResult(new Intent("standin.OTHER_APP"), 37);
        host.pump();
        // Goes through Instrumentation, so onNewIntent is called as the framework calls it.
        Instrumentation instrumentation = ReflectionHelpers.getField(main, "mInstrumentation");
        instrumentation.callActivityOnNewIntent(main, new Intent("standin.NEW_INTENT"));
        assertEquals(List.of("result 37 " + Activity.RESULT_CANCELED, "intent standin.NEW_INTENT"), tap.calls);
        workers.put(SdkBridge.SDKTYPE_37, tap.worker);

        // A stored guest login and user type, so the checks after destroy show what destroy does
        // with them.
        new LoginDao().saveLogin(app, UserType.GUEST_TYPE, "u1", "account", "token");
        UserInformation.getInstance().setCurUserType(UserType.GUEST_TYPE);
        host.step("destroy");

        // Only pause, resume and destroy reach the engine; stop and restart do not.
        assertEquals(List.of("onPause", "onResume", "onPause", "onDestory"), Trace.lines("Engine"));
        assertEquals(List.of("onPause MainActivity", "onStop MainActivity", "onStart MainActivity",
                "onResume MainActivity", "onPause MainActivity", "onStop MainActivity", "onDestroy MainActivity"),
                Trace.lines("AdSDK"));
        // The first pause deactivates, the resume activates with the app id, and destroy's pause
        // deactivates again.
        assertEquals(List.of("deactivateApp MainActivity", "activateApp " + SDKConfig.FACEBOOK_APP_ID + " MainActivity",
                "deactivateApp MainActivity"), Trace.lines("Facebook"));
        assertTrue(Trace.lines("Firebase").stream().anyMatch(line -> line.startsWith("Idle_OnRestart ")));
        // Destroy clears SDK config, user info and the realtime login state; the stored account's
        // type is read again.
        assertTrue(SDKInformation.getInstance().getSdkConfigMap().isEmpty());
        assertEquals(UserType.GUEST_TYPE, UserInformation.getInstance().getCurUserType());
        assertFalse(new LoginDao().getLoginStatus(app));
        assertNull(MainActivity.getInstance());
    }

    /** Before the engine is loaded (here it never is: no network) the calls skip the plug-in only. */
    @Test
    public void lifecycleBeforeTheEngineIsLoadedSkipsThePlugin() {
        // The network is gone before MainActivity is created, so the engine never loads.
        AppHost host = AppHost.start(() -> shadowOf(connectivity()).setActiveNetworkInfo(null));
        assertFalse(host.main().isLoad);
        host.step("pause");
        host.step("resume");
        host.step("destroy");
        assertEquals(List.of(), Trace.lines("Engine"));
        // These include the start's lines: resetState cleared Trace before launch, and nothing
        // clears it after.
        assertEquals(List.of("onCreate MainActivity", "onStart MainActivity", "onResume MainActivity",
                "onPause MainActivity", "onResume MainActivity", "onPause MainActivity", "onStop MainActivity",
                "onDestroy MainActivity"), lifecycleOf("AdSDK"));
    }

    /** Sdk37Worker finishes on the second back key; a full press also reaches Activity, which closes at once. */
    @Test
    public void backKeyClosesOnTheSecondPressAndTheSuperclassStillHandlesIt() {
        AppHost host = AppHost.started();
        MainActivity main = host.main();
        // A down event only. The first press is counted and nothing finishes.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.pump();
        assertFalse(main.isFinishing());
        // The second press finishes inside dispatchKeyEvent, before any pump.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        host.pump();
        assertEquals(List.of("finished " + MAIN), Trace.lines("Activity"));

        // A new start clears Trace, so the first part's line is not counted again.
        AppHost again = AppHost.started();
        MainActivity second = again.main();
        // The down event is the worker's first press. The up event reaches Activity, which
        // finishes on release.
        again.step("back");
        assertTrue(second.isFinishing());
        assertEquals(List.of("finished " + MAIN), Trace.lines("Activity"));
        // One press reached the worker, so the finish came from Activity.
        assertEquals(1, (int) ReflectionHelpers.getField(SdkBridge.getInstance().getSdk(SdkBridge.SDKTYPE_37), "nBackBtnClickCnt"));
    }

    /** The start's network check: no network at the update check shows the settings dialog; "是" and "否". */
    @Test
    public void noNetworkAtTheUpdateCheckAsksForTheSettings() {
        ConnectivityManager cm = connectivity();
        // Kept, to give the network back at the settings step.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network goes away once MainActivity.onCreate has sent the config request.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new OnPostCreated(() -> shadowOf(cm).setActiveNetworkInfo(null)));

        AppHost host = AppHost.start();
        assertTrue(host.waitForTrace("Dialog", "连接失败，请检查网络或与开发商联系 | 是否对网络进行设置?", 10000));
        assertFalse(host.main().isLoad);
        // Restored before the click, so the second update check finds a network.
        shadowOf(cm).setActiveNetworkInfo(network); // the user switches it on in the settings
        // button1 is the AlertDialog's positive button, button2 its negative one.
        host.click("button1");
        // The settings intent has no component, so it is recorded by its action and not opened.
        assertTrue(Trace.lines("Activity").contains(Settings.ACTION_WIRELESS_SETTINGS));
        assertTrue("the update check runs again", host.waitUntil(() -> host.main().isLoad, 10000));

        AppHost again = AppHost.start();
        assertTrue(again.waitForTrace("Dialog", "连接失败", 10000));
        MainActivity main = again.main();
        again.click("button2");
        assertTrue(main.isFinishing());
        assertEquals(List.of("finished " + MAIN), Trace.lines("Activity"));
        assertFalse(main.isLoad);
    }

    private static List<String> lifecycleOf(String kind) {
        // Only lifecycle lines, which start with "on".
        return Trace.lines(kind).stream().filter(line -> line.startsWith("on")).collect(Collectors.toList());
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Records the two calls that leave no other trace past SdkBridge, and passes them on to the worker. */
    private static final class Tap extends SdkWorker {
        final SdkWorker worker;
        final List<String> calls = new ArrayList<>();

        Tap(SdkWorker worker) {
            this.worker = worker;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("result " + requestCode + " " + resultCode);
            worker.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onNewIntent(Intent intent) {
            calls.add("intent " + intent.getAction());
            worker.onNewIntent(intent);
        }
    }

    /** Runs an action after each activity's onCreate has returned. */
    private static final class OnPostCreated implements Application.ActivityLifecycleCallbacks {
        private final Runnable action;

        OnPostCreated(Runnable action) {
            this.action = action;
        }

        @Override
        public void onActivityPostCreated(Activity activity, Bundle state) {
            // Runs for every activity created while the callback is registered.
            action.run();
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
