/*
 * Tests the SDK's web pages: FAQ, recharge, select-recharge, BBS, online chat and user centre, and
 * the "sdkCtrl" Games37JSMethod object injected into their web view. Pages are opened by game
 * commands, by RiverSDKApi calls or by Games37WebViewUtils, and the newest activity is taken from
 * host.top(). Private fields (mSDKWebView, mActivityPresenter, mExtendView) are read by
 * reflection, and the loaded URL, history and JS interfaces are read through Robolectric's web
 * view shadow. URLs are checked by decoding their query with the query helper, and page actions by
 * the Activity, Server and log traces.
 */
package com.alveLor.IdleGods;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil.WebType;
import com.lanrato.riversdk.games37.model.Games37JSMethod;
import com.lanrato.riversdk.games37.presenter.WebViewActivityPresenter;
import com.lanrato.riversdk.games37.utils.Games37WebViewUtils;
import com.lanrato.riversdk.games37.webview.Games37WebviewToolBar;
import com.lanrato.riversdk.games37.webview.ThirdPayWebiewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The FAQ, online chat and user centre pages, and the pages' "sdkCtrl" JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Activity trace lines name the page by this class name, followed by its URL or preceded by
     * "finished".
     */
    private static final String WEB_PAGE = WebViewActivity.class.getName();

    /** COMMANDTYPE_FAQ opens the FAQ page with its URL, JS object, tool bar and presenter; back steps back, then closes. */
    @Test
    public void faqCommandOpensFaqPage() {
        AppHost host = AppHost.started();
        // Logs in so that the URL's userId is non-empty, which is checked below.
        host.login();
        host.send("{\"CommandType\":\"COMMANDTYPE_FAQ\"}");

        WebViewActivity page = (WebViewActivity) host.top();
        SDKWebView webView = webView(page);
        // The URL the page loaded into its web view.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SDKConfig.SDK_HOST + "web/faq?"));
        assertTrue(Trace.lines("Activity").contains(WEB_PAGE + " " + url));
        Map<String, String> query = query(url);
        assertEquals(SDKConfig.PRODUCTID, query.get("gameId"));
        assertEquals(SDKConfig.PTCODE, query.get("plat"));
        assertEquals(SDKInformation.getInstance().getDeviceId(), query.get("device"));
        assertEquals(UserInformation.getInstance().getUserId(), query.get("userId"));
        assertFalse(query.get("userId").isEmpty());
        // The FAQ URL carries no "url" parameter.
        assertFalse(query.containsKey("url"));

        assertTrue(shadowOf(webView).getJavascriptInterface("sdkCtrl") instanceof Games37JSMethod);
        Object presenter = ReflectionHelpers.getField(page, "mActivityPresenter");
        assertTrue(presenter instanceof WebViewActivityPresenter);
        // The presenter logs its onResume, which shows it is tied to the page's lifecycle.
        assertTrue(logged("WebViewActivityPresenter", "onResume WebViewActivity"));
        View bar = ReflectionHelpers.getField(page, "mExtendView");
        assertTrue(bar instanceof Games37WebviewToolBar);
        // The tool bar sits in the same parent as the web view.
        assertSame(webView.getParent(), bar.getParent());
        assertTrue(logged("IdleGods", "faq: onViewShow"));

        // Scrolling down to 400 hides the tool bar, and scrolling back up to 100 shows it again.
        webView.scrollTo(0, 400);
        assertEquals(View.GONE, bar.getVisibility());
        webView.scrollTo(0, 100);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Two history entries, so the first back goes back inside the page instead of closing it.
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).pushEntryToHistory(url + "#answer");
        host.step("back");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertSame(page, host.top());
        assertFalse(logged("IdleGods", "faq: onViewDismiss"));
        host.step("back");
        // The second back, with no page history left, destroys the page and only then reports
        // onViewDismiss.
        assertTrue(page.isDestroyed());
        assertTrue(Trace.lines("Activity").contains("finished " + WEB_PAGE));
        assertTrue(logged("IdleGods", "faq: onViewDismiss"));
        assertTrue(logged("WebViewActivityPresenter", "onDestroy WebViewActivity"));
    }

    /** Rules of the page URLs: each page's path and parameters, the session URL, no page for other types. */
    @Test
    public void pageUrlsCarryTheirParameters() {
        AppHost host = AppHost.started();
        Activity main = host.main();
        UserInformation user = UserInformation.getInstance();
        user.setUserId("100200300");
        user.setLoginAccount("guest_100200300");
        user.setLoginToken("token-1");
        user.setServerId("7");
        // The "&" in the role id and the space in the role name test URL encoding: they must
        // appear as "r%261" and "Zeus+Prime".
        user.setRoleId("r&1");
        user.setRoleName("Zeus Prime");

        String faq = Games37WebViewUtils.getUrl(main, WebType.FAQ, null);
        assertTrue(faq, faq.startsWith(SDKConfig.SDK_HOST + "web/faq?"));
        assertTrue(faq, faq.contains("roleName=Zeus+Prime") && faq.contains("roleId=r%261"));
        Map<String, String> query = query(faq);
        assertEquals("guest_100200300", query.get("loginAccount"));
        assertEquals("7", query.get("serverId"));
        // The FAQ URL leaves out the login token, while recharge and select-recharge include it
        // and BBS does not.
        assertFalse(query.containsKey("loginToken"));
        // A second FAQ URL built later has the same parameter names.
        assertEquals(query.keySet(), query(Games37WebViewUtils.getUrl(main, WebType.FAQ, null)).keySet());

        String recharge = Games37WebViewUtils.getUrl(main, WebType.RECHARGE, null);
        assertTrue(recharge.startsWith(SDKConfig.SDK_HOST + "web/recharge?"));
        assertEquals("token-1", query(recharge).get("loginToken"));
        String select = Games37WebViewUtils.getUrl(main, WebType.SELECT_RECHARGE, null);
        assertTrue(select.startsWith(SDKConfig.SDK_HOST + "web/select_recharge?"));
        assertEquals("token-1", query(select).get("loginToken"));
        String bbs = Games37WebViewUtils.getUrl(main, WebType.BBS, null);
        assertTrue(bbs.startsWith(SDKConfig.SDK_HOST + "web/bbs?"));
        assertNull(query(bbs).get("loginToken"));

        // CUSTOM has no page URL, so the result is "" and openWebView starts no activity, leaving
        // the Activity trace count unchanged.
        assertEquals("", Games37WebViewUtils.getUrl(main, WebType.CUSTOM, null));
        int started = Trace.lines("Activity").size();
        Games37WebViewUtils.openWebView(main, WebType.CUSTOM, null);
        host.pump();
        assertEquals(started, Trace.lines("Activity").size());

        Map<String, String> session = query(Games37WebViewUtils.wrapperSessionRequestURL(main, WebType.BBS, null));
        // The session token is the MD5 of loginAccount + timeStamp + PASSPORTKEY, for example
        // "guest_100200300" followed by the timeStamp and then the key.
        assertEquals(MD5Util.getMd5("guest_100200300" + session.get("timeStamp") + SDKConfig.PASSPORTKEY), session.get("token"));
        // forward holds the target page's full URL, decoded once here, with its own query, which
        // query decodes again.
        String forward = session.get("forward");
        assertTrue(forward, forward.startsWith(SDKConfig.SDK_HOST + "web/bbs?"));
        Map<String, String> forwardQuery = query(forward);
        assertEquals("android", forwardQuery.get("origin"));
        assertEquals(SDKConfig.PRODUCTID, forwardQuery.get("gameId"));
        assertEquals("7", forwardQuery.get("serverId"));
    }

    /** Online chat and user centre open through the passport session, with the FAQ and BBS pages forwarded to. */
    @Test
    public void onlineChatAndUserCentreOpenSessionPages() {
        AppHost host = AppHost.started();
        host.login();
        RiverSDKApi sdk = sdk();

        sdk.sqSDKPresentOnlineChatView(host.main());
        host.pump();
        // Online chat loads a session URL whose forward leads to the FAQ page.
        Map<String, String> chat = query(shadowOf(webView(host.top())).getLastLoadedUrl());
        assertEquals(UserInformation.getInstance().getLoginAccount(), chat.get("loginAccount"));
        assertTrue(chat.get("forward").startsWith(SDKConfig.SDK_HOST + "web/faq?"));
        // Back closes the chat page and returns to the main activity.
        host.step("back");
        assertSame(host.main(), host.top());

        List<String> calls = new ArrayList<>();
        sdk.sqSDKPresentUserCenterView(host.main(), recorder(calls));
        host.pump();
        String url = shadowOf(webView(host.top())).getLastLoadedUrl();
        // The user centre goes through the passport dirLogin URL and forwards to BBS.
        assertTrue(url.startsWith("https://passport.example/login/dirLogin?"));
        assertTrue(query(url).get("forward").startsWith(SDKConfig.SDK_HOST + "web/bbs?"));
        // The callback hears "show" on opening and "dismiss" only after back.
        assertEquals(List.of("show"), calls);
        host.step("back");
        assertEquals(List.of("show", "dismiss"), calls);
    }

    /** sdkCtrl: bad order data does nothing; close, openThirdPayment and RvSDKInAppPurchase act and close the calling page. */
    @Test
    public void pageScriptCallsReachThePresenter() {
        AppHost host = AppHost.started();
        host.login();
        host.send("{\"CommandType\":\"COMMANDTYPE_FAQ\"}");
        Activity faq = host.top();
        Games37JSMethod js = sdkCtrl(faq);
        int started = Trace.lines("Activity").size();
        // No argument, text that is not JSON, and JSON with only a role id must each do nothing:
        // no activity starts and the FAQ page stays on top.
        js.RvSDKInAppPurchase();
        js.RvSDKInAppPurchase("not json");
        js.RvSDKInAppPurchase("{\"roleId\":\"10086\"}");
        host.pump();
        assertEquals(started, Trace.lines("Activity").size());
        assertSame(faq, host.top());
        // close destroys the page that called it.
        js.close();
        host.pump();
        assertTrue(faq.isDestroyed());

        host.send("{\"CommandType\":\"COMMANDTYPE_FAQ\"}");
        faq = host.top();
        // openThirdPayment finishes the FAQ page and opens the recharge page, which carries the
        // login token.
        sdkCtrl(faq).openThirdPayment();
        host.pump();
        assertTrue(faq.isFinishing());
        Activity recharge = host.top();
        String url = shadowOf(webView(recharge)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SDKConfig.SDK_HOST + "web/recharge?"));
        assertEquals(UserInformation.getInstance().getLoginToken(), query(url).get("loginToken"));

        // A complete order closes the recharge page, starts the Google Play purchase activity and
        // posts an order-create request with these fields.
        sdkCtrl(recharge).RvSDKInAppPurchase("{\"productId\":\"gem_60\",\"serverId\":\"1\",\"roleId\":\"10086\","
                + "\"roleName\":\"Zeus\",\"roleLevel\":\"12\",\"cpOrderId\":\"cp-1\",\"remark\":\"\"}");
        host.pump();
        assertTrue(recharge.isFinishing());
        assertTrue(Trace.lines("Activity").contains(GooglePlayV3Activity.class.getName()));
        assertTrue(host.waitForTrace("Server", "POST /sdk/order/create", 10000));
        // The newest order-create POST line, or "" if none.
        String order = lastLine("Server", "POST /sdk/order/create");
        assertTrue(order, order.contains("productId=gem_60") && order.contains("roleId=10086") && order.contains("cpOrderId=cp-1"));
    }

    /** The select-payment page gives its order to sdkCtrl; the page's fields replace the order's. */
    @Test
    public void selectPaymentPageHandsItsOrderToTheScript() {
        AppHost host = AppHost.started();
        // Turns on third-party payment, so the PAY command below opens the select-recharge page
        // instead of buying directly.
        host.server.setThirdPayment(true);
        host.login();
        // The command's dsid "s_3" and doid "cp-7" are expected in the order as serverId=3 and
        // cpOrderId=cp-7.
        host.send("{\"CommandType\":\"COMMANDTYPE_PAY\",\"doid\":\"cp-7\",\"dpt\":\"\",\"dcn\":\"\",\"dsid\":\"s_3\","
                + "\"dsname\":\"Olympus\",\"dext\":\"x\",\"drid\":\"10086\",\"drname\":\"Zeus\",\"drlevel\":\"12\","
                + "\"dmoney\":\"0.99\",\"dradio\":\"60\",\"productId\":\"gem_60\"}");
        Activity page = host.top();
        assertTrue(page instanceof ThirdPayWebiewActivity);
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().startsWith(SDKConfig.SDK_HOST + "web/select_recharge?"));

        // The page sends only productId gem_300. It replaces the command's gem_60, while the role,
        // server and order id still come from the command.
        sdkCtrl(page).RvSDKInAppPurchase("{\"productId\":\"gem_300\"}");
        host.pump();
        assertTrue(page.isFinishing());
        assertTrue(host.waitForTrace("Server", "POST /sdk/order/create", 10000));
        String order = lastLine("Server", "POST /sdk/order/create");
        assertTrue(order, order.contains("productId=gem_300") && order.contains("roleId=10086")
                && order.contains("serverId=3") && order.contains("cpOrderId=cp-7"));
    }

    /** A page started without a URL closes at once and still tells the callback it was shown and dismissed. */
    @Test
    public void pageWithoutUrlCloses() {
        AppHost host = AppHost.started();
        List<String> calls = new ArrayList<>();
        // The WEBVIEW callback receives show and dismiss for any page opened below.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, recorder(calls));
        // An empty URL opens no page, so the main activity stays on top.
        Games37WebViewUtils.openWebView(host.main(), "");
        host.pump();
        assertSame(host.main(), host.top());

        // Starts the page directly with a JS class and object name but no URL. The page finishes
        // itself, yet the callback gets "show" first and "dismiss" later.
        Intent intent = new Intent(host.main(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.JS_METHOD_CLASS_PATH, Games37JSMethod.class.getName());
        intent.putExtra(WebViewActivity.INJECT_OBJECT_NAME, "sdkCtrl");
        host.main().startActivity(intent);
        host.pump();
        assertTrue(Trace.lines("Activity").contains("finished " + WEB_PAGE));
        assertSame(host.main(), host.top());
        assertEquals("show", calls.get(0));
        assertTrue(calls.contains("dismiss"));
    }

    // ---------------------------------------------------------------- helpers

    private static RiverSDKApi sdk() {
        // Reads the private riverSDKApi field of the SDKTYPE_37 worker.
        return ReflectionHelpers.getField(SdkBridge.getInstance().getSdk(SdkBridge.SDKTYPE_37), "riverSDKApi");
    }

    private static SDKWebView webView(Activity page) {
        // Reads the page's private SDKWebView.
        return ReflectionHelpers.getField(page, "mSDKWebView");
    }

    private static Games37JSMethod sdkCtrl(Activity page) {
        // The JS object the page registered under the name "sdkCtrl", cast so that tests can call
        // its methods directly.
        return (Games37JSMethod) shadowOf(webView(page)).getJavascriptInterface("sdkCtrl");
    }

    private static ShowViewCallback recorder(List<String> calls) {
        // Adds "show" and "dismiss" to the list in call order, so tests can check both order and
        // count.
        return new ShowViewCallback() {
            @Override
            public void onViewShow() {
                calls.add("show");
            }

            @Override
            public void onViewDismiss() {
                calls.add("dismiss");
            }
        };
    }

    private static boolean logged(String tagEnd, String msg) {
        // Matches tags by their ending and messages exactly.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.tag.endsWith(tagEnd) && msg.equals(item.msg));
    }

    /**
     * Scans from the newest line and returns "" when none contains the text.
     */
    private static String lastLine(String kind, String text) {
        List<String> lines = Trace.lines(kind);
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).contains(text)) {
                return lines.get(i);
            }
        }
        return "";
    }

    /** The decoded query parameters of a URL. */
    private static Map<String, String> query(String url) {
        // Parses everything after the first '?', or the whole string if there is none. Each pair
        // must contain '=', and a repeated name keeps its last value. For example,
        // "x?a=1&b=Zeus+Prime" gives {a=1, b=Zeus Prime}.
        Map<String, String> result = new HashMap<>();
        int start = url.indexOf('?');
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }
}
