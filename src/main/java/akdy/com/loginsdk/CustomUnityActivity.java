/*
 * Extends the Unity player activity to prepare native code before Unity starts and to relay
 * lifecycle events to the registered login SDK. When Boostrap.BoostrapEnable is set, onCreate
 * reads the first line of the Config.txt asset, hands it with the external files directory to
 * GameUtil.versionCheck, and passes any returned path to Boostrap; only then does it call
 * super.onCreate. Each other lifecycle override calls super and then forwards to LoginSDKMainMgr.
 * The saved-state bundle is kept in a static field that LoginSDKMainMgr reads as a fallback.
 */
package akdy.com.loginsdk;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CustomUnityActivity extends UnityPlayerActivity {

    String TAG = "CustomUnityActivity";
    protected AssetManager assetManager;
    /**
     * Static so LoginSDKMainMgr.onCreate can fetch it without an activity reference; it holds the
     * bundle from the latest onCreate and is null before that.
     */
    static Bundle savedInstance = null;

    public static Bundle getInstanceState()
    {
        return savedInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        assetManager = getAssets();

        // This block runs before super.onCreate, so the Boostrap setup happens before the Unity
        // player is created; failures are printed and startup continues.
        if (Boostrap.BoostrapEnable)
        {
            try {
                // getExternalFilesDir can return null when external storage is unavailable; the
                // resulting exception lands in the catch below and skips the Boostrap call.
                String il2cppPath = GameUtil.versionCheck(getApplication().getApplicationContext().getExternalFilesDir(null).getPath(), LoadConfig());
                System.out.println("il2cppPath is: " + il2cppPath);
                // A null result means versionCheck found no matching update files, so native setup
                // is skipped.
                if (il2cppPath != null)
                {
                    Boostrap.InitNativeLibBeforeUnityPlay(getApplication().getApplicationContext().getFilesDir().getPath(), il2cppPath);
                }
            }
            catch (Exception e)
            {
                System.out.println("Custom activity Boostrap error: " + Log.getStackTraceString(e));
            }
        }

        super.onCreate(savedInstanceState);

        try {
            // Stored before forwarding so the static getter returns the same bundle passed here.
            savedInstance = savedInstanceState;
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
            LoginSDKMainMgr.onCreate(this, savedInstanceState);
        }
        catch (Exception e)
        {
            System.out.println("Custom activity create error: " + Log.getStackTraceString(e));
        }

    }

    /**
     * Returns only the first line of Config.txt, which versionCheck parses as a JSON object; a
     * missing or unreadable asset gives null after logging.
     */
    public String LoadConfig()
    {
        try
        {
            InputStream inputStream = assetManager.open("Config.txt");
            String content = null;
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                content = reader.readLine();
                reader.close();
            }
            return content;
        }
        catch (IOException e) {
            Log.v("unity", e.getMessage());
        }
        return null;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LoginSDKMainMgr.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        LoginSDKMainMgr.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LoginSDKMainMgr.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LoginSDKMainMgr.onStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        LoginSDKMainMgr.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        LoginSDKMainMgr.onRestart(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LoginSDKMainMgr.onActivityResult(this, requestCode, resultCode, data);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LoginSDKMainMgr.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LoginSDKMainMgr.onNewIntent(intent);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        LoginSDKMainMgr.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        LoginSDKMainMgr.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LoginSDKMainMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns the process's proportional set size from Debug.getPss, in kilobytes.
     */
    public long GetMemeorySize()
    {
        return Debug.getPss();
    }

}
