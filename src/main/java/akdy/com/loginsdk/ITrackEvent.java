/*
 * Declares one method that sends a custom tracking event for the game.
 */
package akdy.com.loginsdk;

import android.app.Activity;

public interface ITrackEvent {

    void TrackEvent(Activity unityPlayerActivity, BaseTrackEventInfo baseTrackEventInfo);
}
