/*
 * Calls PeldaDexPlatform directly, as a game would, and reads each answer from PeldaDexTestHost's
 * results. These are strings such as Pay 33 pay cancel, made of a kind, a code and a message.
 * setUp makes the host, installs the billing store, then runs init, so results begin with Init 1
 * init success, and login adds a second entry. Pay tests read MiGame's order queue by reflection
 * to check money and cp data. The last test swaps the user, pay and share plugins for recording
 * proxies to see which calls reach them and which fall back.
 */
package com.peldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.facebook.share.widget.ShareDialog;
import com.peldadex.sdk.IPay;
import com.peldadex.sdk.IShare;
import com.peldadex.sdk.IUser;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.ShareParams;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.platform.PeldaDexExitListener;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.plugin.PeldaDexShare;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.verify.AddServerParams;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.PayHost;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import gameserver.PeldaDexApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** Products, pay, add-server, share and the other game calls from PeldaDexPlatform, the host having installed the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PeldaDexGameCallsTest {
    private PeldaDexTestHost host;
    /**
     * Its closePurchase and completePurchase give the purchase screen's results.
     */
    private StandInBillingService store;
    /**
     * Records GameExit in the host's results when exitSDK calls it.
     */
    private final PeldaDexExitListener exit = new PeldaDexExitListener() {
        public void onGameExit() {
            host.add("GameExit");
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new PeldaDexTestHost();
        store = PayHost.installStore();
        host.init();
    }

    private void login() throws Exception {
        // Google is row 1 of the chooser; waiting for 2 results means init plus the login answer.
        PeldaDexPlatform.getInstance().login(host.activity);
        host.choose(1);
        host.googleSignIn(0, "google-game");
        host.waitForResults(2);
    }

    private static PayParams params(String productId, double price, String extension) {
        PayParams p = new PayParams();
        p.setProductId(productId);
        p.setProductName("Gems");
        p.setPrice(price);
        p.setBuyNum(1);
        p.setExtension(extension);
        // The game order id is game- plus the product id, e.g. game-gem_1.
        p.setGameOrderId("game-" + productId);
        p.setCurrencyType("USD");
        return p;
    }

    /** The purchase screen the pay opened, and the order MiGame created for it. */
    private ShadowActivity.IntentForResult purchaseScreen(String money, String cpUserInfo) throws Exception {
        ShadowActivity.IntentForResult screen = host.startedForResult(host.activity);
        // The pay must open its screen with request code 9001.
        assertEquals(9001, screen.requestCode);
        // ordersQueue is private in PayProxy, so it is read by reflection; its last order is the
        // one this pay made.
        Field queue = PayProxy.class.getDeclaredField("ordersQueue");
        queue.setAccessible(true);
        List<MiGameOrder> orders = (List<MiGameOrder>) queue.get(PayProxy.getInstance());
        MiGameOrder order = orders.get(orders.size() - 1);
        assertEquals(money, order.getMoney());
        assertEquals(cpUserInfo, order.getCpTransparent());
        return screen;
    }

    private void answer(ShadowActivity.IntentForResult screen, ActivityResult result) {
        shadowOf(host.activity).receiveResult(screen.intent, result.getResultCode(), result.getResultData());
    }

    @Test
    public void fetchProductsAnswersWithTheStoresProducts() throws Exception {
        // gem_x is not sold, so only gem_1 is in the answer, with code 1015. A list of only gem_x
        // answers 1016 with an empty object.
        PeldaDexPlatform.getInstance().fetchProducts(host.activity, Arrays.asList("gem_1", "gem_x"));
        host.waitForResults(2);
        assertEquals("FetchProducts 1015 {\"gem_1\":{\"productId\":\"gem_1\",\"productTitle\":\"Gems\",\"priceFormatted\":"
                + "\"$0.99\",\"priceAmount\":\"0.99\",\"priceCurrencyCode\":\"USD\"}}", host.results().get(1));
        PeldaDexPlatform.getInstance().fetchProducts(host.activity, Arrays.asList("gem_x"));
        host.waitForResult("FetchProducts 1016 {}");
    }

    /** Price in hundredths (exact, the rest cut off), cp_user_info from a JSON extension only. */
    @Test
    public void payEndsCancelledPaidOrFailed() throws Exception {
        login();
        // 0.29 becomes money 29 exactly, and the JSON extension's cp_user_info u-42 becomes the
        // order's cp data.
        PeldaDexPlatform.getInstance().pay(host.activity, params("gem_1", 0.29, "{\"cp_user_info\":\"u-42\"}"));
        // Closing the purchase screen answers Pay 33 pay cancel.
        answer(purchaseScreen("29", "u-42"), store.closePurchase(null));
        host.waitForResult("Pay 33 pay cancel");

        // 1.999 becomes 199, the third decimal dropped rather than rounded up to 200. An extension
        // that is not JSON leaves the cp data null.
        PeldaDexPlatform.getInstance().payCustom(host.activity, params("gem_1", 1.999, "not json"), "attach");
        ShadowActivity.IntentForResult screen = purchaseScreen("199", null);
        answer(screen, store.completePurchase(screen.intent));
        host.waitForResults(4);
        // Index 3 is this pay, after init, login and the cancel; a completed purchase answers code
        // 10 with an MG order id.
        assertTrue(host.results().get(3), host.results().get(3).matches("Pay 10 MG\\d+-\\d+"));

        // gem_x, which the store does not sell, ends in code 11 with an order id, with no purchase
        // screen answered.
        PeldaDexPlatform.getInstance().pay(host.activity, params("gem_x", 4, "{}"));
        host.waitForResults(5);
        assertTrue(host.results().get(4), host.results().get(4).matches("Pay 11 MG\\d+-\\d+"));
    }

    @Test
    public void offlinePayAndAddServerSendNothing() throws Exception {
        login();
        int roles = PeldaDexApi.addedRoles.size();
        ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, neither call may reach the store or the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        PeldaDexPlatform.getInstance().pay(host.activity, params("gem_1", 1, "{}"));
        PeldaDexPlatform.getInstance().addServerDistrictRole(host.activity, new AddServerParams("r", "n", "s", "S", "1"));
        // The sleep and idle give any background work time to land before the checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("network is not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        // Only the init and login results exist, and no role was added.
        assertEquals(2, host.results().size());
        assertEquals(roles, PeldaDexApi.addedRoles.size());
    }

    @Test
    public void sharesReachFacebookAndAnswer23Or24() throws Exception {
        ShareParams link = new ShareParams();
        link.setTitle("Join me");
        link.setSourceUrl("https://game.example/invite");
        // shareLink opens the share dialog with the link's URL in EXTRA_LINK.
        PeldaDexPlatform.getInstance().shareLink(host.activity, link);
        ShadowActivity.IntentForResult dialog = host.startedForResult(host.activity);
        assertEquals("https://game.example/invite", dialog.intent.getStringExtra(ShareDialog.EXTRA_LINK));
        // OK with a post id answers Share 23 Shared to Facebook.
        shadowOf(host.activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"));
        host.waitForResult("Share 23 Shared to Facebook");

        PeldaDexPlatform.getInstance().share(host.activity, link);
        // share of the same params, cancelled, answers Share 24 Facebook share cancelled.
        shadowOf(host.activity).receiveResult(host.startedForResult(host.activity).intent, Activity.RESULT_CANCELED, null);
        host.waitForResult("Share 24 Facebook share cancelled");

        ShareParams photo = new ShareParams();
        photo.setSourceName("migame_login_facebook.png");
        // A photo share carries one photo in EXTRA_PHOTOS. Answered OK with an empty intent, it
        // still counts as shared.
        PeldaDexPlatform.getInstance().sharePhoto(host.activity, photo);
        dialog = host.startedForResult(host.activity);
        assertEquals(1, dialog.intent.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS).size());
        shadowOf(host.activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent());
        host.waitForResults(4);
        assertEquals("Share 23 Shared to Facebook", host.results().get(3));
    }

    @Test
    public void otherCallsThroughTheChannelPlugin() throws Exception {
        PeldaDexPlatform.getInstance().exitSDK(exit);
        PeldaDexPlatform.getInstance().showAccountCenter();
        // exitSDK calls the listener, while showAccountCenter adds no result and starts no screen.
        assertEquals(Arrays.asList("Init 1 init success", "GameExit"), host.results());
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        // a custom login goes straight to the channel it names, without the chooser
        PeldaDexPlatform.getInstance().loginCustom(host.activity, "1");
        host.googleSignIn(0, "google-custom");
        host.waitForResults(3);
        // Code 4 with ok and the new user id is the third result.
        assertEquals("Login 4 ok " + PeldaDexSDK.getInstance().getUToken().getUserID(), host.results().get(2));
    }

    /** Plugins that support no method, then every method: the calls fall back or reach them. */
    @Test
    public void unsupportedMethodsFallBackSupportedOnesReachThePlugin() throws Exception {
        // The plugins now answer false to isSupportMethod.
        plug(false);
        ShareParams params = new ShareParams();
        PeldaDexPlatform.getInstance().share(host.activity, params);
        PeldaDexPlatform.getInstance().shareLink(host.activity, params);
        PeldaDexPlatform.getInstance().sharePhoto(host.activity, params);
        PeldaDexPlatform.getInstance().payCustom(host.activity, params("gem_1", 1, "{}"), "attach");
        PeldaDexPlatform.getInstance().loginCustom(host.activity, "1");
        PeldaDexPlatform.getInstance().exitSDK(exit);
        PeldaDexPlatform.getInstance().showAccountCenter();
        // Unsupported shares answer Share 24 unsupport channel jar. payCustom falls back to the
        // plugin's pay and loginCustom to its login, both without their extra string. exit still
        // calls the listener, and showAccountCenter records nothing.
        assertEquals(Arrays.asList("Init 1 init success", "Share 24 unsupport channel jar", "Share 24 unsupport channel jar",
                "Share 24 unsupport channel jar", "plugin pay", "plugin login", "GameExit"), host.results());

        plug(true);
        // Clears the recorded results so the second list holds only this round.
        host.results.clear();
        PeldaDexPlatform.getInstance().payCustom(host.activity, params("gem_1", 1, "{}"), "attach");
        PeldaDexPlatform.getInstance().loginCustom(host.activity, "7");
        PeldaDexPlatform.getInstance().exitSDK(exit);
        PeldaDexPlatform.getInstance().showAccountCenter();
        PeldaDexPlatform.getInstance().setCanClickToSwitchAccount(true);
        PeldaDexPlatform.getInstance().queryProducts(host.activity);
        PeldaDexPlatform.getInstance().submitExtraData(new UserExtraData());
        // Each call now reaches the plugin method of its own name, with its string and boolean
        // arguments.
        assertEquals(Arrays.asList("plugin payCustom attach", "plugin loginCustom 7", "plugin exit", "plugin showAccountCenter",
                "plugin setCanClickToSwitchAccount true", "plugin queryProducts", "plugin submitExtraData"), host.results());
    }

    /** Puts plugins that record their calls in place of the configured ones. */
    private void plug(final boolean supportsAll) throws Exception {
        // Each row holds the plugin singleton, the private field holding its implementation, and
        // the interface the proxy implements.
        Object[][] plugins = {{PeldaDexUser.getInstance(), "userPlugin", IUser.class},
                {PeldaDexPay.getInstance(), "payPlugin", IPay.class}, {PeldaDexShare.getInstance(), "sharePlugin", IShare.class}};
        for (Object[] p : plugins) {
            // The field is looked up on the singleton's runtime class and set by reflection,
            // replacing the configured plugin.
            Field field = p[0].getClass().getDeclaredField((String) p[1]);
            field.setAccessible(true);
            field.set(p[0], Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {(Class<?>) p[2]},
                    new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            // isSupportMethod decides the fallback: false sends calls to the
                            // platform's fallbacks, true lets them reach the proxy.
                            if (method.getName().equals("isSupportMethod")) {
                                return supportsAll;
                            }
                            StringBuilder call = new StringBuilder("plugin " + method.getName());
                            for (int i = 0; args != null && i < args.length; i++) {
                                // Only String and Boolean arguments are appended, e.g. payCustom
                                // with params and attach records plugin payCustom attach.
                                call.append(args[i] instanceof String || args[i] instanceof Boolean ? " " + args[i] : "");
                            }
                            host.add(call.toString());
                            // Methods returning boolean get true; all others get null.
                            return method.getReturnType() == boolean.class ? (Object) true : null;
                        }
                    }));
        }
    }
}
