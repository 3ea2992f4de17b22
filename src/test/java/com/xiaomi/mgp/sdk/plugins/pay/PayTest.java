/*
 * Runs MiGamePlatform's queryProducts and pay end to end with PayTestBase's host, store and
 * listener helpers, checking result codes, toasts, result dialogs and saved pay records. Tests
 * call init, with false running without a billing store, and login before paying. The store's
 * purchase screen is found on the host's shadow under request 9001, and its result is forwarded to
 * MiGameSdk.onActivityResult as a host would. Order creation and validation report later through
 * the main looper, so helpers wait with PayHost.waitFor before reading screens, dialogs or the
 * database.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.StandInBillingService;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKParams;
import com.xiaomi.mgp.sdk.activity.PayActivity;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.fragment.PayResultFragment;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.utils.PropertiesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Products and pay from MiGamePlatform: refusals, the channel picker, saved pay records. */
public class PayTest extends PayTestBase {

    @Test
    public void productsAndPayWithoutTheStore() throws Exception {
        init(false);
        // Without a store, init shows this toast, and both queryProducts (520012) and pay (52002)
        // fail.
        assertEquals("Google Play billing is not available on this device", ShadowToast.getTextOfLatestToast());
        MiGamePlatform.getInstance().queryProducts(Arrays.asList("gem_1"));
        next("products 520012");
        login();
        MiGamePlatform.getInstance().pay(order("gem_1"));
        next("pay 52002");
    }

    @Test
    public void aLeftoverPurchaseTheStoreCannotConsumeFailsThePay() throws Exception {
        // Every consume returns 6, so a purchase left owned from before cannot be cleared and the
        // new pay fails.
        store = PayHost.installStore(new StandInBillingService() {
            @Override
            public int consumePurchase(String packageName, String purchaseToken) {
                return 6; // BILLING_RESPONSE_RESULT_ERROR
            }
        });
        init(true);
        login();
        // Leaves gem_1 bought and unconsumed before the SDK pays.
        store.completePurchase((Intent) store.getBuyIntent(host.getPackageName(), "gem_1", "{}").getParcelable("BUY_INTENT"));
        MiGamePlatform.getInstance().pay(order("gem_1"));
        next("pay 52002");
    }

    @Test
    public void aNewPayReplacesAnOrderLeftUnanswered() throws Exception {
        init(true);
        login();
        MiGamePlatform.getInstance().pay(order("gem_1"));
        // The first screen is dropped; the second pay still completes and reports gem_2, not
        // gem_1.
        purchaseScreen(); // its result never reaches the SDK
        MiGamePlatform.getInstance().pay(order("gem_2"));
        answer(store.completePurchase(purchaseScreen().intent));
        next("pay 52001 gem_2");
    }

    @Test
    public void theLoadingDialogClosesOnAFailedOrderAndIsBuiltForTheNextActivity() throws Exception {
        init(true);
        login();
        // With nothing serving at this address, creating the order fails.
        UrlPath.getInstance().setBaseUrl("http://127.0.0.1:1/"); // the order cannot be created
        PayProxy.getInstance().defaultPay(4, order("gem_1"));
        // The loading dialog shows during the order request and must be dismissed once the failure
        // is reported.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        next("pay 52002");
        assertFalse(loading.isShowing());

        MiGameSdk.getInstance().onDestroy(); // the host activity goes; the SDK runs on a new one
        // After onDestroy and a new context, defaultPay must show a different dialog instance from
        // the first one.
        MiGameSdk.getInstance().setContext(Robolectric.buildActivity(Activity.class).setup().get());
        PayProxy.getInstance().defaultPay(4, order("gem_1"));
        assertNotSame(loading, ShadowDialog.getLatestDialog());
        next("pay 52002");
    }

