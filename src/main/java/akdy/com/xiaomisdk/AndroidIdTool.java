/*
 * Static helpers for platform identifiers: the Google advertising ID, read through
 * AdvertisingIdClient, and the PeldaDex SDK's current channel and sub channel, each returned as
 * text.
 */
package akdy.com.xiaomisdk;

import android.app.Activity;

import com.peldadex.sdk.PeldaDexSDK;

public class AndroidIdTool {
    public static String GetGaID(Activity activity) throws Exception {
        String gaId = "";
        try {
            gaId = AdvertisingIdClient.getGoogleAdId(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty string when the lookup threw.
        return gaId;
    }

    public static String GetCurrChannel() {
        return String.valueOf(PeldaDexSDK.getInstance().getCurrChannel());
    }

    public static String GetSubChannel() {
        return String.valueOf(PeldaDexSDK.getInstance().getSubChannel());
    }
}
