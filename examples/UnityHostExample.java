import akdy.com.loginsdk.CustomUnityActivity;
import akdy.com.loginsdk.LoginSDKMainMgr;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the Unity host's part under Robolectric: starts the game's Activity through create, start
 * and resume, then calls LoginSDKMainMgr as the game's C# scripts do, printing every UnitySendMessage.
 * Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        CustomUnityActivity activity = Robolectric.buildActivity(CustomUnityActivity.class)
                .create().start().resume().get();

        LoginSDKMainMgr.onCreate(activity, null);
        LoginSDKMainMgr.Init(activity);

        System.out.println("UnitySendMessage received " + UnityPlayer.messages.size() + " message(s)");
    }
}
