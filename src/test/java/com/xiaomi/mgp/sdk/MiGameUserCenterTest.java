/*
 * Covers the user center and bind screens, and an appid too large for an int. Tests log in through
 * a channel, open UserCenterActivity through openUserCenter, build each started activity from its
 * intent with Robolectric and click rows found by resource name. Binding is driven by calling
 * BindPresenter.onLoginUserFinished directly, as a channel plugin would, and then waiting for the
 * bind screen to finish. The appid test changes both the SDK's params and the server's appid field
 * by reflection, and restores the server value in a finally block.
 */
package com.xiaomi.mgp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.activity.BindActivity;
import com.xiaomi.mgp.sdk.activity.LoginActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.presenter.BindPresenter;
import com.xiaomi.mgp.sdk.utils.PropertiesUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import gameserver.PlatformAccountApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MiGameUserCenterTest extends MiGameTestBase {

    @Test
    public void userCenterListsItsItemsAndSwitchAccountReopensTheChooser() throws Exception {
        next();
        String uid = "p-" + System.nanoTime();
        PlatformAccountApi.sessions.put(uid, channelData(uid).getString("session")); // the account service's login
        // Channel 13 is the platform account channel, whose session the server matches against
        // what PlatformAccountApi.sessions holds for the uid.
        channelLogin(13, uid);
        next();
        UserCenterActivity center = openCenter();
        assertEquals("Platform account (ID " + user.getUserId() + ")", text(center.getWindow().getDecorView(), "tv_center_user"));
        RecyclerView items = (RecyclerView) find(center, "rv_center");
        assertEquals(Arrays.asList("Bind another channel", "Change password"), rows(items, "tv_center_name"));

        // Switching account finishes the center and starts the chooser from the host with the same
        // 51802 request code as a fresh login.
        find(center, "btn_center_switch").performClick();
        assertTrue(center.isFinishing());
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(51802, chooser.requestCode);
    }

    @Test
    public void bindListsBoundAndUnboundChannelsAndBindingOnePostsIt() throws Exception {
        next();
        channelLogin(1, "g-" + System.nanoTime());
        next();
        long userId = user.getUserId();
        String facebookUid = "f-" + System.nanoTime();

        BindActivity bind = openBind();
        // Logged in on channel 1, the bind list shows the two other channels, each with a Bind
        // button and no nickname.
        assertEquals(Arrays.asList("Facebook Bind", "Platform account Bind"), bindRows(bind));
        // the Facebook plugin hands its channel data to the bind screen's presenter
        new BindPresenter(bind).onLoginUserFinished(9, 510011, channelData(facebookUid), "success");
        // The presenter posts the bind and finishes the screen once answered; the saved login
        // still belongs to channel 1 and the same user.
        awaitFinishing(bind);
        assertEquals("Account bound", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SharedPreferencesUtil.getInstance().getInt("channelId", -1));
        assertEquals(userId, SharedPreferencesUtil.getInstance().getLong("userId", 0));

        // Reopened, the channel 9 row reads Bound and shows the bound uid as its nickname.
        assertEquals(Arrays.asList("Facebook Bound " + facebookUid, "Platform account Bind"), bindRows(openBind()));

        // another account cannot take the bound Facebook account
        channelLogin(1, "g-" + System.nanoTime());
        next();
        BindActivity other = openBind();
        new BindPresenter(other).onLoginUserFinished(9, 510011, channelData(facebookUid), "success");
        awaitFinishing(other);
        assertEquals("This channel account is already bound", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAppidBeyondIntReachesTheGameWhole() throws Exception {
        next();
        Map<String, String> configs = PropertiesUtils.obtainAssetsConfigs(host, "mi_osdk_configs.properties");
        configs.put("appid", "5000000001");
        // 5000000001 exceeds Integer.MAX_VALUE (2147483647), so any int conversion along the way
        // would change the appid the game receives.
        MiGameSdk.getInstance().setParams(new SDKParams(configs));
        Field serverAppid = Class.forName("gameserver.MiGameApi").getDeclaredField("appid");
        serverAppid.setAccessible(true);
        long configured = serverAppid.getLong(null);
        // The server must expect the same appid or it refuses the requests; finally puts the
        // configured value back so later tests are unaffected.
        serverAppid.setLong(null, 5000000001L);
        try {
            MiGamePlatform.getInstance().loginVisitor();
            next();
            visitorCallback.onVisitorLoginResult(true, "visitor-key");
            // With a null activity, BindPresenter binds channel 1 to the visitor just logged in,
            // and the game hears visitorBind 50001.
            new BindPresenter(null).onLoginUserFinished(1, 510011, channelData("g-" + System.nanoTime()), "success");
            assertEquals("visitorBind 50001", next());
            // The appid is checked on each of the three paths that hand the game a user: visitor
            // bind, channel login and saved-session login.
            assertEquals(5000000001L, user.getAppId());
            channelLogin(9, "f-" + System.nanoTime());
            assertEquals("login 51001", next());
            assertEquals(5000000001L, user.getAppId());
            MiGamePlatform.getInstance().login(); // the saved session
            assertEquals("login 51001", next());
            assertEquals(5000000001L, user.getAppId());
        } finally {
            serverAppid.setLong(null, configured);
        }
    }

    private UserCenterActivity openCenter() {
        MiGamePlatform.getInstance().openUserCenter();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    private BindActivity openBind() throws Exception {
        final UserCenterActivity center = openCenter();
        ((RecyclerView) find(center, "rv_center")).getChildAt(0).performClick();
        // await pumps the looper until the center has started the bind screen, whose request code
        // must be 51804.
        ShadowActivity.IntentForResult started = await(() -> shadowOf(center).getNextStartedActivityForResult());
        assertEquals(51804, started.requestCode);
        return Robolectric.buildActivity(BindActivity.class, started.intent).setup().get();
    }

    private void awaitFinishing(final Activity activity) throws Exception {
        // Maps finishing to true and not yet finishing to null, the form await waits on.
        await(() -> activity.isFinishing() ? true : null);
    }

    private List<String> bindRows(BindActivity bind) {
        return rows((RecyclerView) find(bind, "rv_bind"), "migame_tv_name");
    }

    /** Each row's text; a bind row as "name button-text[ nickname]". */
    private static List<String> rows(RecyclerView list, String textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String text = text(row, textId);
            if (textId.equals("migame_tv_name")) {
                // The nickname is appended only when its view is visible, so an unbound row reads
                // just the name and the button text.
                text += " " + text(row, "migame_bind") + (find(row, "migame_tv_nickname").getVisibility() == View.VISIBLE
                        ? " " + text(row, "migame_tv_nickname") : "");
            }
            rows.add(text);
        }
        return rows;
    }
}
