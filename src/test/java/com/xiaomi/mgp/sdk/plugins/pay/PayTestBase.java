/*
 * Before each test the SDK state is reset, GameServer is started and a new host activity is built.
 * A test then calls init and checks the listener's callbacks with next, which waits for the oldest
 * queued text event and asserts it, so callbacks are checked one by one in the order they came.
 * login and order supply the signed-in user and the order a pay test needs.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;

import com.android.vending.billing.StandInBillingService;
import com.xiaomi.mgp.sdk.MiGameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameTestBase;
import com.xiaomi.mgp.sdk.listener.OnVisitorBindCallback;
import com.xiaomi.mgp.sdk.listener.OnVisitorLoginCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.presenter.UserProxy;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The game's side for the pay tests: MiGamePlatform.init on a fresh host activity (the SDK's
 * singletons outlive a test), with a listener that prints and queues what it hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {

    protected Activity host;
    protected StandInBillingService store;
    /**
     * Listener events as text, oldest first; next takes from the front.
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * The purchase from the latest onPayResult, null when that result carried none.
     */
    protected MiGamePurchase purchase;
    protected OnVisitorLoginCallback visitorCallback;

    @Before
    public void resetSdk() throws Exception {
        MiGameTestBase.resetSdk();
        GameServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The host starts the SDK, with the store's billing service installed or not. */
    protected void init(boolean withStore) {
        // JUnit makes a new instance for each test, so the store is installed at most once per
        // test: a later init reuses it, and init(false) leaves an installed store in place.
        if (withStore && store == null) store = PayHost.installStore();
        MiGamePlatform.getInstance().init(host, new MiGameListener() {
            public void onInitResult(int code, String msg) {
                add("init " + code);
            }

            public void onLoginResult(int code, MiGameUser userBean) {
                add("login " + code);
            }

            public void onLogoutResult(int code, String msg) {
            }

            public void onPayResult(int code, String msg, MiGamePurchase purchasesBean) {
                purchase = purchasesBean;
                // For example, code 0 with product "gem1" gives "pay 0 gem1", and a null purchase
                // gives just "pay 0".
                add("pay " + code + (purchasesBean == null ? "" : " " + purchasesBean.getProductId()));
            }

            public void onQueryProductsResult(int code, Map<String, MiGameProduct> map) {
                StringBuilder text = new StringBuilder("products " + code);
                // The TreeMap orders products by map key, so the event text does not depend on the
                // order in which the given map iterates.
                for (MiGameProduct p : new TreeMap<>(map).values()) {
                    text.append(' ').append(p.getProductId()).append('=').append(p.getPriceAmount())
                            .append(p.getPriceCurrencyCode()).append('/').append(p.getPriceFormatted());
                }
                add(text.toString());
            }

            public void onShareResult(int code, String msg) {
            }

            public void onVisitorLoginCallback(boolean codeSuccess, OnVisitorLoginCallback listener) {
                visitorCallback = listener;
                add("visitor " + codeSuccess);
            }

            public void onVisitorBindCallback(int code, MiGameUser userBean, OnVisitorBindCallback listener) {
            }
        });
        // Blocks until the first event arrives and fails the test unless it is "init 51810".
        next("init 51810");
    }

    private void add(String event) {
        System.out.println("MiGameListener: " + event);
        events.add(event);
    }

    /** Waits for the next event the listener hears and checks it. */
    protected void next(String expected) {
        PayHost.waitFor(() -> !events.isEmpty());
        // Removing index 0 checks each event once, in the order the listener added it.
        org.junit.Assert.assertEquals(expected, events.remove(0));
    }

    /** A Google (1) login, as the channel plugin hands it to UserProxy. */
    protected void login() throws Exception {
        UserProxy.getInstance().onLoginUserFinished(1, 510011,
                new JSONObject().put("uid", "g-7").put("session", "s-7").put("extension", new JSONObject()), "success");
        // The login event must be the next one queued, so any earlier unchecked event fails here.
        next("login 51001");
    }

    protected static MiGameOrder order(String productId) {
        MiGameOrder order = new MiGameOrder();
        order.setProductId(productId);
        // The name depends only on the id's length: "gem1" gives "Gems x4" and cp order id
        // "cp-gem1", while money stays 0.99 USD for every product.
        order.setProductName("Gems x" + productId.length());
        order.setMoney("0.99");
        order.setCurrencyType("USD");
        order.setCpOrderId("cp-" + productId);
        return order;
    }
}
