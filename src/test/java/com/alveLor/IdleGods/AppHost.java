package com.alveLor.IdleGods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.google.GoogleSignInWrapper;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;
import com.lanrato.riversdk.functions.huawei.HuaweiWrapper;
import com.lanrato.riversdk.functions.line.LineWrapper;

import standin.StandInServer;
import standin.Trace;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part around the app under Robolectric: starts MainActivity with the stand-in
 * server up, opens the activities the app starts and closes the ones that finish, lets replies
 * from background threads reach the main looper, and reports each toast, dialog and started
 * activity through Trace. Used by the tests and by StartSteps.
 */
public class AppHost {

    /** App singletons that keep state between Robolectric tests in one JVM; cleared at start. */
    private static final String[] SINGLETONS = {
            "com.alveLor.IdleGods.SdkBridge", "com.alveLor.IdleGods.AndroidConfig", "com.alveLor.IdleGods.GameConfig",
            "com.alveLor.IdleGods.firebase.FirebaseAnalyticsManager",
            "com.lanrato.riversdk.core.model.UserInformation", "com.lanrato.riversdk.core.model.SDKInformation",
            "com.lanrato.riversdk.core.resupply.manager.ResupplyManager", "com.lanrato.riversdk.core.ad.ADPlugin",
            "com.lanrato.riversdk.core.share.SocialShareManager", "com.lanrato.riversdk.core.purchase.dao.DBHelper",
    };

    /**
     * Top of the stack is the activity on screen. An activity is pushed when it starts and removed
     * when it finishes or a destroy step closes it.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final List<Dialog> dialogsSeen = new ArrayList<>();
    /**
     * How many of Robolectric's shown toasts are already reported; only toasts past this index are
     * new.
     */
    private int toastsSeen;
    /**
     * The last content view reported, so a screen is reported only when the view set as content
     * changes.
     */
    private View contentSeen;
    public final StandInServer server;

    private AppHost() {
        server = StandInServer.start();
    }

    /** Starts the app as the launcher would, with fresh app state. */
    public static AppHost start() {
        return start(() -> { });
    }

    /**
     * Starts the app as {@link #start()} does; beforeLaunch runs on the fresh state just before
     * MainActivity is created (a server switch, no network ...).
     */
    public static AppHost start(Runnable beforeLaunch) {
        // Reset first, so that what beforeLaunch sets up is not wiped before MainActivity reads
        // it.
        resetState();
        beforeLaunch.run();
        AppHost host = new AppHost();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        // Pushed before setup, so top() already returns MainActivity when pump reads what it
        // started.
        host.stack.push(main);
        main.setup();
        host.pump();
        return host;
    }

    /** Starts the app and waits until the engine's view is the content. */
    public static AppHost started() {
        AppHost host = start();
        // main() stays null until MainActivity exists, so it is checked before isLoad.
        if (!host.waitUntil(() -> host.main() != null && host.main().isLoad, 10000)) {
            throw new IllegalStateException("the engine did not start");
        }
        return host;
    }

    /** Logs in as on a new install: LOGIN, the terms agreed to twice, until the account reaches the game. */
    public void login() {
        send("{\"CommandType\":\"COMMANDTYPE_LOGIN\"}");
        // Two agreements: the terms dialog needs agreeing to twice before the login starts.
        click("dialog_btn_right");
        click("dialog_btn_right");
        if (!waitForTrace("RunJS", "\"CommandType\":\"COMMANDTYPE_LOGIN\"", 10000)) {
            throw new IllegalStateException("login did not reach the game");
        }
    }

    /** Waits until a recorded line of that kind contains the text. */
    public boolean waitForTrace(String kind, String text, long timeoutMillis) {
        return waitUntil(() -> Trace.lines(kind).stream().anyMatch(line -> line.contains(text)), timeoutMillis);
    }

