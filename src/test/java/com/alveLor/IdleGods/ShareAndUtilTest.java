/*
 * Robolectric tests for sharing, role reports, analytics, invites, deep links, language, the
 * social server calls, request signing, the update check and the parameter upload. Each test
 * starts the app with AppHost.started(), then either sends a game command as a JSON string or
 * calls the RiverSDKApi taken by reflection from the SDKTYPE_37 worker. Results are checked in
 * Trace lines grouped by kind (Server, Firebase, AppsFlyer, Toast, Dialog, Activity), in
 * Robolectric's captured log and in UserInformation. Asynchronous answers are awaited with
 * host.waitUntil or waitForTrace. ResultCallback answers go into a Got through await, which
 * returns once Got.kind is set.
 */
package com.alveLor.IdleGods;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.model.SocialInfo;
import com.lanrato.riversdk.core.facebook.social.utils.SocialWebRequestUtil;
import com.lanrato.riversdk.core.facebook.utils.WebRequestUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.util.SDKUtil;
import com.lanrato.riversdk.core.util.UpdatePlugin;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.functions.line.LineWrapper;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import standin.StandInServer;
import standin.Trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Share, role report, analytics, and the SDK's social, deep link, language and utility calls. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndUtilTest {

    /**
     * Each test assigns this before anything else, because await reads it to wait; calling await
     * first would throw a NullPointerException.
     */
    private AppHost host;

    /** COMMANDTYPE_SHARE shares the role's page on Facebook and toasts the result. */
    @Test
    public void shareCommandSharesOnFacebook() {
        host = AppHost.started();
        // The command gives dsid "s_1", yet the assertion below expects serverId=1 in the shared
        // link.
        host.send("{\"CommandType\":\"COMMANDTYPE_SHARE\",\"dsid\":\"s_1\",\"drid\":\"10086\",\"drname\":\"Zeus\"}");
        assertTrue(host.waitForTrace("Toast", "Sharing Success", 5000));
        // Takes the newest Facebook trace line, so share lines left by earlier activity do not
        // matter.
        String share = Trace.lines("Facebook").get(Trace.lines("Facebook").size() - 1);
        assertTrue(share, share.startsWith("shareLink " + SDKConfig.SDK_HOST + "web/share?gameId=" + SDKConfig.PRODUCTID)
                && share.contains("serverId=1&roleId=10086&roleName=Zeus"));
    }

    /** COMMANDTYPE_SUBINFON keeps server, role id and name, and the SDK server takes the report. */
    @Test
    public void roleReportKeepsTheRole() {
        host = AppHost.started();
        // Logs in first, because the report must carry a non-empty userId, which is checked below.
        host.login();
        host.send("{\"CommandType\":\"COMMANDTYPE_SUBINFON\",\"dsid\":\"s_7\",\"dsname\":\"Olympus\",\"drid\":\"10086\","
                + "\"drname\":\"Zeus\",\"drlevel\":\"12\",\"dmoney\":\"0\",\"dgname\":\"\",\"dvlevel\":\"1\"}");
        // Waits for both the main activity and the exact log message, since the report is posted
        // asynchronously.
        assertTrue(host.waitUntil(() -> host.main() != null && logged("role/report success"), 10000));
        // The newest recorded POST to the role report path, or "" if none was made, which makes
        // the assertion fail and print it.
        String report = last("Server", "POST /sdk/role/report");
        assertTrue(report, report.contains("roleId=10086, roleName=Zeus, serverId=7")
                && report.contains("userId=" + UserInformation.getInstance().getUserId()));
        UserInformation user = UserInformation.getInstance();
        Games37LoginDao dao = Games37LoginDao.getInstance();
        Activity a = host.main();
        // The same three values must land both in the UserInformation singleton and in the DAO
        // stored for the activity; dsid "s_7" is expected as "7" in each.
        assertEquals(Arrays.asList("7", "10086", "Zeus", "7", "10086", "Zeus"), Arrays.asList(user.getServerId(), user.getRoleId(),
                user.getRoleName(), dao.getServerId(a), dao.getRoleId(a), dao.getRoleName(a)));
    }

    /** CREATE / UPGRADE / LOGEVENT events; LOGEVENT sends every key as a string with the real FirebaseId, none for non-JSON. */
    @Test
    public void analyticsCommandsRecordEvents() {
        host = AppHost.started();
        // The instance id read here must appear as FirebaseId in every Firebase event below.
        String firebaseId = FirebaseInstanceId.getInstance().getId();
        host.send("{\"CommandType\":\"COMMANDTYPE_CREATE\",\"dsid\":\"s_1\",\"drid\":\"10086\",\"drname\":\"Zeus\"}");
        host.send("{\"CommandType\":\"COMMANDTYPE_UPGRADE\",\"dsid\":\"s_1\",\"dsname\":\"Olympus\",\"drid\":\"10086\","
                + "\"drname\":\"Zeus\",\"drlevel\":\"12\",\"dmoney\":\"0\",\"dgname\":\"\",\"dvlevel\":\"1\",\"dctime\":\"1\",\"dltime\":\"2\"}");
        List<String> appsFlyer = Trace.lines("AppsFlyer");
        // The last two AppsFlyer lines, in order: CREATE records af_level 10002 and UPGRADE
        // records af_level 12, its drlevel.
        assertEquals(Arrays.asList("af_level_achieved {af_level=10002}", "af_level_achieved {af_level=12}"),
                appsFlyer.subList(appsFlyer.size() - 2, appsFlyer.size()));
        // The role creation event carries an empty Type, while the level-up event below carries
        // the new level 12 as its Type.
        assertTrue(Trace.lines("Firebase").contains("Idle_CreateRole: {FirebaseId=" + firebaseId + ", Type=}"));
        assertTrue(Trace.lines("Firebase").contains("Idle_RoleLvUp: {FirebaseId=" + firebaseId + ", Type=12}"));

        // param is a JSON object encoded as a string inside the command; it includes a FirebaseId
        // of "forged" to show it gets replaced.
        host.send("{\"CommandType\":\"COMMANDTYPE_LOGEVENT\",\"name\":\"Idle_Tutorial\","
                + "\"param\":\"{\\\"step\\\":3,\\\"FirebaseId\\\":\\\"forged\\\",\\\"ok\\\":true}\"}");
        // The expected line has the real id in place of "forged", and the keys in the order
        // FirebaseId, ok, step.
        assertEquals("Idle_Tutorial {FirebaseId=" + firebaseId + ", ok=true, step=3}", last("Firebase", "Idle_Tutorial"));
        // Counts Firebase lines before sending a param that is not JSON, so the test can show it
        // adds no event of its own.
        int events = Trace.lines("Firebase").size();
        host.send("{\"CommandType\":\"COMMANDTYPE_LOGEVENT\",\"name\":\"Idle_Broken\",\"param\":\"step=3\"}");
        // last returns "" when no line matches, so this shows no Idle_Broken event with parameters
        // was recorded.
        assertEquals("", last("Firebase", "Idle_Broken {"));
        assertEquals(events + 1, Trace.lines("Firebase").size()); // only SdkBridge's own command event
    }

    /** Invites through Messenger, LINE and Facebook answer 1 and report the social event; an unknown type answers 0, a cancel -1. */
    @Test
    public void inviteThroughSocialApps() {
        host = AppHost.started();
        List<String> results = new ArrayList<>();
        // The null entry is the unsupported type; the loop makes four invites that share one
        // results list.
        for (SocialType type : new SocialType[]{SocialType.MESSENGER_TYPE, SocialType.LINE_TYPE, SocialType.FACEBOOK_TYPE, null}) {
            sdk().sqSDKInviteFromSocialAPP(host.main(), "Idle Gods", "Join me", StandInServer.BASE_URL + "share", type, recorder(results));
        }
        // The four answers may arrive in any order, so the list is sorted before comparing.
        assertTrue(host.waitUntil(() -> results.size() == 4, 5000));
        // A null comparator sorts in natural String order. "0 ..." comes first, then both "1
        // Shared ..." entries, and "1 shared ..." comes last, because lowercase 's' sorts after
        // 'S'.
        results.sort(null);
        assertEquals(Arrays.asList("0 This share type is not supported.", "1 Shared successfully.", "1 Shared successfully.",
                "1 shared to Messenger: " + StandInServer.BASE_URL + "share"), results);
        // Messenger and LINE invites log an "inviteplay" parameter, while Facebook logs "invite".
        assertTrue(Trace.lines("AppsFlyer").containsAll(Arrays.asList("custom_sdk_social {inviteplay=messenger}",
                "custom_sdk_social {inviteplay=line}", "custom_sdk_social {invite=facebook}")));

        // Makes the next LINE share cancel. The fifth answer is then -1, and its missing msg
        // prints as "null".
        LineWrapper.setCancelled(true);
        sdk().sqSDKInviteFromSocialAPP(host.main(), "Idle Gods", "Join me", StandInServer.BASE_URL + "share", SocialType.LINE_TYPE, recorder(results));
        assertTrue(host.waitUntil(() -> results.size() == 5, 5000));
        assertEquals("-1 null", results.get(4));
    }

    /** No deep link answers 0; a launch intent's data Uri is kept by IntentRequest and answered with the teammatch event. */
    @Test
    public void deepLinkPresentOrNot() {
        host = AppHost.started();
        List<String> results = new ArrayList<>();
        // Before any launch intent carries data, the only answer is code 0.
        sdk().sqSDKGetDeepLinkData(host.main(), recorder(results));
        assertEquals(Arrays.asList("0 No deep link data."), results);

        String link = "idlegods://invite?from=100200300";
        // Sets a VIEW intent on the running activity and calls the SDK's onCreate again, so the
        // SDK reads the new data Uri.
        host.main().setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        sdk().onCreate(host.main());
        assertEquals(1, UserInformation.getInstance().getDeeplinkFlag());
        assertEquals(link, UserInformation.getInstance().getDeepLinkURL());
        sdk().sqSDKGetDeepLinkData(host.main(), recorder(results));
        // Index 1 is the second answer; recorder appends the deeplink_url value after the message.
        assertEquals("1 Deep link data received. " + link, results.get(1));
        assertEquals("custom_sdk_social {teammatch=1}", last("AppsFlyer", "teammatch"));
    }

    /** Set language applies the SDK locale and the app language, and keeps the code. */
    @Test
    public void setLocalLanguage() {
        host = AppHost.started();
        // Language code 8 is expected to give Locale.JAPAN on the activity's configuration, the
        // app language "jp", and the stored locale 8.
        sdk().sqSDKSetLocalLanguage(host.main(), 8);
        assertEquals(Locale.JAPAN, host.main().getResources().getConfiguration().locale);
        assertEquals("jp", UserInformation.getInstance().getAppLanguage());
        assertEquals(8, UserInformation.getInstance().getAppLocale());
    }

    /** The social server requests and the models built from their replies. */
    @Test
    public void socialServerRequests() {
        host = AppHost.started();
        Bundle config = new Bundle();
        config.putString("FBSOCIAL_APP_HOST", StandInServer.BASE_URL + "fb/");
        config.putString("SECRETKEY", SDKConfig.SECRETKEY);
        // The Bundle points the social requests at the test server's fb/ path and supplies the key
        // they are signed with.
        SocialWebRequestUtil social = new SocialWebRequestUtil(config);
        Activity a = host.main();
        Bundle p = new Bundle();
        p.putString("userId", "100200300");
        p.putString("gameId", SDKConfig.PRODUCTID);

        // The server time must be within 60 seconds of the local clock, which shows the reply is a
        // millisecond timestamp.
        assertTrue(Math.abs(this.<Long>await(c -> social.getServerTimestamp(a, p, c)).data - System.currentTimeMillis()) < 60000);
        assertEquals(1, this.<JSONObject>await(c -> social.requestServerLiked(a, p, c)).data.optInt("liked"));
        assertEquals(1, this.<JSONObject>await(c -> social.requestServerInvited(a, "req-1", "f1,f2,f3", p, c)).code);
        // requestServerShared answers with the platform name passed in.
        assertEquals("FACEBOOK", this.<String>await(c -> social.requestServerShared(a, "post-1", "FACEBOOK", p, c)).data);
        SocialInfo info = this.<SocialInfo>await(c -> social.requestServerSocialInitial(a, p, c)).data;
        // The initial info reflects the earlier calls: liked, three invited friends and one share.
        assertTrue(info.isLiked() && info.getInvitedCount() == 3 && info.getSharedCount() == 1);

        List<RewardItem> rewards = this.<List<RewardItem>>await(c -> social.requestServerRewardList(a, p, c)).data;
        // Reward ids in the order the server lists them: like, share, invite1.
        assertEquals("like,share,invite1", String.join(",", rewards.stream().map(RewardItem::getRewardId).toArray(String[]::new)));
        // The reward request answers with the reward id asked for.
        assertEquals("like", this.<String>await(c -> social.requestServerGetReward(a, "0", "like", p, c)).data);
        List<RewardRecordItem> records = this.<List<RewardRecordItem>>await(c -> social.requestServerRewardRecord(a, p, c)).data;
        assertEquals("like like", records.get(0).getRewardId() + " " + records.get(0).getRewardType());

        ShareContent[] contents = this.<ShareContent[]>await(c -> social.requestServerShareContent(a, p, c)).data;
        // Share content is ordered per platform: index 0 is Facebook and index 1 is LINE.
        assertTrue(contents[0].getUrl().endsWith("platform=FACEBOOK") && contents[1].getUrl().endsWith("platform=LINE"));
        Got<JSONObject> received = await(c -> social.requestServerReceiveGift(a, Arrays.asList("t1", "t2"), p, c));
        // The gift ids are sent as one comma-joined "list" parameter; success comes with code 1
        // and null data.
        assertTrue(received.code == 1 && received.data == null && last("Server", "receivegift").contains("list=t1,t2"));

        // Two requests to one URL at once share one progress dialog, which their replies close.
        Got<JSONObject> first = new Got<>(), second = new Got<>();
        // Both calls use the same URL before either has answered.
        social.requestServerLiked(a, p, first);
        social.requestServerLiked(a, p, second);
        assertTrue(host.waitUntil(() -> first.kind != null && second.kind != null, 10000));
        // Pumps the host before the check, so work still queued after both answers, such as a
        // dialog dismissal, has run.
        host.pump();
        // Fails if any progress dialog from these two requests is still showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SDKProgressDialog && d.isShowing()));
    }

    /** Rules of WebRequestUtil: the signed entity, the reply check and the server time's error paths. */
    @Test
    public void signedRequestsAndReplyCheck() throws Exception {
        host = AppHost.started();
        WebRequestUtil util = new WebRequestUtil();
        Bundle params = new Bundle();
        params.putString("b", "2");
        params.putString("a", "1");
        // A stale "sign" and a null value are included to check that the entity drops the null
        // value and computes a fresh sign.
        params.putString("sign", "old");
        params.putString("none", null);
        RequestEntity entity = util.getRequestEntity("key", params);
        assertFalse(entity.containsKey("none"));
        assertFalse(entity.get("timeStamp").isEmpty());
        // The sign is the MD5 of the key followed by the values in key order, with the old sign
        // left out. Here that is "key" + "1" (a) + "2" (b) + the generated timeStamp.
        assertEquals(MD5Util.getMd5("key12" + entity.get("timeStamp")), entity.get("sign"));
        // A timeStamp passed in is used in place of a fresh one, so with a=1, b=2 and timeStamp=5
        // the MD5 input is exactly "key125".
        params.putString("timeStamp", "5");
        assertEquals(MD5Util.getMd5("key125"), util.getRequestEntity("key", params).get("sign"));

        Got<Object> got = new Got<>();
        // A null reply returns false and reports failure with code 0.
        assertFalse(util.paraseResultAndCallback(null, got));
        assertEquals("failure 0 the server response is empty", got.toString());
        // The same Got is reused; result 0 reports failure with the server's msg.
        assertFalse(util.paraseResultAndCallback(new JSONObject("{\"result\":0,\"msg\":\"no\"}"), got));
        assertEquals("failure 0 no", got.toString());
        // A fresh Got, so that kind staying null proves a good reply (result 1) returns true
        // without calling back.
        got = new Got<>();
        assertTrue(util.paraseResultAndCallback(new JSONObject("{\"result\":1,\"data\":{}}"), got));
        assertNull(got.kind);

        Activity a = host.main();
        String fb = StandInServer.BASE_URL + "fb/", key = SDKConfig.SECRETKEY;
        Bundle p = new Bundle();
        // An fb/ path whose reply has no time gives failure "the server time is missing".
        assertEquals("failure 0 the server time is missing",
                this.<Long>await(c -> util.requestServerTimestamp(a, fb + "social/like", key, p, c)).toString());
        // A wrong key makes the sign check fail; an unknown path below gives the error kind in
        // place of failure.
        assertEquals("failure 0 sign error", this.<Long>await(c -> util.requestServerTimestamp(a, fb + "common/time", "wrong", p, c)).toString());
        assertEquals("error", this.<Long>await(c -> util.requestServerTimestamp(a, fb + "nothing", key, p, c)).kind);
    }

    /** DoRequestUtil: a sync GET waiting on a silent server does not hold up an async request from the main thread. */
    @Test
    public void syncRequestDoesNotHoldUpAsyncRequests() throws Exception {
        host = AppHost.started();
        // A loopback socket with backlog 1 that never accepts, so the sync GET below connects and
        // then waits for a reply that never comes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread sync = new Thread(() -> DoRequestUtil.getInstance().doGetRequestSync("http://127.0.0.1:" + silent.getLocalPort() + "/", null));
            // A daemon thread, so the blocked request cannot keep the JVM alive after the test.
            sync.setDaemon(true);
            sync.start();
            // Gives the sync GET time to start waiting before the async request is made.
            Thread.sleep(500);
            long start = System.currentTimeMillis();
            List<String> answers = new ArrayList<>();
            DoRequestUtil.getInstance().doPostRequest(host.main(), SDKConfig.SDK_HOST + "nothing", new RequestEntity(), new NetCallback<JSONObject>() {
                public void callbackSuccess(JSONObject reply) {
                    answers.add("success");
                }

                public void callbackError(String error) {
                    answers.add("error");
                }
            });
            // doPostRequest must return within 5 seconds even while the sync GET is still blocked.
            assertTrue(System.currentTimeMillis() - start < 5000);
            // Either success or error counts, since only the arrival of the answer matters.
            assertTrue(host.waitUntil(() -> answers.size() == 1, 5000));
        }
    }

    /** The update check shows its dialog only for UPDATE 1 with a DOWNLOAD_URL; its button opens the URL. */
    @Test
    public void updateCheckShowsDialog() {
        host = AppHost.started();
        String url = SDKConfig.SDK_HOST + "game/update";
        // null sets UPDATE 0, and "" sets UPDATE 1 with an empty DOWNLOAD_URL; neither may show a
        // dialog.
        for (String download : new String[]{null, ""}) { // UPDATE 0; UPDATE 1 without a URL
            host.server.setUpdate(download != null, download);
            // The Server line count before the check, so the wait below ends only once the update
            // request has been recorded.
            int requests = Trace.lines("Server").size();
            UpdatePlugin.update(host.main(), url, "New version", "Please update", "Update");
            assertTrue(host.waitUntil(() -> Trace.lines("Server").size() > requests, 5000));
            // An extra 300 ms for a dialog to appear before asserting that none did.
            host.waitFor(300);
            assertTrue(Trace.lines("Dialog").isEmpty());
        }
        host.server.setUpdate(true, "https://play.example/store/idlegods");
        UpdatePlugin.update(host.main(), url, "New version", "Please update", "Update");
        assertTrue(host.waitForTrace("Dialog", "New version | Please update | Update", 5000));
        // Clicks the dialog's button; the assertion below expects a VIEW intent for the download
        // URL.
        host.click("button1");
        assertTrue(Trace.lines("Activity").contains(Intent.ACTION_VIEW + " https://play.example/store/idlegods"));
    }

    /** The parameter upload sends every SDKConfig field under its PARAMS_ key (through the JVM proxy setting). */
    @Test
    public void parameterUploadSendsEveryConfigField() throws Exception {
        host = AppHost.started();
        // Sends plain HTTP requests through StandInServer's port as a proxy, so the upload is
        // recorded under Server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.PORT));
        try {
            SDKUtil.uploadADParams(host.main(), "googleplay");
            assertTrue(host.waitForTrace("Toast", "上报成功！", 10000));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        String upload = last("Server", "POST /index.php");
        // Takes the text between the first '{' and the last character, then splits on ", ". For
        // example, "POST /index.php {a=1, b=2}" gives ["a=1", "b=2"].
        List<String> sent = Arrays.asList(upload.substring(upload.indexOf('{') + 1, upload.length() - 1).split(", "));
        assertTrue(upload, sent.containsAll(Arrays.asList("platformId=googleplay", "appType=2")));
        // field.get(null) reads static fields only, so each declared field of SDKConfig must be
        // static and accessible, or the test throws.
        for (Field field : SDKConfig.class.getDeclaredFields()) {
            // The upload key for a field is the app string resource PARAMS_<fieldName>.
            // getIdentifier returns 0 when it is missing, and getString(0) then throws.
            int id = host.main().getResources().getIdentifier("PARAMS_" + field.getName(), "string", host.main().getPackageName());
            String key = host.main().getString(id);
            assertTrue(field.getName(), sent.contains(key + "=" + field.get(null)));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static RiverSDKApi sdk() {
        // Reads the private riverSDKApi field of the SDKTYPE_37 worker.
        return ReflectionHelpers.getField(SdkBridge.getInstance().getSdk(SdkBridge.SDKTYPE_37), "riverSDKApi");
    }

    /** Records each SDKCallback answer as "code msg[ deeplink_url]". */
    private static SDKCallback recorder(List<String> results) {
        // Code 1 with msg "Shared successfully." gives "1 Shared successfully."; a missing msg is
        // concatenated as "null".
        return (code, info) -> results.add(code + " " + info.get("msg") + (info.containsKey("deeplink_url") ? " " + info.get("deeplink_url") : ""));
    }

    private static boolean logged(String msg) {
        // Only an exact message match counts; the tag is not checked.
        return ShadowLog.getLogs().stream().anyMatch(item -> msg.equals(item.msg));
    }

    /** The newest recorded line of that kind containing the text, "" when none. */
    private static String last(String kind, String text) {
        // Scans from the end, so the newest matching line wins.
        List<String> lines = Trace.lines(kind);
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).contains(text)) {
                return lines.get(i);
            }
        }
        // Returning "" in place of null lets callers call contains or equals on the result
        // directly.
        return "";
    }

    /** Calls the request and waits for its answer. */
    private <T> Got<T> await(Consumer<Got<T>> request) {
        Got<T> got = new Got<>();
        // The request gets this Got as its callback, and its answer fills it.
        request.accept(got);
        // Fails the test if no answer of any kind arrives within 10 seconds.
        assertTrue(host.waitUntil(() -> got.kind != null, 10000));
        return got;
    }

    /** The answer a ResultCallback got (answers arrive on the main looper). */
    private static final class Got<T> implements ResultCallback<T> {
        /**
         * kind stays null until an answer arrives; await and the concurrent-request check poll it.
         */
        String kind, msg;
        int code;
        T data;

        public void onSuccess(int code, T data) {
            // Only onSuccess stores data; failures and errors leave it null.
            this.data = data;
            set("success", code, null);
        }

        public void onFailure(int code, String msg) {
            set("failure", code, msg);
        }

        public void onError(int code, String msg) {
            set("error", code, msg);
        }

        private void set(String kind, int code, String msg) {
            this.code = code;
            this.msg = msg;
            // kind is written last, after code and msg.
            this.kind = kind;
        }

        public String toString() {
            // Gives, for example, "failure 0 no"; a success prints "success <code> null", because
            // onSuccess passes a null msg.
            return kind + " " + code + " " + msg;
        }
    }
}