    @Test
    public void payEndsUnpaidOrPaid() throws Exception {
        init(true);
        login();

        // the store's screen closed unpaid: cancel
        MiGamePlatform.getInstance().pay(order("gem_1"));
        // Closing unpaid gives 52003 and the cancelled dialog; resultTitle also dismisses it
        // before the next pay.
        answer(store.closePurchase(purchaseScreen().intent));
        next("pay 52003");
        assertEquals("Payment cancelled", resultTitle());

        // a product the store does not sell: failure
        MiGamePlatform.getInstance().pay(order("gem_x"));
        next("pay 52002");
        assertEquals("Payment failed", resultTitle());

        // the test pays: the server validates the receipt, the purchase is consumed
        MiGamePlatform.getInstance().pay(order("gem_1"));
        answer(store.completePurchase(purchaseScreen().intent));
        next("pay 52001 gem_1");
        assertEquals("Payment successful", resultTitle());
        assertTrue(purchase.getOrderId().startsWith("MG"));
        PayHost.waitFor(() -> store.getPurchases(host.getPackageName()).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        assertTrue(DBManagerOperation.queryAllSendPaySuccessRecord().isEmpty());
    }

    @Test
    public void payRefusedLoggedOutOrAsVisitorAndThePicker() throws Exception {
        init(true);
        // Logged out, pay only shows a toast.
        MiGamePlatform.getInstance().pay(order("gem_1"));
        assertEquals("please check your login state", ShadowToast.getTextOfLatestToast());

        // A login that finishes with code 510011 and no user makes the SDK ask the listener about
        // visitor login. The test says yes through the saved callback, and pay is then refused
        // with the guest toast and nothing is started.
        com.xiaomi.mgp.sdk.presenter.UserProxy.getInstance().onLoginUserFinished(100, 510011, null, "success");
        next("visitor false");
        visitorCallback.onVisitorLoginResult(true, "visitor-key");
        MiGamePlatform.getInstance().pay(order("gem_1"));
        assertEquals("Guest accounts cannot pay; please bind an account first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).peekNextStartedActivityForResult());

        // the game configures two pay channels: the picker opens and its choice comes back (51806)
        login();
        // Rebuilds the params with PAY_TYPES 1,4,5 and reruns initPayments, so pay opens the
        // picker under request 51806 instead of the store.
        Map<String, String> config = PropertiesUtils.obtainAssetsConfigs(host, "mi_osdk_configs.properties");
        config.put("PAY_TYPES", "1,4,5");
        MiGameSdk.getInstance().setParams(new SDKParams(config));
        PayProxy.getInstance().initPayments(host, MiGameSdk.getInstance().getParams());
        MiGamePlatform.getInstance().pay(order("gem_1"));
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(51806, picker.requestCode);
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, picker.intent).setup().get();
        RecyclerView list = activity.findViewById(activity.getResources().getIdentifier("rv_pay", "id", activity.getPackageName()));
        // One row per configured type; row 1 is WeChat Pay and shows an indicator image.
        assertEquals(3, list.getChildCount());
        assertEquals("WeChat Pay", text(list.getChildAt(1), "tv_pay_name"));
        assertEquals("Guest", text(list.getChildAt(2), "tv_pay_name")); // no pay entry for 5
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(activity.getResources()
                .getIdentifier("img_pay_indicator", "id", activity.getPackageName()))).getDrawable());
        // Picking row 0 and forwarding the picker's result starts the store's purchase screen;
        // closing it gives 52003.
        list.getChildAt(0).performClick();
        MiGameSdk.getInstance().onActivityResult(51806, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        answer(store.closePurchase(purchaseScreen().intent));
        next("pay 52003");
    }

    @Test
    public void payRecordWhoseValidationFailedIsSentAgainOnTheNextInit() throws Exception {
        init(true);
        login();
        MiGamePlatform.getInstance().pay(order("gem_1"));
        // The server goes unreachable after the screen opens, so validating the paid receipt fails
        // (52002) and one record with try_count 1 is saved. A second init sends it again, and the
        // test waits until the table is empty.
        Intent screen = purchaseScreen().intent;
        UrlPath.getInstance().setBaseUrl("http://127.0.0.1:1/"); // the server cannot be reached
        answer(store.completePurchase(screen));
        next("pay 52002");
        List<Map<String, String>> records = DBManagerOperation.queryAllSendPaySuccessRecord();
        assertEquals(1, records.size());
        assertEquals("1", records.get(0).get("try_count"));

        init(true);
        PayHost.waitFor(() -> DBManagerOperation.queryAllSendPaySuccessRecord().isEmpty());
    }

    private ShadowActivity.IntentForResult purchaseScreen() {
        // The screen appears only after order creation finishes in the background, hence the wait;
        // it must carry request 9001.
        PayHost.waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(9001, screen.requestCode);
        return screen;
    }

    /** The host forwards the purchase screen's result to the SDK. */
    private void answer(ActivityResult result) {
        // 9001 is the request code the purchase screen was started with.
        MiGameSdk.getInstance().onActivityResult(9001, result.getResultCode(), result.getResultData());
    }

    /** The title of the result dialog now shown; its OK button closes it. */
    private String resultTitle() {
        // Idles so the fragment tagged mi_result is shown, reads its title, presses OK, and checks
        // the fragment is gone so the next pay starts with no dialog.
        PayHost.idle();
        PayResultFragment dialog = (PayResultFragment) host.getFragmentManager().findFragmentByTag("mi_result");
        String title = text(dialog.getView(), "tv_result_title");
        dialog.getView().findViewById(id("btn_result_ok")).performClick();
        PayHost.idle();
        assertNull(host.getFragmentManager().findFragmentByTag("mi_result"));
        return title;
    }

    private String text(android.view.View view, String name) {
        return ((TextView) view.findViewById(id(name))).getText().toString();
    }

    private int id(String name) {
        // Looks up a view id by name in the host's package; getIdentifier returns 0 when there is
        // no such name.
        return host.getResources().getIdentifier(name, "id", host.getPackageName());
    }
}
