import static org.junit.Assert.assertFalse;

import akdy.com.loginsdk.CustomUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void noDisplayCutoutMeansNoTop() {
        CustomUnityActivity activity = Robolectric.buildActivity(CustomUnityActivity.class).setup().get();
        assertFalse(Tools.GetHasTop(activity));
    }
}
