/*
 * Exercises tourist login, last-time login, the tourist prompt and tourist bind through
 * PeldaDexPlatform against gameserver.PeldaDexTouristApi, reading outcomes from the result lines
 * PeldaDexTestHost records. The login helper waits for a given number of results, checks that the
 * last is a "Login 4 ok" line for the current UToken, and returns its user id. Each call's count
 * must therefore include every earlier line, init's included. touristLoginOpen is static server
 * state: tests switch it off to see refusals, and the After method turns it back on. Two tests
 * write into SDKParams' private configs map by reflection to switch on the prompt or change the
 * server URL.
 */
package com.peldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.dialog.TouristPromptDialog;
import com.peldadex.sdk.distributor.login.listener.CanTouristLoginListener;
import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.verify.UToken;
import com.xiaomi.mgp.sdk.SDKParams;
import com.xiaomi.mgp.sdk.activity.BindActivity;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import gameserver.PeldaDexTouristApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Tourist login and tourist bind from PeldaDexPlatform, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TouristTest {
    private PeldaDexTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new PeldaDexTestHost();
        host.init();
    }

    @After
    public void reopen() {
        PeldaDexTouristApi.touristLoginOpen = true;
    }

    private String login(int results) throws Exception {
        host.waitForResults(results);
        UToken token = PeldaDexSDK.getInstance().getUToken();
        // The result count starts at 1 while the list is indexed from 0, so the entry at results -
        // 1 is the latest.
        assertEquals("Login 4 ok " + token.getUserID(), host.results().get(results - 1));
        return token.getUserID();
    }

    private Boolean canTouristLogin() throws Exception {
        // The answer is collected in a list and polled until exactly one arrives, since the
        // listener may be called later.
        final List<Boolean> answer = new ArrayList<>();
        PeldaDexPlatform.getInstance().canTouristLogin(host.activity, new CanTouristLoginListener() {
            public void onTouristResult(boolean result) {
                answer.add(result);
            }
        });
        host.waitFor("canTouristLogin", new PeldaDexTestHost.Condition() {
            public boolean holds() {
                return answer.size() == 1;
            }
        });
        return answer.get(0);
    }

    @Test
    public void touristLoginLogsTheDevicesVisitorIdInAsATourist() throws Exception {
        assertTrue(canTouristLogin());
        PeldaDexPlatform.getInstance().touristLogin(host.activity);
        // Two results: init and this login.
        String tourist = login(2);
        assertTrue(PeldaDexSDK.getInstance().getUToken().isTouristAccount());
        PeldaDexPlatform.getInstance().touristLogin(host.activity);
        // The same device visitor id logs in the same tourist again.
        assertEquals(tourist, login(3));

        // another visitor id is another tourist
        PeldaDexVisitorID.reInit(host.activity);
        PeldaDexPlatform.getInstance().touristLogin(host.activity);
        assertFalse(tourist.equals(login(4)));

        PeldaDexTouristApi.touristLoginOpen = false;
        assertFalse(canTouristLogin());
        PeldaDexPlatform.getInstance().touristLogin(host.activity);
        // With tourist login closed, the login answers code 4 instead of a user.
        host.waitForResult("Login 5 code 4");
    }

    @Test
    public void lastTimeLoginAsksForANewUserThenFollowsThePreviousLogin() throws Exception {
        PeldaDexTouristApi.touristLoginOpen = false;
        PeldaDexPlatform.getInstance().lastTimeLogin(host.activity);
        // With no earlier login and tourist login closed, the answer is code 18; with it open, the
        // same call answers FirstTouristLogin.
        host.waitForResult("Login 5 code 18");
        PeldaDexTouristApi.touristLoginOpen = true;
        PeldaDexPlatform.getInstance().lastTimeLogin(host.activity);
        host.waitForResult("FirstTouristLogin");

        PeldaDexPlatform.getInstance().touristLogin(host.activity);
        // Four results: init, code 18, FirstTouristLogin and this login.
        String tourist = login(4);
        PeldaDexPlatform.getInstance().lastTimeLogin(host.activity);
        // Once a tourist login exists, lastTimeLogin repeats it.
        assertEquals(tourist, login(5));

        PeldaDexPlatform.getInstance().login(host.activity);
        // This choice leads to the Google sign-in, which googleSignIn then completes with result
        // 0.
        host.choose(1);
        host.googleSignIn(0, "google-fay");
        String google = login(6);
        PeldaDexPlatform.getInstance().lastTimeLogin(host.activity);
        // lastTimeLogin now follows the Google login instead of the tourist one.
        assertEquals(google, login(7));
        assertFalse(PeldaDexSDK.getInstance().getUToken().isTouristAccount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theTouristPromptOfTheVisitorChannelLogsInOnConfirmOnly() throws Exception {
        // configs is private, so the flag that turns on the prompt is written by reflection into
        // the live params object.
        Field configs = SDKParams.class.getDeclaredField("configs");
        configs.setAccessible(true);
        ((Map<String, String>) configs.get(PeldaDexSDK.getInstance().getSDKParams())).put("PeldaDex_TouristPromptDialog", "true");
        // Each pass logs in through the visitor choice, 100, and presses one button; confirm comes
        // last, so only the third pass logs in.
        for (String button : new String[] {"peldadex_cancel", "peldadex_register_img_close", "peldadex_confirm"}) {
            PeldaDexPlatform.getInstance().login(host.activity);
            host.choose(100);
            host.waitFor("the tourist prompt", new PeldaDexTestHost.Condition() {
                public boolean holds() {
                    return ShadowDialog.getLatestDialog() instanceof TouristPromptDialog && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            Dialog prompt = ShadowDialog.getLatestDialog();
            // Resetting toasts first lets the assertion see null when the pressed button shows no
            // toast.
            ShadowToast.reset();
            prompt.findViewById(ResourcesUtils.getViewId(host.activity, button)).performClick();
            assertFalse(prompt.isShowing());
            // close and cancel answer the visitor login false
            assertEquals(button.equals("peldadex_confirm") ? null : ResourcesUtils.getString(host.activity,
                    "migame_login_visitor_failed"), ShadowToast.getTextOfLatestToast());
        }
        String tourist = login(4);
        // Cancel and close each answer "Login 5 null", so the confirmed login is the fourth
        // result.
        assertEquals(Arrays.asList("Init 1 init success", "Login 5 null", "Login 5 null", "Login 4 ok " + tourist), host.results());
        assertTrue(PeldaDexSDK.getInstance().getUToken().isTouristAccount());
        // The chosen channel, 100, is saved under channelId.
        assertEquals(100, SharedPreferencesUtil.getInstance().getInt("channelId", -1));
    }

    @Test
    public void bindTouristLoginBindsTheTouristToAChannelAccountAndUsesUpTheVisitorId() throws Exception {
        PeldaDexPlatform.getInstance().login(host.activity);
        host.choose(100);
        // Without the prompt flag, choice 100 logs in directly as a tourist.
        String tourist = login(2);
        String visitorId = PeldaDexVisitorID.getInstance().getID();

        PeldaDexPlatform.getInstance().bindTouristLogin(host.activity, tourist);
        BindActivity bind = host.bindGoogle(0, "google-gus");
        // 31001 with the tourist's id is the successful bind.
        host.waitForResult("TouristBind 31001 ok " + tourist);
        assertTrue(bind.isFinishing());
        assertEquals("Account bound", ShadowToast.getTextOfLatestToast());
        // A successful bind uses up the visitor id, and a new one replaces it.
        assertFalse(visitorId.equals(PeldaDexVisitorID.getInstance().getID()));

        // the next login is the bound Google account's, as the former tourist
        PeldaDexPlatform.getInstance().login(host.activity);
        // Four results: init, tourist login, bind and this login, which returns the former
        // tourist's id.
        assertEquals(tourist, login(4));
        // isSdkTouristAccount comes from the server's touristAccount field, which is false for the
        // bound account.
        assertFalse(PeldaDexSDK.getInstance().getUToken().isSdkTouristAccount());
    }

    @Test
    public void aRefusedBindAnswers31002AndKeepsTheVisitorId() throws Exception {
        PeldaDexPlatform.getInstance().login(host.activity);
        host.choose(1);
        host.googleSignIn(0, "google-hal");
        // google-hal gets its own game account here, which is why the later bind is refused.
        login(2);
        PeldaDexPlatform.getInstance().switchAccount();
        host.choose(100);
        // switchAccount brings the chooser back; choice 100 makes the tourist, which is the third
        // result.
        String tourist = login(3);
        String visitorId = PeldaDexVisitorID.getInstance().getID();

        // that Google account already has its own game account
        PeldaDexPlatform.getInstance().bindTouristLogin(host.activity, tourist);
        BindActivity bind = host.bindGoogle(0, "google-hal");
        // The refusal answers 31002 with the server's code, the bind screen stays open and the
        // visitor id is kept.
        host.waitForResult("TouristBind 31002 code 7");
        assertFalse(bind.isFinishing());
        assertEquals(visitorId, PeldaDexVisitorID.getInstance().getID());
        PeldaDexPlatform.getInstance().touristLogin(host.activity);
        // Five results: init, Google login, tourist login, refused bind and this login.
        assertEquals(tourist, login(5));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCancelledOrUnreachableBindAnswers31002() throws Exception {
        PeldaDexPlatform.getInstance().login(host.activity);
        host.choose(100);
        String tourist = login(2);
        PeldaDexPlatform.getInstance().bindTouristLogin(host.activity, tourist);
        // Per the test name, a sign-in ending with result 12501 and no account is the cancelled
        // case, and it answers code 50003.
        host.bindGoogle(12501, null);
        host.waitForResult("TouristBind 31002 code 50003");

        Field configs = SDKParams.class.getDeclaredField("configs");
        configs.setAccessible(true);
        ((Map<String, String>) configs.get(PeldaDexSDK.getInstance().getSDKParams())).put("PeldaDex_ServerURL", "http://127.0.0.1:9");
        PeldaDexPlatform.getInstance().bindTouristLogin(host.activity, tourist);
        host.bindGoogle(0, "google-ivy");
        host.waitForResult("TouristBind 31002 code -1");
        // Four results: init, login and the two failed binds; nothing else was answered.
        assertEquals(4, host.results().size());
    }
}
