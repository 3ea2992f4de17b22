/*
 * Runs the Unity-facing SDK end to end on Robolectric. startGame builds a CustomUnityActivity and
 * registers XiaomiSDKMain with LoginSDKMainMgr; each test then makes the calls the game scripts
 * make and reads every answer back from UnityPlayer.messages in arrival order. Helpers play the
 * user's part: they run the main looper, take the screens started for result, build LoginActivity,
 * BindActivity or UserCenterActivity from those intents, click their rows and hand results back.
 * Google sign-ins, the billing purchase screen and the advertising id service are answered by test
 * objects. Each test traces one flow from call to Unity message and often checks that no extra
 * message followed.
 */
package akdy.com.xiaomisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import akdy.com.loginsdk.CustomUnityActivity;
import akdy.com.loginsdk.LoginSDKMainMgr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.StandInBillingService;
import com.google.android.gms.ads.identifier.StandInAdvertisingIdService;
import com.google.android.gms.auth.api.Auth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldadex.PeldaDexTestHost;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.base.IActivityCallback;
import com.peldadex.sdk.dialog.PrivacyDialog;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.unity3d.player.UnityPlayer;
import com.valnoro.googlesdk.MyFirebaseMessagingService;
import com.xiaomi.mgp.sdk.activity.BindActivity;
import com.xiaomi.mgp.sdk.activity.LoginActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.plugins.pay.PayHost;

