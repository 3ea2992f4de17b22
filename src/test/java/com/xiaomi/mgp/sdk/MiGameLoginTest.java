/*
 * Drives the login flows of MiGamePlatform under Robolectric: the chooser screen when no session
 * is saved, visitor login answered through the listener's callback, channel login checked by the
 * server, re-login from the saved session, and logout behind a confirm dialog. Each test first
 * consumes the init event with next(), then triggers an action and reads the listener's queued
 * events in order. It then checks which keys SharedPreferencesUtil kept. The tests rely on the
 * base class giving each test fresh SDK singletons, a new host activity and a running GameServer.
 */
package com.xiaomi.mgp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.activity.LoginActivity;
import com.xiaomi.mgp.sdk.fragment.LoadingFragment;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MiGameLoginTest extends MiGameTestBase {

    /**
     * Reads what the SDK persisted during the test; the keys checked are isLogin, channelId,
     * username, isVisitor, token and userId.
     */
    private final SharedPreferencesUtil saved = SharedPreferencesUtil.getInstance();

    @Test
    public void loginWithoutSessionOpensChooserAndTheChoiceReachesThatPlugin() throws Exception {
        // Consumes the init event queued by the base class's setup, so later next() calls see only
        // this test's events; the other tests open the same way.
        next();
        MiGamePlatform.getInstance().login();
        // With no saved session, login starts LoginActivity for a result with request code 51802,
        // the same code handed back to onActivityResult below.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(51802, started.requestCode);

        LoginActivity chooser = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        RecyclerView list = (RecyclerView) find(chooser, "rv_login");
        // The chooser lists four entries. Clicking the first, the guest one, finishes the screen
        // with RETURN_DATA 100, the code MiGameRulesTest pairs with the VisitorLogin plugin.
        assertEquals(4, list.getChildCount());
        assertEquals("Guest", text(list.getChildAt(0), "tv_login_name"));
        list.getChildAt(0).performClick();
        assertTrue(chooser.isFinishing());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(100, result.getIntExtra("RETURN_DATA", -1));

        MiGamePlatform.getInstance().init(host, listener); // the game inits again: still one listener each
        assertEquals("init 51810", next());
        // Passing the chooser's result back under 51802 hands the choice to plugin 100, which asks
        // the game through onVisitorLoginCallback; false means no visitor is saved yet.
        MiGameSdk.getInstance().onActivityResult(51802, shadowOf(chooser).getResultCode(), result);
        assertEquals("visitor false", next());
        // After the looper is idled no event may be left, so the second init must not make any
        // callback arrive twice.
        idle();
        assertEquals("[]", events.toString());
    }

    @Test
    public void visitorLoginIsStoredOnlyWhenAnsweredTrue() throws Exception {
        next();
        MiGamePlatform.getInstance().loginVisitor();
        assertEquals("visitor false", next());
        // Answering false shows a toast and saves no login; answering true with a key below saves
        // a visitor session under channel 100.
        visitorCallback.onVisitorLoginResult(false, null);
        assertEquals("Guest login failed", ShadowToast.getTextOfLatestToast());
        assertFalse(saved.getBoolean("isLogin", false));

        MiGamePlatform.getInstance().loginVisitor();
        next();
        visitorCallback.onVisitorLoginResult(true, "visitor-key");
        assertTrue(saved.getBoolean("isLogin", false));
        assertEquals(100, saved.getInt("channelId", -1));
        assertEquals("Visitor", saved.getString("username"));
        assertTrue(saved.getBoolean("isVisitor", false));
        // the saved visitor logs in again through its plugin, now known
        MiGamePlatform.getInstance().login();
        assertEquals("visitor true", next());
    }

    @Test
    public void channelLoginGoesThroughTheServer() throws Exception {
        next();
        // channelLogin reports a finished channel 1 login with 510011 and "success"; the nanoTime
        // uid makes each run a new channel account on the server.
        channelLogin(1, "g-" + System.nanoTime());
        idle();
        // Idling first lets the LoadingFragment tagged mi_loading attach and create its view while
        // the request runs.
        LoadingFragment loading = (LoadingFragment) host.getFragmentManager().findFragmentByTag("mi_loading");
        assertEquals("Logging in…", text(loading.getView(), "tv_loading_title"));
        // On 51001 the user carries a server-issued id, channel 1, appid 1000231 and the name "mg"
        // plus that id, and the token and id are persisted.
        assertEquals("login 51001", next());
        assertTrue(user.getUserId() > 0);
        assertEquals(1, user.getChannelId());
        assertEquals(1000231, user.getAppId());
        assertEquals("mg" + user.getUserId(), user.getUserName());
        assertEquals(user.getToken(), saved.getString("token"));
        assertEquals(user.getUserId(), saved.getLong("userId", 0));
        // Looper time drives the loading view: after 750 ms it shows its done title, and after
        // another 750 ms the fragment is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertEquals("Logged in", text(loading.getView(), "tv_loading_title"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertNull(host.getFragmentManager().findFragmentByTag("mi_loading"));

        // channel data the server cannot verify is refused; the earlier session stays
        UserProxy.getInstance().onLoginUserFinished(9, 510011, new JSONObject().put("uid", "f-1"), "success");
        assertEquals("login 51002", next());
        // a platform account's session must be the one the account service gave that uid
        UserProxy.getInstance().onLoginUserFinished(13, 510011, new JSONObject().put("uid", "1300001").put("session", "forged"), "success");
        assertEquals("login 51002", next());
        // channelId still 1 shows that neither refused attempt overwrote the saved session.
        assertEquals(1, saved.getInt("channelId", -1));
        // a channel's own failure and cancel end without the server
        UserProxy.getInstance().onLoginUserFinished(9, 510012, null, "failed");
        UserProxy.getInstance().onLoginUserFinished(9, 510013, null, "cancel");
        // The failure and cancel calls report 51002 and 51003 in the order they were made.
        assertEquals("login 51002", next());
        assertEquals("login 51003", next());
    }

    @Test
    public void loginAgainUsesTheSavedSessionAndARefusalClearsIt() throws Exception {
        next();
        channelLogin(1, "g-" + System.nanoTime());
        next();
        long userId = user.getUserId();
        String username = user.getUserName();
        String oldToken = user.getToken();

        // A second login with a saved session starts no activity and revalidates with the server.
        // The server returns the same user under a new token, which replaces the saved one.
        MiGamePlatform.getInstance().login();
        assertEquals("login 51001", next());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(userId, user.getUserId());
        assertEquals(username, user.getUserName());
        assertNotEquals(oldToken, user.getToken());
        assertEquals(user.getToken(), saved.getString("token"));

        // Restoring the superseded token makes the server refuse it; the refusal reports 51002,
        // clears isLogin, sets channelId to -1 and empties the token.
        saved.saveString("token", oldToken);
        MiGamePlatform.getInstance().login();
        assertEquals("login 51002", next());
        assertFalse(saved.getBoolean("isLogin", true));
        assertEquals(-1, saved.getInt("channelId", 0));
        assertEquals("", saved.getString("token"));
    }

    @Test
    public void logoutAsksFirstThenClearsOrKeepsTheSession() throws Exception {
        next();
        channelLogin(9, "f-" + System.nanoTime());
        next();
        // logout with true shows a confirm dialog first; its negative button reports 51012 and
        // leaves the session saved.
        MiGamePlatform.getInstance().logout(host, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log out of this account?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("logout 51012", next());
        assertTrue(saved.getBoolean("isLogin", false));

        MiGamePlatform.getInstance().logout(host, true);
        // The positive button reports 51011, clears isLogin and resets userId to 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("logout 51011", next());
        assertFalse(saved.getBoolean("isLogin", true));
        assertEquals(0, saved.getLong("userId", -1));
    }
}
