/*
 * Extends BaseSDKMain and overrides each lifecycle and application hook to append one entry naming
 * it to calls, in arrival order. Tests compare that list with an expected one.
 */
package akdy.com.loginsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** An ILoginSDKMain that records which calls reached it. */
class RecordingSDKMain extends BaseSDKMain {
    /**
     * Entries in call order; a hook called twice appears twice, as onStart and onResume do after a
     * restart.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * Bundle given to the latest onCreate, null before any; tests check it is the one the activity
     * got.
     */
    Bundle createdWith;

    @Override public void Init(Activity a) { calls.add("Init"); }
    @Override public void ApplicationOnCreate(Application app) { calls.add("ApplicationOnCreate"); }
    @Override public void attachBaseContext(Context base) { calls.add("attachBaseContext"); }
    @Override public void onTerminate() { calls.add("onTerminate"); }
    @Override public void onCreate(Activity a, Bundle b) { calls.add("onCreate"); createdWith = b; }
    @Override public void onStart(Activity a) { calls.add("onStart"); }
    @Override public void onRestart(Activity a) { calls.add("onRestart"); }
    @Override public void onResume(Activity a) { calls.add("onResume"); }
    @Override public void onPause(Activity a) { calls.add("onPause"); }
    @Override public void onStop(Activity a) { calls.add("onStop"); }
    @Override public void onDestroy(Activity a) { calls.add("onDestroy"); }
    /**
     * Adds the request and result codes, e.g. onActivityResult 51802 -1 for RESULT_OK; the data
     * intent is not recorded.
     */
    @Override public void onActivityResult(Activity a, int rq, int rs, Intent d) { calls.add("onActivityResult " + rq + " " + rs); }
    @Override public void onConfigurationChanged(Configuration c) { calls.add("onConfigurationChanged"); }
    @Override public void onNewIntent(Intent i) { calls.add("onNewIntent"); }
    @Override public void onRestoreInstanceState(Bundle b) { calls.add("onRestoreInstanceState"); }
    @Override public void onSaveInstanceState(Bundle b) { calls.add("onSaveInstanceState"); }
    /**
     * Records the request code only and leaves out permissions and grants.
     */
    @Override public void onRequestPermissionsResult(int i, String[] p, int[] g) { calls.add("onRequestPermissionsResult " + i); }
}
