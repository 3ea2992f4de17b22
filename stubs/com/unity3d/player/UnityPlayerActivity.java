// Stand-in for the Unity engine's UnityPlayerActivity (the engine is a host that is not here):
// a plain Activity, so that the game's Activity runs its own lifecycle code under Robolectric.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
