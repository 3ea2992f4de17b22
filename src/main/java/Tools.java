/*
 * Reports whether the activity's window has a display cutout, by reading the cutout from the decor
 * view's root window insets and logging the result before returning it.
 */
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;

import java.util.List;

public class Tools {

    /**
     * Returns true only on API 28 or later when the cutout has at least one bounding rect; older
     * versions, no cutout or an empty list give false. Any exception during the query, such as
     * when the view is not attached and has no root insets, is printed and yields false without
     * the log line.
     */
    public static boolean GetHasTop(Activity act)
    {
        boolean hasTop = false;
        final View decorView = act.getWindow().getDecorView();
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DisplayCutout displayCutout = null;
                // DisplayCutout only exists from API 28 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                    if (displayCutout != null) {
                        displayCutout.getSafeInsetTop();
                        List<Rect> rects = displayCutout.getBoundingRects();
                        if (rects != null && rects.size() != 0){
                            hasTop = true;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }

        Log.d("ContentValues", "getHasTop: " + hasTop);
        return  hasTop;
    }
}
