/*
 * Robolectric tests of the platform calls a game makes: init and its failure, reports stored
 * before init, login through the chooser and Google sign-in, and logins refused by the server, the
 * channel or the network. Each test builds a fresh host. Assertions compare the strings the host
 * listener records ("Kind code detail") and the statistics events in MiStatInterface.events, which
 * the host clears. Logins and report sends finish in the background and deliver on the main
 * looper, so tests poll with waitFor rather than asserting right after a call.
 */
package com.peldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.verify.UToken;
import com.peldadex.wali.gamecenter.report.db.DBManager;
import com.peldadex.wali.gamecenter.report.db.ReportData;
import com.peldadex.wali.gamecenter.report.utils.ReportUtils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import gameserver.PeldaDexApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The PeldaDex core, run from PeldaDexPlatform as the game calls it: init, login and
 * its failure paths, reporting.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldaDexPlatformTest {
    private PeldaDexTestHost host;

    @Before
    public void setUp() throws Exception {
        // No init here, because some tests must break init or store reports before it runs.
        host = new PeldaDexTestHost();
    }

    @Test
    public void initReportsSuccessAndRecordsTheInitEvent() throws Exception {
        host.init();
        assertEquals(Arrays.asList("Init 1 init success"), host.results());
        // Only the end of the first statistics event is compared: the init event with its app and
        // channel ids.
        assertTrue(MiStatInterface.events.get(0).endsWith("count mgp_sdk_business mgp_sdk_init "
                + "{u8AppId=20210701, u8ChannelId=101, u8SubChannelId=0}"));
    }

    @Test
    public void initFailureReportsCodeTwoWithTheMessage() {
        // Makes getAssets throw, so the config properties file cannot be read.
        host.activity.assetsBroken = true;
        PeldaDexPlatform.getInstance().init(host.activity, host.listener);
        // Asserted straight after the call with no waiting, so the failure reaches the listener
        // before init returns.
        assertEquals(1, host.results().size());
        // The actual result doubles as the assertion message, showing the full text on failure.
        assertTrue(host.results().get(0), host.results().get(0).startsWith(
                "Init 2 PeldaDex config peldadex_config.properties could not be read"));
    }

    @Test
    public void reportsStoredBeforeInitAreSentDuringInit() throws Exception {
        // The database is opened and filled before init, so the stored rows, encrypted by
        // encryptUrl and tagged "get" or "post", are already waiting when init starts sending.
        DBManager.init(host.activity);
        DBManager.getReportDao().insert(new ReportData(null, "get", ReportUtils.encryptUrl("step=1&ev=open")));
        DBManager.getReportDao().insert(new ReportData(null, "post", ReportUtils.encryptUrl("{\"ev\":\"pay\"}")));
        host.init();
        // Holds only once both reports reached the server, as it recorded them, and the table is
        // empty again, meaning sent rows are deleted.
        host.waitFor("the stored reports", new PeldaDexTestHost.Condition() {
            public boolean holds() {
                return PeldaDexApi.reports.contains("get xmpublish step=1&ev=open")
                        && PeldaDexApi.reports.contains("post {\"ev\":\"pay\"}") && DBManager.getReportDao().count() == 0;
            }
        });
    }

    @Test
    public void loginThroughTheChooserIsAuthenticatedByThePeldaDexServer() throws Exception {
        host.init();
        PeldaDexPlatform.getInstance().login(host.activity);
        host.choose(1);
        host.googleSignIn(0, "google-ann");
        // Two results: Init at index 0, Login at index 1.
        host.waitForResults(2);
        UToken token = PeldaDexSDK.getInstance().getUToken();
        assertEquals("Login 4 ok " + token.getUserID(), host.results().get(1));
        assertTrue(token.getToken().length() > 0);
        assertFalse(token.isTouristAccount());
        assertTrue(MiStatInterface.events.toString().contains("u8_login_succ"));

        // the next login reuses the saved session, for the same PeldaDex user
        PeldaDexPlatform.getInstance().login(host.activity);
        host.waitForResults(3);
        assertEquals("Login 4 ok " + token.getUserID(), host.results().get(2));
    }

    @Test
    public void aLoginThePeldaDexServerRefusesReportsCodeFive() throws Exception {
        host.init();
        // Feeds a login result straight to the SDK, skipping the channel; the server refuses it,
        // giving callback code 5 with a token of code 3 and no saved UToken.
        PeldaDexSDK.getInstance().onLoginResult("{\"sid\":\"100001\",\"token\":\"forged\"}");
        host.waitForResult("Login 5 code 3");
        assertNull(PeldaDexSDK.getInstance().getUToken());
        assertTrue(MiStatInterface.events.toString().contains("u8_login_fail {errCode=3"));
    }

    @Test
    public void aChannelFailureOrCancelReachesTheGameWithoutAToken() throws Exception {
        host.init();
        PeldaDexPlatform.getInstance().login(host.activity);
        host.choose(1);
        // Status 8 is reported as Login 5 and status 12501 as Login 43, both with a null token.
        host.googleSignIn(8, null);
        host.waitForResult("Login 5 null");
        PeldaDexPlatform.getInstance().login(host.activity);
        host.choose(1);
        host.googleSignIn(12501, null);
        host.waitForResult("Login 43 null");
        assertNull(PeldaDexSDK.getInstance().getUToken());
        assertTrue(MiStatInterface.events.toString().contains("channel_login_fail {errCode=login failed.code:51002"));
    }

    @Test
    public void loginWithoutNetworkReportsCodeFiveAndNoToken() throws Exception {
        host.init();
        ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes login fail at once with code 5.
        shadowOf(cm).setActiveNetworkInfo(null);
        PeldaDexPlatform.getInstance().login(host.activity);
        host.waitForResult("Login 5 null");
        // No chooser or sign-in screen was started.
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }
}
