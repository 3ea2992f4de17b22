import static org.robolectric.Shadows.shadowOf;

import akdy.com.loginsdk.CustomUnityActivity;
import akdy.com.loginsdk.LoginSDKMainMgr;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInBillingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the Unity host's part under Robolectric: starts the game's Activity through create, start
 * and resume, then calls LoginSDKMainMgr as the game's C# scripts do, printing every UnitySendMessage.
 * Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // the device has the store installed: its billing service binds and sells two products
        StandInBillingService store = new StandInBillingService();
        store.addProduct("gem_1", "Gems", "$0.99", 990000L, "USD");
        store.addProduct("gem_2", "Gem box", "$4.99", 4990000L, "USD");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IInAppBillingService.BIND).setPackage(IInAppBillingService.PACKAGE),
                new ComponentName(IInAppBillingService.PACKAGE, "InAppBillingService"), store);

        CustomUnityActivity activity = Robolectric.buildActivity(CustomUnityActivity.class)
                .create().start().resume().get();

        LoginSDKMainMgr.onCreate(activity, null);
        LoginSDKMainMgr.Init(activity);

        System.out.println("UnitySendMessage received " + UnityPlayer.messages.size() + " message(s)");
    }
}
