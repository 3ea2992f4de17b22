/*
 * Checks that LoginSDKMainMgr hands activity and application events to the SDK registered with
 * InitSdk, in the order they happen, using RecordingSDKMain to list the calls. Robolectric drives
 * CustomUnityActivity through its lifecycle. Another test shows the forwarding calls go through
 * with no SDK registered. A last one shows that onCreate with a null bundle passes on the bundle
 * the activity was created with. The registered SDK and the activity's savedInstance are static,
 * so tearDown clears both after each test.
 */
package akdy.com.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityActivityTest {

    @After
    public void tearDown() {
        LoginSDKMainMgr.curSdk = null;
        CustomUnityActivity.savedInstance = null;
    }

    @Test
    public void everyLifecycleEventReachesTheRegisteredSdk() {
        RecordingSDKMain sdk = new RecordingSDKMain();
        LoginSDKMainMgr.InitSdk(sdk);
        ActivityController<CustomUnityActivity> controller = Robolectric.buildActivity(CustomUnityActivity.class);
        Bundle state = new Bundle();
        state.putString("k", "v");
        // The same bundle goes to create and restoreInstanceState, so the SDK's onCreate gets the
        // k to v entry checked below.
        controller.create(state).start().restoreInstanceState(state).resume();
        CustomUnityActivity activity = controller.get();
        // Init runs after resume, which is why it follows onResume in the expected list.
        LoginSDKMainMgr.Init(activity);
        // RESULT_OK is -1, so the recorded entry reads onActivityResult 51802 -1.
        activity.onActivityResult(51802, Activity.RESULT_OK, new Intent());
        activity.onRequestPermissionsResult(51808, new String[0], new int[0]);
        controller.newIntent(new Intent("x")).configurationChange(new Configuration());
        // restart yields onRestart then onStart before onResume. saveInstanceState, placed between
        // pause and stop, puts onSaveInstanceState in that spot of the list.
        controller.pause().stop().restart().resume().pause().saveInstanceState(new Bundle()).stop().destroy();

        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.appId);
        assertEquals("v", sdk.createdWith.getString("k"));
        assertEquals(Arrays.asList("onCreate", "onStart", "onRestoreInstanceState", "onResume", "Init",
                "onActivityResult 51802 -1", "onRequestPermissionsResult 51808", "onNewIntent",
                "onConfigurationChanged", "onPause", "onStop", "onRestart", "onStart", "onResume", "onPause",
                "onSaveInstanceState", "onStop", "onDestroy"), sdk.calls);
        assertTrue(activity.GetMemeorySize() >= 0);
    }

    @Test
    public void applicationEventsReachTheRegisteredSdk() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        RecordingSDKMain sdk = new RecordingSDKMain();
        LoginSDKMainMgr.InitSdk(sdk);
        // The application's onCreate reaches the SDK as ApplicationOnCreate, while onTerminate and
        // attachBaseContext go through under their own names.
        app.onCreate();
        app.onTerminate();
        LoginSDKMainMgr.attachBaseContext(app);
        assertEquals(Arrays.asList("ApplicationOnCreate", "onTerminate", "attachBaseContext"), sdk.calls);
    }

    @Test
    public void nothingBreaksWithNoSdkRegistered() {
        // No asserts follow: the test passes if none of these forwarding calls throws while curSdk
        // is null.
        assertNull(LoginSDKMainMgr.GetSdk());
        CustomUnityActivity activity = Robolectric.buildActivity(CustomUnityActivity.class)
                .create().start().resume().pause().stop().destroy().get();
        LoginSDKMainMgr.Init(activity);
        activity.onActivityResult(1, 0, null);
        LoginSDKMainMgr.ApplicationOnCreate(activity.getApplication());
        LoginSDKMainMgr.onTerminate();
    }

    @Test
    public void onCreateWithNoStateHandsOnTheActivitysSavedState() {
        RecordingSDKMain sdk = new RecordingSDKMain();
        Bundle state = new Bundle();
        // The activity is created with this bundle before any SDK is registered, so its own
        // onCreate is not recorded.
        Robolectric.buildActivity(CustomUnityActivity.class).create(state);
        LoginSDKMainMgr.InitSdk(sdk);
        // This passes a plain Activity and a null bundle, yet the SDK gets the very bundle the
        // CustomUnityActivity above was created with, as assertSame shows.
        LoginSDKMainMgr.onCreate(new Activity(), null);
        assertSame(state, sdk.createdWith);
    }
}
