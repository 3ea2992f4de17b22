/*
 * Drives login through each channel, and sharing, through MiGamePlatform inside Robolectric, with
 * GameServer started before every test. setUp clears the SDK's two singleton fields by reflection,
 * inits on a new host activity, and records each onLoginResult and onShareResult call as one
 * string in results. A test starts a flow with login, loginCustom or share, then plays the host's
 * part: it takes the activity the SDK started for result from the host's shadow and forwards a
 * made-up answer to MiGameSdk.onActivityResult. Server round trips finish later, so tests wait
 * with await or a sleep-and-idle loop before asserting.
 */
package com.xiaomi.mgp.sdk.plugins;

import static com.xiaomi.mgp.sdk.platformsdk.PlatformAccountTest.await;
import static com.xiaomi.mgp.sdk.platformsdk.PlatformAccountTest.screen;
import static com.xiaomi.mgp.sdk.platformsdk.PlatformAccountTest.submit;
import static com.xiaomi.mgp.sdk.platformsdk.PlatformAccountTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.Auth;
import com.xiaomi.mgp.sdk.MiGameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.LoginActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.listener.OnVisitorBindCallback;
import com.xiaomi.mgp.sdk.listener.OnVisitorLoginCallback;
import com.xiaomi.mgp.sdk.platformsdk.PlatformAccountActivity;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.MiGamePurchase;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareProxy;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each channel from the chooser through its plugin and the server's user/login to onLoginResult, and
 * MiGamePlatform.share through the Facebook share plugin to onShareResult.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    /**
     * Filled by the listener and read by the asserts; tests compare its toString, such as "[51003,
     * 51002]", so the order in which callbacks arrive matters.
     */
    public final List<String> results = new ArrayList<String>();
    public Activity host;

    /** A fresh process: the SDK's singletons as at start, then MiGamePlatform.init on a new activity. */
    @Before
    public void setUp() throws Exception {
        GameServer.start();
        // Clears the static singleton fields so this test's init does not run on instances left by
        // the previous test; if either field is renamed, getDeclaredField throws
        // NoSuchFieldException and setUp fails.
        for (Field field : new Field[]{MiGameSdk.class.getDeclaredField("instance"),
                MiGameShareProxy.class.getDeclaredField("mInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // setupActivity runs create, start and resume; this activity's shadow later records every
        // activity the SDK starts for result.
        host = Robolectric.setupActivity(Activity.class);
        MiGamePlatform.getInstance().init(host, new MiGameListener() {
            public void onInitResult(int code, String msg) {
            }

            public void onLoginResult(int code, MiGameUser user) {
                // A user gives code, channel id, name and whether both a positive id and a
                // non-empty token came back, e.g. "51001 1 mg123 true"; a null user gives the code
                // alone.
                results.add(code + (user == null ? "" : " " + user.getChannelId() + " " + user.getUserName()
                        + " " + (user.getUserId() > 0 && !user.getToken().isEmpty())));
            }

            public void onLogoutResult(int code, String msg) {
            }

            public void onPayResult(int code, String msg, MiGamePurchase purchase) {
            }

            public void onQueryProductsResult(int code, Map<String, MiGameProduct> map) {
            }

            public void onShareResult(int code, String msg) {
                // E.g. 58001 followed by the success string resource.
                results.add(code + " " + msg);
            }

            public void onVisitorLoginCallback(boolean success, OnVisitorLoginCallback callback) {
            }

            public void onVisitorBindCallback(int code, MiGameUser user, OnVisitorBindCallback callback) {
            }
        });
        // Runs the work init posted to the main looper before any test step begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the chooser as MiGamePlatform.login does and picks the row of the channel. */
    private void choose(int row) {
        MiGamePlatform.getInstance().login();
        // login started the chooser for result on host; the test builds that activity from the
        // recorded intent rather than letting it launch.
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, chooser.intent).setup().get();
        RecyclerView list = activity.findViewById(ResourcesUtils.getViewId(activity, "rv_login"));
        // The row picks the channel: in these tests 1 leads to Google (channel 1), 2 to Facebook
        // (channel 9) and 3 to the platform account (channel 13). If the row is not laid out,
        // findViewHolderForAdapterPosition returns null and this line throws.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The click set the chooser's result; it is forwarded by hand, as a host activity would
        // from its own onActivityResult. The idle then lets the chosen plugin start its sign-in
        // screen.
        MiGameSdk.getInstance().onActivityResult(chooser.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sign-in screen the plugin started for result, answered with data. */
    private Intent answer(int requestCode, int resultCode, Intent data) {
        // Takes the next activity started for result, so calls must follow the order in which the
        // plugin started screens. Asserting the request code (9000 Google, 64206 Facebook, 61009
        // share dialog) catches a flow that started something else.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        MiGameSdk.getInstance().onActivityResult(started.requestCode, resultCode, data);
        // Returned so the test can check what the plugin put in its request, such as the client id
        // or the permissions.
        return started.intent;
    }

    @Test
    public void googleFromTheChooserToTheServerUser() throws InterruptedException {
        choose(1);
        // Status 0 with an id, a token and a name; the server's user must come back under channel
        // 1 with an mg-prefixed name.
        Intent signIn = answer(9000, Activity.RESULT_OK, new Intent().putExtra(Auth.SignInApi.EXTRA_STATUS, 0)
                .putExtra(Auth.SignInApi.EXTRA_ID, "g-1001").putExtra(Auth.SignInApi.EXTRA_ID_TOKEN, "g-token")
                .putExtra(Auth.SignInApi.EXTRA_DISPLAY_NAME, "Gina"));
        // Checks the client id the plugin sent with its sign-in intent.
        assertEquals("1000231-stand-in-client-id", signIn.getStringExtra(Auth.SignInApi.EXTRA_CLIENT_ID));
        await(results, 1);
        assertTrue(results.get(0), results.get(0).matches("51001 1 mg\\d+ true"));
    }

    @Test
    public void googleCancelStatus8AndOtherFailures() throws InterruptedException {
        // loginCustom(1) goes to Google without the chooser; the idle lets it start the sign-in
        // screen.
        MiGamePlatform.getInstance().loginCustom(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Three attempts give three results in order. A cancel with status 12501 gives 51003,
        // status 8 gives 51002 plus the internal-error toast, and status 7 gives 51002.
        answer(9000, Activity.RESULT_CANCELED, new Intent().putExtra(Auth.SignInApi.EXTRA_STATUS, 12501));
        MiGamePlatform.getInstance().loginCustom(1);
        shadowOf(Looper.getMainLooper()).idle();
        answer(9000, Activity.RESULT_OK, new Intent().putExtra(Auth.SignInApi.EXTRA_STATUS, 8));
        assertEquals(ResourcesUtils.getString(host, "migame_text_google_account_internal_error"),
                ShadowToast.getTextOfLatestToast());
        MiGamePlatform.getInstance().loginCustom(1);
        shadowOf(Looper.getMainLooper()).idle();
        answer(9000, Activity.RESULT_OK, new Intent().putExtra(Auth.SignInApi.EXTRA_STATUS, 7));
        // Lets the last failure's callback run before the list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[51003, 51002, 51002]", results.toString());
    }

    @Test
    public void facebookFromTheChooserToTheServerUser() throws InterruptedException {
        choose(2);
        Intent login = answer(64206, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-77").putExtra(LoginManager.EXTRA_TOKEN, "fb-token"));
        // Only public_profile is requested.
        assertEquals("[public_profile]", login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS).toString());
        await(results, 1);
        assertTrue(results.get(0), results.get(0).matches("51001 9 mg\\d+ true"));
    }

    @Test
    public void facebookCancelAndError() throws InterruptedException {
        MiGamePlatform.getInstance().loginCustom(9);
        // A cancel with no data counts as cancelled (51003); a cancel whose data carries an error
        // counts as failed (51002).
        answer(64206, Activity.RESULT_CANCELED, null);
        MiGamePlatform.getInstance().loginCustom(9);
        answer(64206, Activity.RESULT_CANCELED, new Intent().putExtra(LoginManager.EXTRA_ERROR, "net down"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[51003, 51002]", results.toString());
    }

    /** Platform account: register, log in from the chooser, then modify the password from the user center. */
    @Test
    public void platformFromTheChooserThenModifyPasswordInTheUserCenter() throws InterruptedException {
        choose(3);
        // screen, view and submit come from PlatformAccountTest and act on the account activity
        // started from host.
        PlatformAccountActivity account = screen(host);
        view(account, "pf_tv_register").performClick();
        // Registers chooser13 first. The loop polls up to 100 times at 50 ms, about 5 seconds,
        // until the register link is visible again, which marks the screen as back in login mode.
        submit(account, "chooser13", "abc1234", "");
        for (int i = 0; i < 100 && view(account, "pf_tv_register").getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The same name and password now log in, so the result carries channel 13.
        submit(account, "chooser13", "abc1234", "");
        await(results, 1);
        assertTrue(results.get(0), results.get(0).matches("51001 13 mg\\d+ true"));

        MiGamePlatform.getInstance().openUserCenter();
        // openUserCenter starts the center without a request code; it is built from the host's
        // next started intent.
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView items = center.findViewById(ResourcesUtils.getViewId(center, "rv_center"));
        // Row 1 of the center opens the password screen, which is started from center rather than
        // host.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        PlatformAccountActivity modify = screen(center);
        // The third field is the new password.
        submit(modify, "chooser13", "abc1234", "new12345");
        // Waits up to about 5 seconds for the modify screen to finish before reading the toast.
        for (int i = 0; i < 100 && !modify.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ResourcesUtils.getString(host, "pf_tips_modify_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformCancelAndFailure() throws InterruptedException {
        MiGamePlatform.getInstance().loginCustom(13);
        // Closing the screen gives 51003; logging in as a name no test registers gives 51002 once
        // the server answers.
        view(screen(host), "pf_btn_close").performClick();
        MiGamePlatform.getInstance().loginCustom(13);
        submit(screen(host), "ghost1313", "abc1234", "");
        await(results, 2);
        assertEquals("[51003, 51002]", results.toString());
    }

    /**
     * Passes one share to MiGamePlatform.share and returns the params, so the test can read the
     * bitmap they hold afterwards.
     */
    private MiGameShareParams share(int type, String url, String imageName, String imagePath) {
        MiGameShareParams params = new MiGameShareParams();
        params.setType(type);
        params.setSourceUrl(url);
        params.setImageName(imageName);
        params.setImagePath(imagePath);
        MiGamePlatform.getInstance().share(params);
        return params;
    }

    private String text(String name) {
        return ResourcesUtils.getString(host, name);
    }

    /** A photo by drawable name, then one by a file path that is rebased onto this app's storage. */
    @Test
    public void sharePhotosByDrawableNameAndByRebasedPath() throws Exception {
        // Type 10020 with only an image name: a bitmap is loaded from the named drawable, and the
        // dialog started with request 61009 carries one photo.
        MiGameShareParams byName = share(10020, null, "migame_login_facebook.png", null);
        assertTrue(byName.getBitmap() != null);
        Intent dialog = answer(61009, Activity.RESULT_OK, new Intent());
        assertEquals(1, dialog.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS).size());

        // Saves that bitmap under this app's external files directory so there is a real file to
        // share by path.
        File shot = new File(host.getExternalFilesDir(null), "shot.png");
        FileOutputStream out = new FileOutputStream(shot);
        byName.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String own = shot.getAbsolutePath();
        // Builds a path that starts with /sdcard/Android/data/ and keeps the tail from the package
        // name on, e.g. "<package>/files/shot.png". The share still gets a bitmap, so the path is
        // mapped back onto this app's storage.
        String elsewhere = "/sdcard/Android/data/" + own.substring(own.indexOf(host.getPackageName()));
        assertTrue(share(10020, null, null, elsewhere).getBitmap() != null);
        // The second dialog reports an error, so results end with 58001 and the success text, then
        // 58002 and the failed text.
        answer(61009, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_ERROR, "upload failed"));
        await(results, 2);
        assertEquals("[58001 " + text("migame_share_facebook_success") + ", 58002 "
                + text("migame_share_facebook_failed") + "]", results.toString());
    }
}
