/*
 * Binds the current tourist visitor id to a game user account with an HTTP GET off the main
 * thread, then reports the outcome on the main thread. doInBackground builds the base parameters
 * and adds the user id, the visitor id, the extension and device fields from ReporterUtils.
 * onPostExecute reads the JSON "state". State 1 sends a parsed UToken to onTouristBindResult and
 * retires the visitor id. Any other state sends a UToken carrying that code and keeps the id
 * active. Callers must pass exactly two strings.
 */
package com.peldadex.sdk.distributor.login.task;

import android.os.AsyncTask;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.constants.UrlConstants;
import com.peldadex.sdk.distributor.report.MiStatUtils;
import com.peldadex.sdk.distributor.report.ReporterUtils;
import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.utils.JsonParseUtil;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindTouristTask extends AsyncTask<String, Void, String>{

    @Override
    protected String doInBackground(String... strings) {
        String url = UrlConstants.getTouristBindUrl();
        String gameUserId = strings[0];
        // Fewer than two arguments makes this index throw, and the task fails before any request
        // is sent.
        String extension = strings[1];

        Map<String, String> params = new HashMap<>();
        PeldaDexHttpUtils.addBaseParam(params);

        params.put("userId", gameUserId);
        // getID creates and stores a fresh id if none is active, so this parameter is never taken
        // from a retired id.
        params.put("uniqueIdentify", PeldaDexVisitorID.getInstance().getID());
        params.put("extension", extension);
        params.put("androidId", ReporterUtils.getAndroidId());
        params.put("deviceID", ReporterUtils.getDeviceId());
        params.put("lang", ReporterUtils.getLang());
        params.put("location", ReporterUtils.getLocation());
        params.put("ua", ReporterUtils.getUaWithURLEncode());
        params.put("uuid", ReporterUtils.getUuid());
        params.put("deviceInfo", ReporterUtils.getDeviceInfo());

        return PeldaDexHttpUtils.httpGet(url, params, true);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // A null or non-JSON response throws here and is reported as a failed bind with code
            // -1.
            JSONObject object = new JSONObject(s);
            int state = JsonParseUtil.getInt(object, "state");
            if ( state == 1 ) {
            	MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "u8_tourist_bind_succ");
                final UToken uToken = UToken.parseAuthResult(s);
                // The code is overwritten with 1 whatever parseAuthResult set, so listeners can
                // test for success by code.
                uToken.setCode(state);
                PeldaDexSDK.getInstance().onTouristBindResult(uToken);
                // Storing false retires this id: the next PeldaDexVisitorID.getID call finds the
                // inactive state and generates a new UUID.
                PeldaDexVisitorID.getInstance().updateVisitorState(PeldaDexVisitorID.getInstance().getID(),false);
                Log.d("PeldaDexSDK", "bind tourist success");
            } else {
            	HashMap<String, String> params = new HashMap<String, String>();
            	params.put("errCode", String.valueOf(state));
            	MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "u8_tourist_bind_fail", params);
                final UToken uToken = new UToken(state);
                PeldaDexSDK.getInstance().onTouristBindResult(uToken);
                // Storing true keeps the same id active, so a later bind attempt sends the same
                // uniqueIdentify.
                PeldaDexVisitorID.getInstance().updateVisitorState(PeldaDexVisitorID.getInstance().getID(),true);

            }
        } catch (Exception e) {
            e.printStackTrace();
            PeldaDexSDK.getInstance().onTouristBindResult(new UToken( -1 ));
        }
    }
}
