/*
 * Prepares every SDK test. Before each test it clears the SDK's static singletons by reflection,
 * starts GameServer, builds a new Robolectric host activity and initialises MiGamePlatform with a
 * listener that records each callback as a short string. Tests read those strings in order with
 * next(), which pumps the main looper and polls until one arrives, and look up views by resource
 * name with find and text. The listener also keeps the last user and visitor callback it received,
 * so tests can inspect the user and answer the visitor prompt.
 */
package com.xiaomi.mgp.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.listener.OnVisitorBindCallback;
import com.xiaomi.mgp.sdk.listener.OnVisitorLoginCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.MiGamePurchase;
import com.xiaomi.mgp.sdk.presenter.UserProxy;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server and MiGamePlatform.init on a fresh host activity (the SDK's
 * singletons outlive a test), with a MiGameListener that prints and queues what it hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MiGameTestBase {

    protected Activity host;
    /**
     * Callback strings in arrival order, such as "login 51001"; next() takes them from the front.
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * Replaced by each login or visitor-bind callback, even when that callback passes null.
     */
    protected MiGameUser user;
    protected OnVisitorLoginCallback visitorCallback;
    protected MiGameListener listener;

    /** Forgets the SDK's singletons, as a fresh process would. */
    public static void resetSdk() throws Exception {
        // Each pair names a class and its static field; nulling it makes the next getInstance
        // build anew. If a field name no longer matches, getDeclaredField throws and every test
        // fails in setup.
        String[][] singletons = {{"com.xiaomi.mgp.sdk.MiGameSdk", "instance"},
                {"com.xiaomi.mgp.sdk.presenter.UserProxy", "mInstance"},
                {"com.xiaomi.mgp.sdk.presenter.PayProxy", "mInstance"},
                {"com.xiaomi.mgp.sdk.plugins.share.MiGameShareProxy", "mInstance"}};
        for (String[] s : singletons) {
            Field field = Class.forName(s[0]).getDeclaredField(s[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void initSdk() throws Exception {
        resetSdk();
        GameServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener is kept in a field so a test can pass the same object to init again.
        MiGamePlatform.getInstance().init(host, listener = new MiGameListener() {
            public void onInitResult(int code, String msg) { add("init " + code); }
            public void onLoginResult(int code, MiGameUser u) { user = u; add("login " + code); }
            public void onLogoutResult(int code, String msg) { add("logout " + code); }
            public void onPayResult(int code, String msg, MiGamePurchase p) { add("pay " + code); }
            public void onQueryProductsResult(int code, Map<String, MiGameProduct> map) { add("products " + code); }
            public void onShareResult(int code, String msg) { add("share " + code); }
            public void onVisitorBindCallback(int code, MiGameUser u, OnVisitorBindCallback l) { user = u; add("visitorBind " + code); }
            public void onVisitorLoginCallback(boolean known, OnVisitorLoginCallback l) {
                visitorCallback = l;
                add("visitor " + known);
            }
        });
    }

    private void add(String event) {
        // Login events also print the user for reading the run's output; only the bare event
        // string is queued and asserted.
        System.out.println("MiGameListener: " + event + (user != null && event.startsWith("login") ? " " + user : ""));
        events.add(event);
    }

    /** The next event the listener heard, waiting for the server's answer if need be. */
    protected String next() throws Exception {
        // The lambda returns null while the queue is empty, which await treats as not yet.
        return await(() -> events.isEmpty() ? null : events.remove(0));
    }

    /** Runs the main looper until what is asked for is there (not null), for up to 10 s. */
    protected <T> T await(Callable<T> what) throws Exception {
        // 1000 rounds with a 10 ms sleep bound the wait at about 10 s. The looper runs before each
        // check so posted callbacks get delivered, and a timeout lists the events still queued.
        for (int i = 0; i < 1000; i++) {
            idle();
            T value = what.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing came, events: " + events);
    }

    protected static View find(Activity activity, String id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    protected static View find(View root, String id) {
        // The id is resolved by name in the view's package. When no view has it, findViewById
        // returns null, and text() then fails with a NullPointerException.
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    protected static String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a channel plugin hands UserProxy after the channel's own login. */
    protected static JSONObject channelData(String uid) throws Exception {
        // The session is "session-" plus the uid, the value MiGameUserCenterTest registers with
        // PlatformAccountApi before a channel 13 login.
        return new JSONObject().put("uid", uid).put("session", "session-" + uid).put("extension", new JSONObject());
    }

    protected void channelLogin(int channelId, String uid) throws Exception {
        // Calls UserProxy as a channel plugin would after its own login succeeded; failure and
        // cancel use 510012 and 510013 in MiGameLoginTest.
        UserProxy.getInstance().onLoginUserFinished(channelId, 510011, channelData(uid), "success");
    }
}