    /** Clears what a previous test left in static state, so each test starts as a new install. */
    public static void resetState() {
        for (String name : SINGLETONS) {
            try {
                Class<?> cls = Class.forName(name);
                for (Field field : cls.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Only static, non-final fields of the class's own type are cleared: the
                    // singleton holders. Other static fields keep their values.
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
                        // Holders are usually private, so access is forced.
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A listed class that cannot be loaded or cleared fails the test at once, rather
                // than letting it run on a previous test's state.
                throw new IllegalStateException(e);
            }
        }
        Trace.clear();
        ShadowToast.reset();
        ShadowDialog.reset();
        StandInServer.start().reset();
        BillingApi.reset();
        FacebookWrapper.reset();
        GoogleSignInWrapper.reset();
        HuaweiWrapper.reset();
        LineWrapper.setCancelled(false);
    }

    public MainActivity main() {
        return MainActivity.getInstance();
    }

    public Activity top() {
        // Null once every activity has closed.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Sends a command as the game script does. */
    public void send(String json) {
        SdkBridge.getInstance().doSomething(SdkBridge.SDKTYPE_37, json);
        pump();
    }

    /** One host step of a steps file (see README). */
    public void step(String line) {
        // At most two parts, the verb and the rest, so a view id or wait time stays whole. A JSON
        // command's first part starts with "{" and matches no case.
        String[] parts = line.trim().split("\\s+", 2);
        ActivityController<? extends Activity> top = stack.peek();
        // "wait" and JSON commands still run with no activity, because neither needs a window. A
        // JSON command goes to SdkBridge.
        if (top == null && !"wait".equals(parts[0]) && !line.trim().startsWith("{")) {
            // The app has closed: as on a device, nothing of it is on screen to get the step.
            Trace.add("Step", "no activity is open; " + parts[0] + " does nothing");
            return;
        }
        switch (parts[0]) {
            case "back":
                // A full press, down then up, as a device delivers it.
                top.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "pause":
                top.pause();
                break;
            case "resume":
                top.resume();
                break;
            case "stop":
                top.stop();
                break;
            case "restart":
                top.restart();
                break;
            case "destroy":
                // Paused and stopped first, so the activity sees the device's order of calls
                // before onDestroy.
                bringDown(top);
                top.destroy();
                stack.pop();
                break;
            case "click":
                click(parts[1]);
                break;
            case "wait":
                waitFor(Long.parseLong(parts[1]));
                break;
            default:
                // send already pumps, so the pump below is skipped.
                send(line);
                return;
        }
        // Delivers and reports what the step caused before the next step runs.
        pump();
    }

    /** Clicks the view with that id name in the top window: the newest showing dialog, else the top activity. */
    public void click(String idName) {
        View root = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest dialog first. getShownDialogs also keeps dialogs that were dismissed, so only one
        // still showing is used.
        for (int i = dialogs.size() - 1; i >= 0 && root == null; i--) {
            if (dialogs.get(i).isShowing()) {
                root = dialogs.get(i).getWindow().getDecorView();
            }
        }
        if (root == null) {
            root = top().getWindow().getDecorView();
        }
        android.content.Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        // The app's ids first, then the framework's, such as button1 and button2 of an
        // AlertDialog.
        if (id == 0) {
            id = context.getResources().getIdentifier(idName, "id", "android");
        }
        View view = root.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " in the top window");
        }
        view.performClick();
        pump();
    }

    /** Runs the main looper for that long, as time passes on a device. */
    public void waitFor(long millis) {
        // The condition never holds, so the looper runs for the whole time.
        waitUntil(() -> false, millis);
    }

