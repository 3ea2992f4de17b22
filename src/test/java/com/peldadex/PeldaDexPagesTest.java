/*
 * Robolectric tests for the SDK's web pages. Each test calls a platform or recharge entry point on
 * the host activity and takes the Intent it started. It checks the Intent's target URL and
 * attached cookie map, then builds CommonWebActivity from that Intent and checks that its WebView
 * loaded the same URL. The `call` helper reaches the JavaScript interface registered on the
 * BridgeWebView and invokes `callHandler` reflectively, as page script would, then idles the main
 * looper so the reply is evaluated before the assertions. Every test starts from a fresh,
 * initialized host made in `setUp`.
 */
package com.peldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.plugin.PeldaDexRecharge;
import com.peldadex.sdk.verify.UToken;
import com.peldadex.sdk.webview.BridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCookieSyncManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK's web pages in CommonWebActivity with the cookies their code builds, and the page's
 * bridge calls; the recharge page (payWay 1) and its results.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldaDexPagesTest {
    /**
     * Base URL for every expected page; each assertion appends a path such as "faq/index.html".
     */
    private static final String PAGES = "https://static.sdkhost.example/game/gamepub/";
    private PeldaDexTestHost host;

    @Before
    public void setUp() throws Exception {
        // The constructor clears the SDK's static state and builds the host activity; `init` then
        // blocks until "Init 1 init success" is recorded, so each page test runs on an initialized
        // SDK.
        host = new PeldaDexTestHost();
        host.init();
    }

    /** The page the activity started, checked for its URL, opened in CommonWebActivity. */
    private static ActivityController<CommonWebActivity> page(android.app.Activity from, String url) {
        // Starts can be posted to the main looper, so idling runs them first.
        // `getNextStartedActivity` consumes the Intent, so successive `page` calls take the
        // started activities in order.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(CommonWebActivity.WEB_FORWARD_TRAGET));
        // `setup()` drives create, start and resume, so the WebView has been told to load its URL
        // by the next assertion.
        ActivityController<CommonWebActivity> page = Robolectric.buildActivity(CommonWebActivity.class, intent).setup();
        assertEquals(url, shadowOf(web(page.get())).getLastLoadedUrl());
        return page;
    }

    private static String cookies(CommonWebActivity page) {
        // Copying the attached map into a TreeMap sorts it by key, so `toString()` gives a stable
        // "{appId=..., language=...}" string whatever order the page's own map keeps.
        return new TreeMap<>((Map<String, String>) page.getIntent().getSerializableExtra(CommonWebActivity.WEB_ATTACH_DATA)).toString();
    }

    private static BridgeWebView web(CommonWebActivity page) {
        // Relies on the BridgeWebView being the first child of the content view; another layout
        // would make this cast fail.
        return (BridgeWebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page's JavaScript calls a handler through the bridge, as PeldaDexBridge.callHandler(..). */
    private static void call(CommonWebActivity page, String name, String callbackId) throws Exception {
        Object bridge = shadowOf(web(page)).getJavascriptInterface(BridgeWebView.BRIDGE_NAME);
        Method method = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
        // The interface object's class may not be public, and `getMethod` alone does not make a
        // call on a non-public class legal, hence setAccessible.
        method.setAccessible(true);
        // "{}" is passed as empty JSON data; callbackId may be null, as the recharge test passes.
        method.invoke(bridge, name, "{}", callbackId);
        // Handler replies are posted to the main looper; idling runs them so
        // `getLastEvaluatedJavascript` shows the reply.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void beforeLoginContactUsAndFaqOpenFeedbackAndDetailsOnlyToast() throws Exception {
        PeldaDexPlatform.getInstance().openContactUs(host.activity);
        CommonWebActivity contact = page(host.activity, PAGES + "cuservice/index.html").get();
        // Before login the contact page carries only appId and language, and the same values are
        // also written to the WebView cookie store for that URL.
        assertEquals("{appId=20210701, language=en-US}", cookies(contact));
        assertTrue(CookieManager.getInstance().getCookie(PAGES + "cuservice/index.html").contains("appId=20210701"));

        PeldaDexPlatform.getInstance().openFAQ(host.activity);
        // Before login FAQ fills role fields with "unknown" and leaves token and userId empty;
        // TreeMap order puts them last.
        assertEquals("{appId=20210701, areaId=unknown, channelId=1101, language=en-US, nickName=unknown, roleId=unknown, "
                + "token=, userId=}", cookies(page(host.activity, PAGES + "faq/index.html").get()));

        // Taken as a baseline because earlier steps may already have shown toasts.
        int toasts = ShadowToast.shownToastCount();
        PeldaDexPlatform.getInstance().openFeedback(host.activity);
        PeldaDexPlatform.getInstance().openPrivacyDetails(host.activity);
        assertEquals("please login first", ShadowToast.getTextOfLatestToast());
        // Both calls refuse: exactly two toasts and no activity started.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void afterLoginFeedbackAndDetailsCarryTheUser() throws Exception {
        // Logs in through chooser channel 1 with a successful Google sign-in; two results means
        // Init and Login.
        PeldaDexPlatform.getInstance().login(host.activity);
        host.choose(1);
        host.googleSignIn(0, "google-page");
        host.waitForResults(2);
        UToken token = PeldaDexSDK.getInstance().getUToken();
        // Token and userId are the last keys in sorted order, so this suffix, closing brace
        // included, ends every logged-in cookie string.
        String user = "token=" + token.getToken() + ", userId=" + token.getUserID() + "}";
        PeldaDexPlatform.getInstance().openFeedback(host.activity);
        CommonWebActivity feedback = page(host.activity, PAGES + "feedback/index.html").get();
        assertEquals("{appId=20210701, areaId=unknown, channelId=1101, language=en-US, nickName=unknown, roleId=unknown, "
                + user, cookies(feedback));
        assertTrue(CookieManager.getInstance().getCookie(PAGES + "feedback/index.html").contains("token=" + token.getToken()));
        PeldaDexPlatform.getInstance().openPrivacyDetails(host.activity);
        assertTrue(cookies(page(host.activity, PAGES + "privacy/index.html").get()).endsWith(user));
    }

    @Test
    public void thePageCallsTheBridgeHandlersAndHearsTheLifecycle() throws Exception {
        PeldaDexPlatform.getInstance().openContactUs(host.activity);
        ActivityController<CommonWebActivity> controller = page(host.activity, PAGES + "cuservice/index.html");
        CommonWebActivity contact = controller.get();
        // Pausing notifies the page by evaluating "onPause"; the typeof guard keeps a page without
        // `onBridgeMessage` from throwing.
        controller.pause();
        assertEquals("typeof onBridgeMessage==='function'&&onBridgeMessage(\"onPause\")",
                shadowOf(web(contact)).getLastEvaluatedJavascript());
        controller.resume();

        // The FAQ is started from the contact page itself, so its Intent is taken from `contact`,
        // not the host.
        call(contact, "goFAQ", "c1");
        page(contact, PAGES + "faq/index.html");
        // a name with no handler is answered empty by the default handler
        call(contact, "openWallet", "c2");
        assertEquals("typeof onBridgeCallback==='function'&&onBridgeCallback(\"c2\",\"\")",
                shadowOf(web(contact)).getLastEvaluatedJavascript());
        // The reply "close already" is sent back before the activity finishes.
        call(contact, "close", "c3");
        assertEquals("typeof onBridgeCallback==='function'&&onBridgeCallback(\"c3\",\"close already\")",
                shadowOf(web(contact)).getLastEvaluatedJavascript());
        assertTrue(contact.isFinishing());
        // Completes the lifecycle of the finished activity so no page is left resumed.
        controller.pause().stop().destroy();
    }

    @Test
    public void aPageOpenedWithoutCookiesResumesAndPauses() {
        // the first page of the process, no cookie sync manager made yet
        ReflectionHelpers.setStaticField(ShadowCookieSyncManager.class, "sRef", null);
        // No WEB_ATTACH_DATA extra is put, so the page starts with no cookie map at all.
        Intent intent = new Intent(host.activity, CommonWebActivity.class).putExtra(CommonWebActivity.WEB_FORWARD_TRAGET, PAGES);
        // Passes as long as no exception is thrown through resume and the pauses on either side.
        Robolectric.buildActivity(CommonWebActivity.class, intent).setup().pause().resume().pause();
    }

    @Test
    public void rechargePageCarriesTheRoleAndAnswersThroughTheBridge() throws Exception {
        // The cookies below show how the arguments land: "asia" as areaId, "Ann" as nickName,
        // "Seven" as serverName, "r-1" as roleId and "s-7" as serverCode.
        PeldaDexRecharge.getInstance().openGameAccountRecharge(host.activity, "asia", "Ann", "Seven", "r-1", "s-7");
        CommonWebActivity recharge = page(host.activity, PAGES + "recharge/index.html").get();
        // No login happened, so token and userId are empty; unlike the other pages there is no
        // language or channelId.
        assertEquals("{appId=20210701, areaId=asia, nickName=Ann, roleId=r-1, serverCode=s-7, serverName=Seven, token=, userId=}",
                cookies(recharge));
        call(recharge, "rechargeCallback", null);
        call(recharge, "rechargeCancel", null);
        // Three results: Init at 0, then the finished recharge (code 1) and the cancelled one
        // (code -1), each with its order in the JSON form the listener records.
        host.waitForResults(3);
        assertEquals("Recharge 1 {\"orderID\":\"test\",\"productID\":\"ttt\",\"productName\":\"ddd\",\"extension\":\"finished\"}",
                host.results().get(1));
        assertEquals("Recharge -1 {\"orderID\":\"test\",\"productID\":\"ttt\",\"productName\":\"ddd\",\"extension\":\"cancelled\"}",
                host.results().get(2));
    }
}
