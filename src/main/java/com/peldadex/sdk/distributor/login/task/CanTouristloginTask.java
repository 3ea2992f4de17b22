/*
 * Runs one GET on an AsyncTask background thread, then hands the boolean to the listener on the
 * main thread. The task shares no state with other tasks, and each instance can be executed only
 * once, as AsyncTask requires.
 */
package com.peldadex.sdk.distributor.login.task;

import android.os.AsyncTask;

import com.peldadex.sdk.constants.UrlConstants;
import com.peldadex.sdk.distributor.login.listener.CanTouristLoginListener;
import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;
import com.peldadex.sdk.utils.JsonParseUtil;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the PeldaDex server whether this device may log in as a tourist; no answer means no.
 */
public class CanTouristloginTask extends AsyncTask<Void, Void, Boolean> {
    private final CanTouristLoginListener listener;

    public CanTouristloginTask(CanTouristLoginListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Map<String, String> params = new HashMap<>();
        PeldaDexHttpUtils.addBaseParam(params);
        params.put("uniqueIdentify", PeldaDexVisitorID.getInstance().getID());
        try {
            // httpGet gives null when a request fails, and the JSONObject constructor then throws,
            // which leads to false. A missing or non-numeric state reads as 0, so only a state of
            // exactly 1 gives true.
            return JsonParseUtil.getInt(new JSONObject(PeldaDexHttpUtils.httpGet(UrlConstants.getCanTouristLoginUrl(), params, true)), "state") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onTouristResult(result);
        }
    }
}
