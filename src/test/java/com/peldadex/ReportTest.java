/*
 * Checks the report module against the local game server. setUp points ReportManager's host and
 * paths at that server before Init, and empties the static PeldaDexApi.reports, so each test
 * counts only its own sends. The store helper writes encrypted rows straight through the DAO.
 * waitForReports polls until the server has seen exactly the expected number of reports and the
 * table is empty, which marks the end of a flush rather than its start.
 */
package com.peldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;
import com.peldadex.sdk.distributor.report.ReporterUtils;
import com.peldadex.wali.gamecenter.report.ReportDBObserver;
import com.peldadex.wali.gamecenter.report.ReportManager;
import com.peldadex.wali.gamecenter.report.db.DBManager;
import com.peldadex.wali.gamecenter.report.db.ReportData;
import com.peldadex.wali.gamecenter.report.utils.ParamsUtil;
import com.peldadex.wali.gamecenter.report.utils.ReportUtils;

import gameserver.PeldaDexApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The report module's rules: ParamsUtil's parameters and day counter, ReportDBObserver's flush
 * threshold, and a failed send keeping its report.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private PeldaDexTestHost host;
    private Context context;

    @Before
    public void setUp() throws Exception {
        host = new PeldaDexTestHost();
        context = host.activity.getApplicationContext();
        // The visitor id must exist before any parameters are built, since every GET carries it as
        // dProcTag.
        PeldaDexVisitorID.init(context);
        ReportManager.setReportHost("http://127.0.0.1:18930");
        ReportManager.setGetUrl("/report/get");
        ReportManager.setPostUrl("/report/post");
        // Host and both paths are set before Init so the module starts with the test server's
        // address.
        ReportManager.Init(context);
        PeldaDexApi.reports.clear();
    }

    private static int dIndex(String query) {
        // Returns the number between "&dIndex=" and the next "&". For example,
        // "...&dIndex=3&dProcTag=..." gives 3, so the pattern needs a parameter on each side of
        // dIndex.
        return Integer.parseInt(query.replaceAll(".*&dIndex=(\\d+)&.*", "$1"));
    }

    @Test
    public void paramsCarryTheVisitorAndADailyCounter() throws Exception {
        String get = ParamsUtil.addParamsForGet(context, "ev=open", "xmpublish");
        assertTrue(get, get.startsWith("ac=xmpublish&data=ZXY9b3Blbg&dIndex=0&dProcTag="
                + PeldaDexVisitorID.getInstance().getID() + "&fromApp=publishsdk&sign="));
        // The gamecenter action gives a different fromApp than xmpublish, and this second call
        // also raises the daily index to 1.
        assertTrue(ParamsUtil.addParamsForGet(context, "ev=open", "gamecenter").contains("&fromApp=sdk_com.talnora.akdy&"));
        JSONObject post = new JSONObject(ParamsUtil.addParamsForPost(context, "ev=pay"));
        // GET and POST share one counter: the two GETs above took 0 and 1, so this POST gets 2.
        assertEquals(2, post.getInt("dIndex"));
        assertEquals("sdk_com.talnora.akdy", post.getString("fromApp"));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // commit writes the stored day synchronously, so the next call is sure to read it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("sp_dindex_time", yesterday.getTimeInMillis()).commit();
        // a stored day before today starts the count again
        assertEquals(0, dIndex(ParamsUtil.addParamsForGet(context, "ev=open", "xmpublish")));
    }

    @Test
    public void reportingKeepsNoDestroyedActivity() throws Exception {
        PeldaDexSDK.getInstance().setContext(host.activity);
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        ReporterUtils.init(page.get(), "1", null, null, null);
        // Destroying the activity and dropping the controller leaves the weak reference as the
        // test's only path to it.
        WeakReference<Activity> activity = new WeakReference<>(page.destroy().get());
        page = null;
        // Up to 50 rounds of gc with 20 ms pauses, about one second, give the collector time; the
        // assertion fails if anything still holds the activity.
        for (int i = 0; i < 50 && activity.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(activity.get());
    }

    private void store(String method, String data, int times) {
        for (int i = 0; i < times; i++) {
            // Each row stores its data plus its index, so six get rows hold ev=0 to ev=5,
            // encrypted the way the module stores them.
            DBManager.getReportDao().insert(new ReportData(null, method, ReportUtils.encryptUrl(data + i)));
        }
    }

    private void waitForReports(final int count) throws Exception {
        host.waitFor(count + " reports", new PeldaDexTestHost.Condition() {
            public boolean holds() {
                return PeldaDexApi.reports.size() == count && DBManager.getReportDao().count() == 0;
            }
        });
    }

    @Test
    public void aChangeOfItsOwnFlushesOnlyFromSevenReports() throws Exception {
        // Per the test name, onChange(true) is a change the module made itself and flushes only
        // once seven or more rows are stored, while onChange(false) flushes whatever is there.
        ReportDBObserver observer = new ReportDBObserver(context);
        store("get", "ev=", 6);
        observer.onChange(true);
        // A fixed pause is used because nothing should be sent here, so there is no event to wait
        // for.
        Thread.sleep(300);
        assertEquals(6, DBManager.getReportDao().count());
        assertEquals(0, PeldaDexApi.reports.size());

        store("post", "{\"n\":7}", 1);
        observer.onChange(true);
        // The seventh row reaches the threshold and all seven go out; the post row arrives as
        // {"n":7}0.
        waitForReports(7);
        assertTrue(PeldaDexApi.reports.contains("post {\"n\":7}0"));

        store("get", "ev=forced", 1);
        // A single row with false still flushes, bringing the server's count to eight.
        observer.onChange(false);
        waitForReports(8);
    }

    @Test
    public void aReportThatCannotBeSentIsStoredAgain() throws Exception {
        // Changing the host after Init redirects sends, and the test expects sends to this host to
        // fail.
        ReportManager.setReportHost("http://127.0.0.1:9");
        store("get", "ev=", 1);
        store("post", "{\"n\":1}", 1);
        new ReportDBObserver(context).onChange(false);
        host.waitFor("both stored again", new PeldaDexTestHost.Condition() {
            public boolean holds() {
                Set<String> stored = new HashSet<>();
                for (ReportData data : DBManager.getReportDao().loadAll()) {
                    // Decrypting each row shows that the same payloads came back, for example "get
                    // ev=0" from the first store.
                    stored.add(data.getMethod() + " " + ReportUtils.decryptUrl(data.getParam()));
                }
                return stored.equals(new HashSet<>(Arrays.asList("get ev=0", "post {\"n\":1}0")));
            }
        });
        // The server received neither report.
        assertEquals(0, PeldaDexApi.reports.size());
    }
}