import gameserver.PeldaDexApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The Unity bridge as the C# scripts call it: through LoginSDKMainMgr and the XiaomiSDKMain it
 * holds, on CustomUnityActivity, reading what UnitySendMessage receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Bound for the advertising id intent in startGame; its advertisingId is what GetGaID should
     * return.
     */
    StandInAdvertisingIdService adIds = new StandInAdvertisingIdService();
    /**
     * Installed fresh before each test; its closePurchase and completePurchase produce the
     * purchase screen's result.
     */
    StandInBillingService store;
    ActivityController<CustomUnityActivity> controller;
    CustomUnityActivity activity;
    XiaomiSDKMain sdk;
    /**
     * Index of the next unread entry in UnityPlayer.messages. next advances it, and tests compare
     * it with the list size to prove no message came after the last one read.
     */
    int read;

    @Before
    public void startGame() throws Exception {
        new PeldaDexTestHost(); // stand-in server up, SDK singletons fresh
        // Cleared so that read, starting at 0, lines up with the first message of this test.
        UnityPlayer.messages.clear();
        store = PayHost.installStore(); // sells gem_1 and gem_2
        // Makes a bindService for the advertising id action in that package connect to adIds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(StandInAdvertisingIdService.ACTION).setPackage(StandInAdvertisingIdService.PACKAGE),
                new ComponentName(StandInAdvertisingIdService.PACKAGE, "AdvertisingIdService"), adIds);
        controller = Robolectric.buildActivity(CustomUnityActivity.class).create().start().resume();
        activity = controller.get();
        // Same order as the game uses: register the SDK, pass onCreate with no bundle, then Init,
        // whose answer is an empty InitCallBack.
        LoginSDKMainMgr.InitSdk(XiaomiSDKMain.GetInstance());
        LoginSDKMainMgr.onCreate(activity, null);
        LoginSDKMainMgr.Init(activity);
        sdk = (XiaomiSDKMain) LoginSDKMainMgr.GetSdk();
        assertEquals("", next("InitCallBack"));
    }

    @After
    public void endGame() {
        LoginSDKMainMgr.curSdk = null;
    }

    /** Runs the main looper until the condition holds (server answers take real time), for up to 10 s. */
    static void until(BooleanSupplier condition) throws Exception {
        // 1000 rounds of idle plus a 10 ms sleep give the 10 s limit; the final check fails with
        // timed out if the condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle() {
        // Runs the tasks queued on the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    int id(String name) {
        // Looks up a resource id by name in the app's own package; getIdentifier returns 0 for an
        // unknown name, and findViewById then finds nothing.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The next unread message Unity got, which must be for this callback; waits for it. */
    String next(String callback) throws Exception {
        until(() -> UnityPlayer.messages.size() > read);
        String m = UnityPlayer.messages.get(read++);
        // Messages look like GameMain.PayCallBack: true, and this one yields true, the text after
        // the first colon and space.
        assertTrue(m, m.startsWith("GameMain." + callback + ": "));
        return m.substring(m.indexOf(": ") + 2);
    }

    Intent startedForResult(Activity on) throws Exception {
        // getNext removes the intent it returns, so a later call waits for the next started
        // screen.
        until(() -> shadowOf(on).peekNextStartedActivityForResult() != null);
        return shadowOf(on).getNextStartedActivityForResult().intent;
    }

    /** The player signs in on the Google screen started from this activity, as a new Google account. */
    void googleSignIn(Activity on) throws Exception {
        // nanoTime makes each sign-in a different account, so a second sign-in gives a new user
        // id.
        String account = "g-" + System.nanoTime();
        // Answers the sign-in screen with status 0, the account as id and display name, and t-
        // plus the account as id token.
        shadowOf(on).receiveResult(startedForResult(on), Activity.RESULT_OK, new Intent()
                .putExtra(Auth.SignInApi.EXTRA_STATUS, 0).putExtra(Auth.SignInApi.EXTRA_ID, account)
                .putExtra(Auth.SignInApi.EXTRA_ID_TOKEN, "t-" + account).putExtra(Auth.SignInApi.EXTRA_DISPLAY_NAME, account));
    }

    /** The player picks a row of the MiGame chooser: 0 visitor, 1 Google (and signs in). */
    JsonObject choose(int row) throws Exception {
        Intent chooser = startedForResult(activity);
        // The chooser runs as its own LoginActivity built from the intent the game activity
        // started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, chooser).setup().get();
        ((RecyclerView) login.findViewById(id("rv_login"))).getChildAt(row).performClick();
        // LoginActivity's result code and data go back to the game activity as the answer to the
        // chooser.
        shadowOf(activity).receiveResult(chooser, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        if (row == 1) {
            // Picking Google starts the sign-in screen from the game activity, and it is answered
            // here before the login message comes.
            googleSignIn(activity);
        }
        return JsonParser.parseString(next("LoginCallBack")).getAsJsonObject();
    }

    JsonObject login(int row) throws Exception {
        sdk.Login(activity);
        return choose(row);
    }

    /** The store's purchase screen the pay opened closes with this result. */
    void answerPurchase(Function<Intent, ActivityResult> store) throws Exception {
        Intent screen = startedForResult(activity);
        // The given function turns the store's purchase intent into its result, so one test can
        // both cancel and complete.
        ActivityResult result = store.apply(screen);
        shadowOf(activity).receiveResult(screen, result.getResultCode(), result.getResultData());
    }

    static XiaomiPayInfo payInfo() {
        // The game order id ends in nanoTime, so two pays in one test use different ids.
        return XiaomiPayInfo.getPayInfo("1", "60", "{\"cp_user_info\":\"u-1\"}", "0.99", "gem_1", "Gems", "60 gems",
                "r-1", "12", "Ann", "s-7", "Seven", "0", "", "go-" + System.nanoTime(), "USD");
    }

    @Test
    public void loginSendsTheUserAndGetUserIdAnswersIt() throws Exception {
        assertEquals("", sdk.GetUserID()); // no one logged in yet
        JsonObject user = login(1);
        // The login message carries the SDK's current user id and token.
        assertEquals(PeldaDexSDK.getInstance().getUToken().getUserID(), user.get("userId").getAsString());
        assertEquals(PeldaDexSDK.getInstance().getUToken().getToken(), user.get("token").getAsString());
        assertFalse(user.get("isTouristAccount").getAsBoolean());
        // GetUserID through the manager answers the same id Unity got.
        assertEquals(user.get("userId").getAsString(), LoginSDKMainMgr.GetSdk().GetUserID());
    }

    @Test
    public void switchAccountReportsTheNextLoginAsASwitchOnce() throws Exception {
        String first = login(1).get("userId").getAsString();
        // SwitchAccount opens the user center; idle lets it start before startedForResult looks.
        sdk.SwitchAccount();
        idle();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class, startedForResult(activity)).setup().get();
        center.findViewById(id("btn_center_switch")).performClick();
        // choose reads the LoginCallBack first, so the SwitchAccountCallBack is the message after
        // it.
        String second = choose(1).get("userId").getAsString();
        assertFalse(first.equals(second));
        assertEquals("", next("SwitchAccountCallBack"));
        // a plain login afterwards (the saved session) is no switch
        sdk.Login(activity);
        assertEquals(second, JsonParser.parseString(next("LoginCallBack")).getAsJsonObject().get("userId").getAsString());
        idle();
        // Equal read and size show no second SwitchAccountCallBack came for the plain login.
        assertEquals(read, UnityPlayer.messages.size());
    }

    @Test
    public void payOpensTheMaskThenAnswersFalseUnpaidOrTrueWhenTheTestPays() throws Exception {
        login(1);
        sdk.Pay(activity, payInfo());
        // Each pay first tells Unity to open its mask, before the purchase screen opens.
        assertEquals("", next("OpenPayMask"));
        answerPurchase(store::closePurchase);
        // A closed purchase answers false; the second pay, completed, answers true.
        assertEquals("false", next("PayCallBack"));
        sdk.Pay(activity, payInfo());
        next("OpenPayMask");
        answerPurchase(store::completePurchase);
        assertEquals("true", next("PayCallBack"));
    }

    @Test
    public void aTouristsPayBindsTheAccountThenPays() throws Exception {
        assertTrue(login(0).get("isTouristAccount").getAsBoolean());
        // lastTimeLogin signs the tourist in again and sends another LoginCallBack.
        PeldaDexPlatform.getInstance().lastTimeLogin(activity); // the tourist comes back
        assertTrue(JsonParser.parseString(next("LoginCallBack")).getAsJsonObject().get("isTouristAccount").getAsBoolean());
        sdk.Pay(activity, payInfo());
        // A tourist's pay starts BindActivity rather than the purchase screen.
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, startedForResult(activity)).setup().get();
        RecyclerView rows = bind.findViewById(id("rv_bind"));
        rows.getChildAt(0).findViewById(id("migame_bind")).performClick();
        // After binding with Google the held pay goes on, first with the mask and then with the
        // store's screen.
        googleSignIn(bind);
        assertEquals("", next("OpenPayMask"));
        answerPurchase(store::closePurchase);
        assertEquals("false", next("PayCallBack"));
        // bound now: the next pay goes straight to the store
        sdk.Pay(activity, payInfo());
        next("OpenPayMask");
        answerPurchase(store::completePurchase);
        assertEquals("true", next("PayCallBack"));
    }

    @Test
    public void aBindTheGameStartsDoesNotMakeAPayLeftAtAnEarlierBindScreen() throws Exception {
        login(0);
        sdk.Pay(activity, payInfo());
        // Leaving the bind screen with back abandons the pay that opened it.
        Robolectric.buildActivity(BindActivity.class, startedForResult(activity)).setup().get().onBackPressed();
        sdk.BindTouristLogin(activity);
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, startedForResult(activity)).setup().get();
        ((RecyclerView) bind.findViewById(id("rv_bind"))).getChildAt(0).findViewById(id("migame_bind")).performClick();
        googleSignIn(bind);
        // Waits until the bind the game started has made the account a bound one.
        until(() -> !sdk.isTouristAccount);
        idle();
        // Equal read and size show that the abandoned pay did not come back as an OpenPayMask.
        assertEquals(read, UnityPlayer.messages.size());
    }

    @Test
    public void payWithOfficePayInfoOpensTheRechargePageForTheRole() throws Exception {
        // Nobody logs in first; the office pay info opens a web page directly, not for result.
        sdk.Pay(activity, XiaomiPayInfo.getOfficePayInfo("asia", "Ann", "Seven", "r-1", "s-7"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getString(app.getResources().getIdentifier("peldadex_recharge_url", "string", app.getPackageName())),
                page.getStringExtra(CommonWebActivity.WEB_FORWARD_TRAGET));
        Map<?, ?> role = (Map<?, ?>) page.getSerializableExtra(CommonWebActivity.WEB_ATTACH_DATA);
        assertEquals("asia r-1 s-7", role.get("areaId") + " " + role.get("roleId") + " " + role.get("serverCode"));
        // The one message is InitCallBack, so this pay sends Unity neither a mask nor a pay
        // answer.
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void customerServiceOpensTheContactPage() {
        // The null second argument still opens the page; idle lets the start happen.
        sdk.CustomerService(activity, null);
        idle();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(CommonWebActivity.WEB_FORWARD_TRAGET)
                .endsWith("/cuservice/index.html"));
    }

    @Test
    public void addServerDistrictRoleSendsTheRoleToTheServer() throws Exception {
        String userId = login(0).get("userId").getAsString();
        // Counted before the call, so the entry the role adds can be read at that index.
        int before = PeldaDexApi.addedRoles.size();
        sdk.AddServerDistrictRole(activity, ServerRoleInfo.getServerRoleInfo("r-1", "Ann", "s-7", "Seven", "12"));
        until(() -> PeldaDexApi.addedRoles.size() > before);
        Map<String, String> role = PeldaDexApi.addedRoles.get(before);
        // The role is stored with the logged-in tourist's user id and each field passed in.
        assertEquals(userId + " r-1 Ann s-7 Seven 12", role.get("userId") + " " + role.get("roleId") + " "
                + role.get("roleName") + " " + role.get("serverCode") + " " + role.get("serverName") + " " + role.get("roleLevel"));
    }

    @Test
    public void logoutAsksAndOnlyAConfirmedLogoutReachesUnityAndEndsTheLogin() throws Exception {
        String user = login(1).get("userId").getAsString();
        sdk.Logout(activity);
        idle();
        // Declining leaves the session as it was: no message and the same user id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(read, UnityPlayer.messages.size());
        assertEquals(user, sdk.GetUserID());
        sdk.Logout(activity);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sends one LogoutCallBack and clears the user id. Afterwards a call needing a
        // login shows the please login first toast.
        assertEquals("", next("LogoutCallBack"));
        assertEquals(read, UnityPlayer.messages.size());
        assertEquals("", sdk.GetUserID());
        PeldaDexPlatform.getInstance().openFeedback(activity);
        assertEquals("please login first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fetchProductsSendsTheStoresPrices() throws Exception {
        // gem_gone is not sold by the store and is left out of the answer.
        sdk.FetchProducts(activity, "{\"productList\":[\"gem_1\",\"gem_gone\"]}");
        JsonObject products = JsonParser.parseString(next("FetchProductsCallBack")).getAsJsonObject();
        assertEquals(Arrays.asList("gem_1"), new ArrayList<>(products.keySet()));
        assertEquals("$0.99", products.getAsJsonObject("gem_1").get("priceFormatted").getAsString());
    }

    @Test
    public void localPushIsScheduledInSecondsAndClearedByClearOrComingBack() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        long now = System.currentTimeMillis();
        sdk.AddLocalPushMessage("Energy", "Full", 60, 0);
        long at = alarms.getScheduledAlarms().get(0).triggerAtTime;
        // 60 seconds become 60000 ms from the moment of the call, so the trigger time lies between
        // now plus 60000 and the check's time plus 60000.
        assertTrue(at >= now + 60000 && at <= System.currentTimeMillis() + 60000);
        sdk.ClearLocalPush();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        sdk.AddLocalPushMessage("Energy", "Full", 60, 0);
        // Coming back to the game through pause and resume also clears scheduled pushes.
        controller.pause().resume();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void remotePushTokensReachUnityThroughTheReceiverInitRegistered() throws Exception {
        // Starting the messaging service makes a token reach Unity through the receiver Init
        // registered; GetRemotePushToken then sends the same token again.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, next("GetPushToken"));
        sdk.GetRemotePushToken();
        assertEquals(token, next("GetPushToken"));
    }

    @Test
    public void openPrivacyShowsTheAgreementListDialog() throws Exception {
        sdk.OpenPrivacy(activity);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        // Agreeing closes the dialog.
        dialog.findViewById(id("btn_privacy_agree")).performClick();
        assertFalse(dialog.isShowing());
    }

    String gaId() throws Exception {
        // C# asks from its own thread; the service connects on the main looper
        FutureTask<String> id = new FutureTask<>(() -> AndroidIdTool.GetGaID(activity));
        new Thread(id).start();
        // Keeps running the main looper until GetGaID returns on the worker thread.
        while (!id.isDone()) {
            idle();
        }
        return id.get();
    }

    @Test
    public void androidIdToolAnswersTheAdvertisingIdAndThePeldaDexChannels() throws Exception {
        assertEquals(adIds.advertisingId, gaId());
        // The PeldaDex channel answers 101 and its sub-channel 0.
        assertEquals("101", AndroidIdTool.GetCurrChannel());
        assertEquals("0", AndroidIdTool.GetSubChannel());
        // With the action unbindable, GetGaID answers an empty string.
        shadowOf(app).declareActionUnbindable(StandInAdvertisingIdService.ACTION);
        assertEquals("", gaId());
    }

    @Test
    public void everyLifecycleEventReachesPeldaDexSdkAndTheApplicationStartsXiaomiApplication() {
        final List<String> calls = new ArrayList<>();
        // The proxy records every IActivityCallback method name. It is set after startGame, so
        // onCreate, onStart and the first onResume are not in the list.
        PeldaDexSDK.getInstance().setActivityCallback((IActivityCallback) Proxy.newProxyInstance(
                IActivityCallback.class.getClassLoader(), new Class<?>[] {IActivityCallback.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(method.getName());
                        return null;
                    }
                }));
        // A started activity answered with RESULT_OK drives onActivityResult.
        activity.startActivityForResult(new Intent("pick"), 7);
        shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(8, new String[0], new int[0]);
        controller.newIntent(new Intent("x")).configurationChange(new Configuration())
                .pause().stop().restart().resume().pause().stop().destroy();
        // The permission callback arrives under the interface's name onRequestPermissionResult;
        // restart again gives onRestart then onStart before onResume.
        assertEquals(Arrays.asList("onActivityResult", "onRequestPermissionResult", "onNewIntent", "onConfigurationChanged",
                "onPause", "onStop", "onRestart", "onStart", "onResume", "onPause", "onStop", "onDestroy"), calls);

        // Calling the application's onCreate logs GameProxyApplication onProxyCreate under the
        // PeldaDexSDK tag.
        app.onCreate();
        assertTrue(ShadowLog.getLogsForTag("PeldaDexSDK").toString().contains("GameProxyApplication onProxyCreate"));
    }
}
