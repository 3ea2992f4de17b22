/*
 * Tests the platform account screens through PlatformProxy. Each test calls login or
 * modifyPassword, opens the PlatformAccountActivity the proxy started, fills the account, password
 * and new-password fields and clicks submit. Results reach an IPlatformListener that records them
 * as strings. await fills that list by pumping the main looper until it reaches a given size.
 * setUp's init adds "init 0" first, so answers start at index 1. Expected tips come from the app's
 * string resources through ResourceHelper, so the checks follow the resource texts. Unlike
 * MiGameTestBase, setUp clears no SDK singletons.
 */
package com.xiaomi.mgp.sdk.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.platformsdk.utils.PFHttpHelper;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformAccountTest {
    /**
     * Index 0 holds the init result; later answers follow in arrival order.
     */
    private final List<String> results = new ArrayList<String>();
    private Activity host;

    @Before
    public void setUp() {
        GameServer.start();
        host = Robolectric.setupActivity(Activity.class);
        MiGameSdk.getInstance().init(host);
        PlatformProxy.getInstance().init(host, new PlatformProxy.IPlatformListener() {
            public void onPlatformInitResult(int code, String message) {
                results.add("init " + code);
            }

            public void onPlatformRegisterReuslt(int code, String message) {
                results.add("register " + code + " " + message);
            }

            public void onPlatformLoginResult(int code, String uid, String session, String verifyUrl, String name) {
                // Records only whether a uid and a non-empty session came back, so each run's new
                // session values still compare equal.
                results.add("login " + code + " " + name + " " + (uid != null && session != null && !session.isEmpty()));
            }

            public void onPlatformModifyResult(int code, String message) {
                results.add("modify " + code + " " + message);
            }
        });
    }

    /** Opens the screen the proxy started, as the system would. */
    public static PlatformAccountActivity screen(Activity from) {
        // getNextStartedActivity consumes one started intent, so call this once per proxy call,
        // before the next one starts another screen.
        Intent started = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(PlatformAccountActivity.class, started).setup().get();
    }

    public static TextView view(Activity a, String id) {
        // The view id is looked up from an "R.id." name string through ResourceHelper.
        return (TextView) a.findViewById(ResourceHelper.getIdentifier(a, "R.id." + id));
    }

    /**
     * All three fields are set on every call, so an empty new password still overwrites whatever
     * an earlier submit left there.
     */
    public static void submit(Activity a, String account, String password, String newPassword) {
        ((EditText) view(a, "pf_et_account")).setText(account);
        ((EditText) view(a, "pf_et_password")).setText(password);
        ((EditText) view(a, "pf_et_new_password")).setText(newPassword);
        view(a, "pf_btn_submit").performClick();
    }

    public static void await(List<String> list, int size) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s, then an assertion listing what arrived; it waits
        // only for the count, not for a particular entry.
        for (int i = 0; i < 500 && list.size() < size; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer: " + list, list.size() >= size);
    }

    public static String tip(Activity a, String name) {
        return ResourceHelper.getString(a, name);
    }

    @Test
    public void badFormatsAreRefusedBeforeAnyRequest() throws InterruptedException {
        PlatformProxy.getInstance().login(host);
        PlatformAccountActivity login = screen(host);
        submit(login, "ab", "abc1234", "");
        assertEquals(tip(login, "pf_tips_account_format"), ShadowToast.getTextOfLatestToast());
        submit(login, "player01", "abcdefg", "");
        assertEquals(tip(login, "pf_tips_password_format"), ShadowToast.getTextOfLatestToast());
        // Sleeping and idling gives any request time to answer; a list still holding only the init
        // entry shows that neither bad submit sent one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[init 0]", results.toString());
        // Closing the login screen reports code 9 with no name and no session, and finishes the
        // screen.
        view(login, "pf_btn_close").performClick();
        assertEquals("[init 0, login 9 null false]", results.toString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerThenLogInAndServerErrorsShowTheirTips() throws InterruptedException {
        PlatformProxy.getInstance().login(host);
        PlatformAccountActivity screen = screen(host);
        view(screen, "pf_tv_register").performClick();
        assertEquals(tip(screen, "pf_register"), view(screen, "pf_tv_title").getText().toString());
        submit(screen, "newbie01", "abc1234", "");
        // A successful register answers 0 and puts the screen back in login mode, as the title
        // shows.
        await(results, 2);
        assertEquals("register 0 " + tip(screen, "pf_tips_register_success"), results.get(1));
        assertEquals(tip(screen, "pf_login"), view(screen, "pf_tv_title").getText().toString());

        view(screen, "pf_tv_register").performClick();
        submit(screen, "newbie01", "abc1234", "");
        await(results, 3);
        // Registering the same account again answers 6066 with the account-check tip.
        assertEquals("register 6066 " + tip(screen, "pf_tips_register_account_check_error"), results.get(2));

        // Close is clicked in register mode here, and the following submit logs in and finishes
        // the screen, so close in this mode leads back to login.
        view(screen, "pf_btn_close").performClick();
        submit(screen, "newbie01", "abc1234", "");
        await(results, 4);
        assertEquals("login 0 newbie01 true", results.get(3));
        assertTrue(screen.isFinishing());

        PlatformProxy.getInstance().login(host);
        PlatformAccountActivity again = screen(host);
        // A new login screen comes up with the last account that logged in already filled in.
        assertEquals("newbie01", view(again, "pf_et_account").getText().toString());
        submit(again, "newbie01", "abc12345", "");
        await(results, 5);
        // A wrong password answers 6 with no name or session and shows the password-error toast.
        assertEquals("login 6 null false", results.get(4));
        assertEquals(tip(again, "pf_tips_password_error"), ShadowToast.getTextOfLatestToast());

        PlatformProxy.getInstance().login(host);
        submit(screen(host), "nobody999", "abc1234", "");
        await(results, 6);
        assertEquals(tip(again, "pf_tips_account_error"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modifyPasswordChecksTheOldOneAndTakesTheNewOne() throws InterruptedException {
        PlatformProxy.getInstance().login(host);
        PlatformAccountActivity screen = screen(host);
        view(screen, "pf_tv_register").performClick();
        submit(screen, "changer01", "abc1234", "");
        await(results, 2);

        PlatformProxy.getInstance().modifyPassword(host);
        PlatformAccountActivity modify = screen(host);
        assertEquals("changer01", view(modify, "pf_et_account").getText().toString());
        // "short" fails the new-password format check before any request, which is why the next
        // await waits for the third entry to come from the wrong-password submit.
        submit(modify, "changer01", "abc1234", "short");
        assertEquals(tip(modify, "pf_tips_password_format"), ShadowToast.getTextOfLatestToast());
        submit(modify, "changer01", "wrong123", "new12345");
        await(results, 3);
        // A wrong old password answers 6018 with the password-error tip; the right one below
        // answers 0 and finishes the screen.
        assertEquals("modify 6018 " + tip(modify, "pf_tips_password_error"), results.get(2));
        submit(modify, "changer01", "abc1234", "new12345");
        await(results, 4);
        assertEquals("modify 0 " + tip(modify, "pf_tips_modify_success"), results.get(3));
        assertTrue(modify.isFinishing());

        PlatformProxy.getInstance().login(host);
        // Logging in with the new password shows that the change was stored.
        submit(screen(host), "changer01", "new12345", "");
        await(results, 5);
        assertNotNull(results.get(4));
        assertEquals("login 0 changer01 true", results.get(4));
    }

    @Test
    public void aReplyThatIsNotJsonIsAFailure() throws InterruptedException {
        // A new route path per run; the route replies with a success status but an HTML body.
        String path = "/busy" + System.nanoTime();
        GameServer.start().route(path, ex -> GameServer.reply(ex, 200, "<html>busy</html>"));
        PFHttpHelper.synPost(path, new JSONObject(), new PFHttpHelper.IHttpListener() {
            public void onSuccess(int code, JSONObject data) { results.add("success " + code); }
            public void onFailed(int code, String msg) { results.add("failed " + code + " " + msg); }
        });
        // PFHttpHelper reports the unparsable reply through onFailed as 404 with the network-error
        // tip; the size is 2 because init already holds index 0.
        await(results, 2);
        assertEquals("failed 404 " + tip(host, "pf_tips_network_error"), results.get(1));
    }
}
