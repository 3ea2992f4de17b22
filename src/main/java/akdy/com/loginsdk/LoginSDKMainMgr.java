/*
 * Holds the one active ILoginSDKMain in a static field and relays calls into it from static entry
 * points. InitSdk registers the implementation; Init, the Activity lifecycle methods called by
 * CustomUnityActivity and the Application callbacks called by MyApplication each check for null
 * first, so any call before registration does nothing beyond its log line. SendToUnity carries
 * messages back into the Unity scene.
 */
package akdy.com.loginsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class LoginSDKMainMgr {

    /**
     * Public and mutable; InitSdk or direct assignment replaces it, and the last write wins.
     */
    public static ILoginSDKMain curSdk = null;

    public static void InitSdk(ILoginSDKMain sdk)
    {
        // Logs the previous implementation before replacing it, so a second registration shows up
        // in the output.
        System.out.println("---InitSdk---" + " " + curSdk);
        curSdk = sdk;

    }

    public static void Init(Activity unityPlayerActivity)
    {
        System.out.println("---Init---" + " " + curSdk);
        if (curSdk != null)
        {
            curSdk.Init(unityPlayerActivity);
        }
    }

    public static ILoginSDKMain GetSdk()
    {
        return curSdk;
    }

    /**
     * Calls the method named func on the Unity GameObject named GameMain, with msg as its single
     * string argument.
     */
    public static void SendToUnity(String func, String msg)
    {
        UnityPlayer.UnitySendMessage("GameMain", func, msg);
    }

    public static void onCreate(Activity unityActivity, Bundle savedInstanceState) {
        // A null bundle is replaced by the one CustomUnityActivity cached; when called from
        // CustomUnityActivity.onCreate both are the same bundle, so the fallback only changes the
        // result for other callers.
        if (savedInstanceState == null) {
            savedInstanceState = CustomUnityActivity.getInstanceState();
        }
        System.out.println("---onCreate---" + " " + curSdk);
        if (curSdk != null)
        {
            curSdk.onCreate(unityActivity, savedInstanceState);
        }
    }

    public static void onStart(Activity unityActivity) {
        System.out.println("---onStart---" + " " + curSdk);
        if (curSdk != null)
        {
            curSdk.onStart(unityActivity);
        }
    }

    public static void onRestart(Activity unityActivity) {
        System.out.println("---onRestart---" + " " + curSdk);
        if (curSdk != null)
        {
            curSdk.onRestart(unityActivity);
        }
    }

    public static void onResume(Activity unityActivity) {
        System.out.println("---onResume---" + curSdk);
        if (curSdk != null)
        {
            curSdk.onResume(unityActivity);
        }
    }

    public static void onPause(Activity unityActivity) {
        System.out.println("---onPause---" + " " + curSdk);
        if (curSdk != null)
        {
            curSdk.onPause(unityActivity);
        }
    }

    public static void onStop(Activity unityActivity) {
        System.out.println("---onStop---" + curSdk);
        if (curSdk != null)
        {
            curSdk.onStop(unityActivity);
        }
    }

    public static void onDestroy(Activity unityActivity) {
        System.out.println("---onDestroy---" + " " + curSdk);
        if (curSdk != null)
        {
            curSdk.onDestroy(unityActivity);
        }
    }

    public static void onActivityResult(Activity unityActivity, int requestCode, int resultCode, Intent data) {
        System.out.println("---onActivityResult---" + " " + curSdk);
        if (curSdk != null) {
            curSdk.onActivityResult(unityActivity, requestCode, resultCode, data);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        System.out.println("---onConfigurationChanged---" + " " + curSdk);
        if (curSdk != null) {
            curSdk.onConfigurationChanged(newConfig);
        }
    }

    public static void onNewIntent(Intent intent) {
        System.out.println("---onNewIntent---" + " " + curSdk);
        if (curSdk != null) {
            curSdk.onNewIntent(intent);
        }
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        System.out.println("---onRestoreInstanceState---" + " " + curSdk);
        if (curSdk != null) {
            curSdk.onRestoreInstanceState(savedInstanceState);
        }
    }

    public static void onSaveInstanceState(Bundle outState) {
        System.out.println("---onSaveInstanceState---" + " " + curSdk);
        if (curSdk != null) {
            curSdk.onSaveInstanceState(outState);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        System.out.println("---onRequestPermissionsResult---" + " " + curSdk);
        if (curSdk != null) {
            curSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Unlike the other relays, this one catches and prints exceptions from the SDK's application
     * setup so that startup continues.
     */
    public static void ApplicationOnCreate(Application app) {

        try {
            System.out.println("---ApplicationOnCreate---" + " " + curSdk);
            if (curSdk != null) {
                curSdk.ApplicationOnCreate(app);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Android calls attachBaseContext before Application.onCreate, so this forwards only if
     * InitSdk ran even earlier; otherwise it does nothing.
     */
    public static void attachBaseContext(Context base) {
        if (curSdk != null) {
            curSdk.attachBaseContext(base);
        }
    }

    /**
     * No catch here; MyApplication wraps this call.
     */
    public static void onTerminate() {
        if (curSdk != null) {
            curSdk.onTerminate();
        }
    }

}
