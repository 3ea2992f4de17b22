/*
 * Declares sharing to a platform chosen by ID and a per-platform support check.
 */
package akdy.com.loginsdk;

import android.app.Activity;

public interface IShareSDK {

    void ShowShard(int platformID, Activity unityPlayerActivity, String title, String description);

    void IsSupport(int platformID, Activity unityPlayerActivity);
}
