/*
 * Application-level callbacks for the PeldaDex SDK that only write a debug log line tagged
 * PeldaDexSDK and change no state. Only onProxyCreate is called here, from
 * XiaomiSDKMain.ApplicationOnCreate, before the base class setup.
 */
package akdy.com.xiaomisdk;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.peldadex.sdk.IApplicationListener;

public class XiaomiApplication implements IApplicationListener {

    @Override
    public void onProxyCreate() {
        Log.d("PeldaDexSDK", "GameProxyApplication onProxyCreate");
    }

    @Override
    public void onProxyAttachBaseContext(Context context) {
        Log.d("PeldaDexSDK", "GameProxyApplication onProxyAttachBaseContext");
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        Log.d("PeldaDexSDK", "GameProxyApplication onProxyConfigurationChanged");
    }

    @Override
    public void onProxyTerminate() {
        Log.d("PeldaDexSDK", "GameProxyApplication onProxyTerminate");
    }
}
