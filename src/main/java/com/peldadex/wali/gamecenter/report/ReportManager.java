package com.peldadex.wali.gamecenter.report;

import android.content.Context;
import android.util.Log;

import com.peldadex.wali.gamecenter.report.db.DBManager;
import com.peldadex.wali.gamecenter.report.db.ReportData;
import com.peldadex.wali.gamecenter.report.utils.AutoThreadFactory;
import com.peldadex.wali.gamecenter.report.utils.ParamsUtil;
import com.peldadex.wali.gamecenter.report.utils.ReportUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends reports to the report server (the report host followed by the GET or POST path) and keeps
 * the ones that could not be sent in the report database; ReportDBObserver sends those again when
 * forced and on a timer.
 */
public class ReportManager {
    public enum REPORT_METHOD { GET, POST }

    /**
     * Held around every report database write so that stores from several threads do not
     * interleave; store takes it for each insert.
     */
    public static final Object mDBSyncObj = new Object();
    private static final long CHECK_INTERVAL = 60 * 1000L;
    private static String sGetUrl;
    private static String sPostUrl;
    private static String sReportHost;
    private static ReportManager sInstance;

    /** While set nothing is sent; reports are only stored. */
    public boolean isCTAluseable = false;
    public boolean isDebugging = false;

    private final Context mContext;
    private final ReportDBObserver mObserver;
    /**
     * A daemon timer, so a pending check never keeps the process alive; one thread serves every
     * scheduled check.
     */
    private final Timer mTimer = new Timer("report_check", true);
    private TimerTask mCheck;

    private ReportManager(Context context) {
        mContext = context;
        mObserver = new ReportDBObserver(context);
    }

    public static void setGetUrl(String url) {
        sGetUrl = url;
    }

    public static void setPostUrl(String url) {
        sPostUrl = url;
    }

    public static void setReportHost(String host) {
        sReportHost = host;
    }

    /**
     * Only the first call opens the database and makes the instance; later calls, even with
     * another context, change nothing. getInstance returns null until then.
     */
    public static synchronized void Init(Context context) {
        if (sInstance == null) {
            DBManager.init(context);
            sInstance = new ReportManager(context.getApplicationContext());
        }
    }

    public static ReportManager getInstance() {
        return sInstance;
    }

    /**
     * Sends every stored report now, on the report thread.
     */
    public void forceSendReport() {
        AutoThreadFactory.AppendTask("_rr_", new Runnable() {
            @Override
            public void run() {
                mObserver.onChange(false);
            }
        }, Thread.MAX_PRIORITY);
    }

    /**
     * Starts the timer for the next forced send unless one is pending.
     */
    public synchronized void checkTime() {
        // At most one check is pending. The task clears mCheck under the same lock before sending,
        // so a checkTime during that send schedules the next one.
        if (mCheck == null) {
            mCheck = new TimerTask() {
                @Override
                public void run() {
                    synchronized (ReportManager.this) {
                        mCheck = null;
                    }
                    forceSendReport();
                }
            };
            // Fires once, CHECK_INTERVAL (60 000 ms, one minute) after scheduling; it does not
            // repeat by itself.
            mTimer.schedule(mCheck, CHECK_INTERVAL);
        }
    }

    public synchronized void stopCheck() {
        if (mCheck != null) {
            mCheck.cancel();
            mCheck = null;
        }
    }

    /**
     * Moves the pending check a full interval later.
     */
    public synchronized void resetCheckTime() {
        stopCheck();
        checkTime();
    }

    /**
     * Sends one GET report (its data signed by ParamsUtil); false when it was not answered.
     */
    boolean sendGet(String data) {
        try {
            // While isCTAluseable is set, nothing is sent and false is returned, so the caller
            // stores the report.
            return !isCTAluseable
                    && send(sReportHost + sGetUrl + "?" + ParamsUtil.addParamsForGet(mContext, data, "xmpublish"), null);
        } catch (RuntimeException e) {
            Log.e("ReportManager", "get report failed", e);
            return false;
        }
    }

    /**
     * Sends the POST reports in one request, a JSON array of their signed forms; when that fails
     * they are stored again.
     */
    public void postReport(ArrayList<String> dataList) {
        boolean sent = false;
        if (!isCTAluseable) {
            try {
                JSONArray body = new JSONArray();
                for (String data : dataList) {
                    body.put(new JSONObject(ParamsUtil.addParamsForPost(mContext, data)));
                }
                sent = send(sReportHost + sPostUrl, body.toString());
            } catch (Exception e) {
                Log.e("ReportManager", "post report failed", e);
            }
        }
        // On failure every item of the list is stored again, one row each.
        if (!sent) {
            for (String data : dataList) {
                store(REPORT_METHOD.POST, data);
            }
        }
    }

    void store(REPORT_METHOD method, String data) {
        synchronized (mDBSyncObj) {
            // The data is kept Base64 encoded by ReportUtils.encryptUrl. A null id lets the
            // database assign the row id.
            DBManager.getReportDao().insert(new ReportData(null,
                    method == REPORT_METHOD.POST ? "post" : "get", ReportUtils.encryptUrl(data)));
        }
    }

    private boolean send(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 10 000 ms.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Only status 200 counts as sent; any other status, including other 2xx codes, leads
            // the caller to store the report.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log.e("ReportManager", "report to " + url + " failed: " + e);
            return false;
        } finally {
            // Runs on success and on failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
