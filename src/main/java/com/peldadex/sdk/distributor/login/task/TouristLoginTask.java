/*
 * Sends the visitor id with the base params on a background thread. The raw body then passes
 * unparsed to the main thread, where it becomes a UToken for the listener.
 */
package com.peldadex.sdk.distributor.login.task;

import android.os.AsyncTask;

import com.peldadex.sdk.constants.UrlConstants;
import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the device's visitor id in as a tourist on the PeldaDex server.
 */
public class TouristLoginTask extends AsyncTask<Void, Void, String> {
    private final OnLoginFinishedListener listener;

    public interface OnLoginFinishedListener {
        void onResult(UToken token);
    }

    public TouristLoginTask(OnLoginFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Map<String, String> params = new HashMap<>();
        PeldaDexHttpUtils.addBaseParam(params);
        params.put("uniqueIdentify", PeldaDexVisitorID.getInstance().getID());
        return PeldaDexHttpUtils.httpGet(UrlConstants.getTouristLoginUrl(), params, true);
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            // parseAuthResult returns a token on every path. A null body from a failed request
            // becomes a failed token with code -1, so the listener always gets a non-null token.
            listener.onResult(UToken.parseAuthResult(result));
        }
    }
}
