import static org.robolectric.Shadows.shadowOf;

import akdy.com.loginsdk.CustomUnityActivity;
import akdy.com.loginsdk.LoginSDKMainMgr;
import akdy.com.xiaomisdk.AndroidIdTool;
import akdy.com.xiaomisdk.XiaomiSDKMain;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInBillingService;
import com.google.android.gms.ads.identifier.StandInAdvertisingIdService;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.mgp.sdk.activity.LoginActivity;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Does the Unity host's part under Robolectric: starts the stand-in server and the game's Activity
 * through create, start and resume, then calls LoginSDKMainMgr as the game's C# scripts do;
 * UnitySendMessage prints every message. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // The server goes up before the activity, so that the answers waitFor waits on can arrive.
        GameServer.start();
        // the device has the store (its billing service sells two products) and Google Play services
        Application app = RuntimeEnvironment.getApplication();
        StandInBillingService store = new StandInBillingService();
        // Amounts are in micro-units of the currency: $0.99 is 0.99 × 1,000,000 = 990000, and
        // $4.99 is 4990000.
        store.addProduct("gem_1", "Gems", "$0.99", 990000L, "USD");
        store.addProduct("gem_2", "Gem box", "$4.99", 4990000L, "USD");
        // A bindService whose intent has this action and package reaches the store object given
        // here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IInAppBillingService.BIND).setPackage(IInAppBillingService.PACKAGE),
                new ComponentName(IInAppBillingService.PACKAGE, "InAppBillingService"), store);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(StandInAdvertisingIdService.ACTION).setPackage(StandInAdvertisingIdService.PACKAGE),
                new ComponentName(StandInAdvertisingIdService.PACKAGE, "AdvertisingIdService"),
                new StandInAdvertisingIdService());

        final CustomUnityActivity activity = Robolectric.buildActivity(CustomUnityActivity.class)
                .create().start().resume().get();

        LoginSDKMainMgr.InitSdk(XiaomiSDKMain.GetInstance());
        LoginSDKMainMgr.onCreate(activity, null);
        LoginSDKMainMgr.Init(activity);
        waitFor("InitCallBack");
        // C# asks for the ids from its own thread
        FutureTask<String> gaId = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return AndroidIdTool.GetGaID(activity);
            }
        });
        // GetGaID blocks until the service connects, and Robolectric delivers that connection on
        // the main looper. The main looper is therefore idled while the thread waits; otherwise
        // the call would sit out its full timeout.
        new Thread(gaId).start();
        while (!gaId.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("AndroidIdTool: GAID " + gaId.get() + ", channel " + AndroidIdTool.GetCurrChannel()
                + ", sub channel " + AndroidIdTool.GetSubChannel());

        LoginSDKMainMgr.GetSdk().Login(activity);
        // the player picks the visitor row in the MiGame chooser (the chooser is started for a result)
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, chooser.intent).setup().get();
        RecyclerView rows = login.findViewById(login.getResources().getIdentifier("rv_login", "id", login.getPackageName()));
        // Row 0 is taken to be the visitor row.
        rows.getChildAt(0).performClick();
        shadowOf(activity).receiveResult(chooser.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitFor("LoginCallBack");
        System.out.println("UnitySendMessage received " + UnityPlayer.messages.size() + " message(s)");
    }

    /** Runs the main looper until Unity has been sent this callback (server answers take real time). */
    private static void waitFor(String callback) throws InterruptedException {
        // Stops at the first message containing ".<callback>:". After 1000 rounds of about 10 ms
        // it returns without error, so a callback that never comes does not fail here.
        for (int i = 0; i < 1000 && !UnityPlayer.messages.toString().contains("." + callback + ":"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
