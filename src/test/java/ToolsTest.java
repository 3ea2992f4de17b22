/*
 * Checks Tools.GetHasTop on a Robolectric CustomUnityActivity. It is false when the window has no
 * display cutout, and true once a cutout along the top edge is put into the view root's insets
 * state.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import akdy.com.loginsdk.CustomUnityActivity;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.ViewRootImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void onlyADisplayCutoutMeansTop() {
        CustomUnityActivity activity = Robolectric.buildActivity(CustomUnityActivity.class).setup().get();
        // The freshly set-up activity has no cutout, so GetHasTop answers false.
        assertFalse(Tools.GetHasTop(activity));
        // the screen gets a notch at its top
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // The cutout has a safe inset of 80 px at the top and one bounding rect, 100 by 80, on the
        // top edge only.
        root.getInsetsController().getState().setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(0, 0, 100, 80), null, null));
        // Nulls the root's mLastWindowInsets field so the insets from before the cutout are not
        // reused for the next check.
        ReflectionHelpers.setField(root, "mLastWindowInsets", null);
        assertTrue(Tools.GetHasTop(activity));
    }
}