    /** Runs the main looper until the condition holds; false when it did not within the time. */
    public boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        // Wall-clock time, not Robolectric's clock, because replies come from real background
        // threads.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Checked after the condition, so the condition is tried at least once even with a
            // zero timeout.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Gives background threads time to post to the main looper between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller and gives up waiting.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Delivers what is queued on the main looper and does the host's part for it. */
    public void pump() {
        // Each round can start or finish activities, which queue more work. Rounds repeat until
        // one changes nothing, at most 20, and then return without failing.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A plain | rather than ||, so closeFinished runs even when openStarted changed
            // something.
            boolean changed = openStarted() | closeFinished();
            report();
            if (!changed) {
                return;
            }
        }
    }

    private boolean openStarted() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        // Only the top activity's started intents are read. An activity pushed here becomes the
        // top for the next turn of the loop.
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            changed = true;
            String url = intent.getStringExtra("URL");
            // No component means another app's screen. It is recorded by action and data, and no
            // activity is opened for it.
            if (intent.getComponent() == null) {
                Trace.add("Activity", intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData()));
                // A plain startActivity uses request code -1, so only a start for result gets a
                // result back.
                if (started.requestCode >= 0) {
                    // Another app's screen: the user comes straight back from it.
                    shadowOf(top()).receiveResult(intent, Activity.RESULT_CANCELED, null);
                }
                continue;
            }
            Trace.add("Activity", intent.getComponent().getClassName() + (url == null ? "" : " " + url));
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> previous = stack.peek();
                // The device order: the old activity pauses before the new one is created and
                // stops only after the new one is resumed.
                if (previous.get().isResumed()) {
                    previous.pause();
                }
                ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent);
                stack.push(next);
                next.setup();
                // A new activity that finishes during setup leaves the previous one paused.
                // closeFinished then resumes it without a restart.
                if (!next.get().isFinishing()) {
                    bringDown(previous);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return changed;
    }

    /** Closes every finished activity, wherever it is in the stack, and brings the new top back. */
    private boolean closeFinished() {
        boolean changed = false;
        // The whole stack is walked, so finished activities below the top are closed too.
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> done = it.next();
            if (done.get().isFinishing()) {
                it.remove();
                Trace.add("Activity", "finished " + done.get().getClass().getName());
                // An activity already destroyed is not destroyed twice.
                if (!done.get().isDestroyed()) {
                    bringDown(done);
                    done.destroy();
                }
                changed = true;
            }
        }
        // The new top gets onRestart only if it was stopped, then onResume unless it is already
        // resumed.
        if (changed && !stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.peek();
            // Activity gives no public way to read its stopped state, so the field is read
            // directly.
            if (ReflectionHelpers.<Boolean>getField(top.get(), "mStopped")) {
                top.restart();
            }
            if (!top.get().isResumed()) {
                top.resume();
            }
        }
        return changed;
    }

    /** Pauses and stops an activity, each only if it is not so already. */
    private static void bringDown(ActivityController<? extends Activity> controller) {
        if (controller.get().isResumed()) {
            controller.pause();
        }
        if (!ReflectionHelpers.<Boolean>getField(controller.get(), "mStopped")) {
            controller.stop();
        }
    }

    private void report() {
        // The first child of android.R.id.content is the view given to setContentView.
        ViewGroup content = stack.isEmpty() ? null : top().findViewById(android.R.id.content);
        View shown = content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
        // Compared by identity: the same view with changed texts is not reported again.
        if (shown != null && shown != contentSeen) {
            contentSeen = shown;
            List<String> texts = new ArrayList<>();
            collectTexts(shown, texts);
            Trace.add("Screen", top().getClass().getSimpleName() + " shows " + shown.getClass().getSimpleName()
                    + (texts.isEmpty() ? "" : ": " + String.join(" | ", texts)));
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object shadow = Shadow.extract(toasts.get(toastsSeen));
            // The toast's text is read from its shadow.
            Trace.add("Toast", String.valueOf(ReflectionHelpers.<Object>getField(shadow, "text")));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Each dialog is reported once, with the texts it showed when first seen.
            if (!dialogsSeen.contains(dialog)) {
                dialogsSeen.add(dialog);
                List<String> texts = new ArrayList<>();
                collectTexts(dialog.getWindow().getDecorView(), texts);
                Trace.add("Dialog", String.join(" | ", texts));
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // Invisible and gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
