/*
 * Drives the privacy dialog through PeldaDexPlatform.openPrivacy in a Robolectric host and checks
 * three things: the result lines the host records, the saved privacy flag, and the server's list
 * of users who agreed. Each test starts from a freshly initialised PeldaDexTestHost. The open
 * helper asserts that a new PrivacyDialog is showing, click presses a view looked up by resource
 * name, and agreed reads the saved flag. The tests show that an answer given while logged in is
 * submitted and kept, after which opening the dialog again shows nothing and answers already
 * agreed.
 */
package com.peldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.dialog.PrivacyDialog;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

import gameserver.PeldaDexTouristApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The privacy dialog from PeldaDexPlatform.openPrivacy, and the privacy state it keeps. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    /**
     * Rebuilt before each test, so result lines and their counts start from that test's own init.
     */
    private PeldaDexTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new PeldaDexTestHost();
        host.init();
    }

    /** Opens the privacy dialog of that type as the game does; it must be a new PrivacyDialog, showing. */
    private Dialog open(int type) {
        // Reading the latest dialog before the call lets the assertion tell a newly shown dialog
        // from one left over by an earlier open.
        Dialog before = ShadowDialog.getLatestDialog();
        PeldaDexPlatform.getInstance().openPrivacy(host.activity, type, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != before && dialog instanceof PrivacyDialog && dialog.isShowing());
        return dialog;
    }

    private static void click(Dialog dialog, String id) {
        // View ids are resolved by name at run time against the dialog's own context.
        dialog.findViewById(ResourcesUtils.getViewId(dialog.getContext(), id)).performClick();
    }

    private boolean agreed() {
        // Reads the persisted privacy flag, which counts as false when it was never written.
        return SharedPreferenceUtil.getInstance(host.activity).getBoolean("peldadex_sdk_privacy_state", false);
    }

    @Test
    public void confirmAndAgreeAnswerAndAnAgreementSubmittedWhileLoggedInIsKept() throws Exception {
        // Type 0 is the single-button dialog, and confirming it answers 1017 even before any
        // login.
        Dialog single = open(0);
        click(single, "btn_privacy_confirm");
        assertFalse(single.isShowing());
        host.waitForResult("Privacy 1017 user confirm privacy");

        PeldaDexPlatform.getInstance().touristLogin(host.activity);
        // Three results so far: init, the confirm answer and the tourist login.
        host.waitForResults(3);
        final String userId = PeldaDexSDK.getInstance().getUToken().getUserID();
        Dialog multiple = open(1);
        click(multiple, "btn_privacy_agree");
        assertFalse(multiple.isShowing());
        // The agreement reaches the server asynchronously, so the test polls until the server
        // holds the user id and the flag is saved.
        host.waitFor("the agreement submitted and kept", new PeldaDexTestHost.Condition() {
            public boolean holds() {
                return PeldaDexTouristApi.privacyAgreed.contains(userId) && agreed();
            }
        });
        int shown = ShadowDialog.getShownDialogs().size();
        // With the flag saved, opening type 1 again shows no dialog and answers "already agree",
        // which the unchanged count of shown dialogs proves.
        PeldaDexPlatform.getInstance().openPrivacy(host.activity, 1, false);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(Arrays.asList("Init 1 init success", "Privacy 1017 user confirm privacy", "Login 4 ok " + userId,
                "Privacy 1018 user agree privacy", "Privacy 1018 user already agree privacy"), host.results());
    }

    @Test
    public void disagreeBackAndAgreeingBeforeLoginLeaveTheDialogToShowAgain() throws Exception {
        Dialog dialog = open(1);
        click(dialog, "btn_privacy_disagree");
        assertFalse(dialog.isShowing());
        host.waitForResult("Privacy 1019 user disagree privacy");

        dialog = open(1);
        // The back key closes the dialog too, but it answers 1019 with a cancel message instead of
        // a disagree message.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        host.waitForResult("Privacy 1019 user cancel privacy");

        // before login: browsing only toasts, an agreement is answered but neither sent nor kept
        dialog = open(0);
        click(dialog, "text_single_deatails");
        assertEquals("please login first", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        click(dialog, "btn_privacy_confirm");
        host.waitForResult("Privacy 1017 user confirm privacy");
        assertFalse(agreed());

        // after login, browsing opens the privacy page with the user's cookie
        PeldaDexPlatform.getInstance().touristLogin(host.activity);
        // Five results: init, disagree, cancel, confirm and this login.
        host.waitForResults(5);
        click(open(1), "text_multiple_details");
        Intent page = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        // The page URL ends in the privacy path and the cookie extra carries the logged-in user
        // id.
        assertTrue(page.getStringExtra("url").endsWith("/game/gamepub/privacy/index.html"));
        assertTrue(page.getSerializableExtra("cookie").toString().contains(
                "userId=" + PeldaDexSDK.getInstance().getUToken().getUserID()));
    }
}
