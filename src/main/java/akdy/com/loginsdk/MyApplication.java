/*
 * Relays the application's attach, create and terminate callbacks to LoginSDKMainMgr, calling
 * super first each time and catching any exception from the SDK so that it is printed instead of
 * propagating.
 */
package akdy.com.loginsdk;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            System.out.println("------MyApplication onCreate()------");

            LoginSDKMainMgr.ApplicationOnCreate(this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);

        try {
            System.out.println("------MyApplication attachBaseContext()------");

            LoginSDKMainMgr.attachBaseContext(base);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Android calls onTerminate only in emulated processes and never on production devices, so SDK
     * cleanup placed there usually does not run.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        try {
            System.out.println("------MyApplication onTerminate()------");

            LoginSDKMainMgr.onTerminate();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
