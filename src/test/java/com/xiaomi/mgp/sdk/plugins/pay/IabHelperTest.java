/*
 * Exercises IabHelper against a StandInBillingService that PayHost registers for the billing bind
 * intent, checking the response code each purchase outcome hands to the listeners. The
 * single-element arrays are written by the listeners and read by the asserts, because anonymous
 * classes cannot assign locals. Setup must finish before any query or purchase. Queries and
 * consumes report through the main looper, so the test waits with PayHost.waitFor. One test walks
 * a single helper through unavailable, cancelled, forged, paid, already-owned, consumed and
 * disposed cases, and each step depends on the store state the step before it left.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.xiaomi.mgp.sdk.plugins.pay.utils.IabHelper;
import com.xiaomi.mgp.sdk.plugins.pay.utils.IabResult;
import com.xiaomi.mgp.sdk.plugins.pay.utils.Inventory;
import com.xiaomi.mgp.sdk.plugins.pay.utils.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The response codes GooglePay branches on: -1005 cancel, store errors, -1003 forged. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    /**
     * Holds the latest result from setup, query or purchase; each call overwrites it.
     */
    private final IabResult[] last = new IabResult[1];
    /**
     * Holds the purchase passed with the latest purchase result; it stays null when the flow
     * failed.
     */
    private final Purchase[] bought = new Purchase[1];
    private final Inventory[] inventory = new Inventory[1];

    private final IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            last[0] = result;
            bought[0] = purchase;
        }
    };

    /**
     * Idles the looper once after startSetup; the caller's success check on last[0] holds only if
     * setup finished during that idle.
     */
    private IabHelper setUp(Activity activity) {
        IabHelper helper = new IabHelper(activity, PayHost.publicKey(activity));
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                last[0] = result;
            }
        });
        PayHost.idle();
        return helper;
    }

    private Inventory query(IabHelper helper) {
        // Cleared first so waitFor returns only on this query's answer. Details are asked for
        // gem_1, which the store sells, and gem_x, which it does not.
        inventory[0] = null;
        helper.queryInventoryAsync(true, Arrays.asList("gem_1", "gem_x"), new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                last[0] = result;
                inventory[0] = inv;
            }
        });
        PayHost.waitFor(() -> inventory[0] != null);
        return inventory[0];
    }

    @Test
    public void purchaseFlowCodes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The store is registered before setUp so the helper's bind finds the billing service.
        StandInBillingService store = PayHost.installStore();
        IabHelper helper = setUp(activity);
        assertTrue(last[0].isSuccess());

        Inventory inv = query(helper);
        assertEquals("Gems", inv.getSkuDetails("gem_1").getTitle());
        // No details for gem_x, since installStore adds only gem_1 and gem_2.
        assertNull(inv.getSkuDetails("gem_x"));

        // a product the store was not given
        helper.launchPurchaseFlow(activity, "gem_x", 9001, purchaseListener, "{}");
        // Fails at once, with no screen started, so the listener already holds ITEM_UNAVAILABLE.
        assertEquals(StandInBillingService.ITEM_UNAVAILABLE, last[0].getResponse());

        // the screen closed unpaid
        ShadowActivity.IntentForResult screen = launch(helper, activity, "gem_1");
        // A result under another request code is not this helper's, so it returns false and the
        // pending flow stays open.
        assertFalse(helper.handleActivityResult(1234, Activity.RESULT_CANCELED, null));
        deliver(helper, store.closePurchase(screen.intent));
        assertEquals(IabHelper.IABHELPER_USER_CANCELLED, last[0].getResponse());

        // purchase data whose signature does not match it is refused
        ActivityResult paid = store.completePurchase(launch(helper, activity, "gem_2").intent);
        Intent forged = new Intent(paid.getResultData());
        forged.putExtra("INAPP_PURCHASE_DATA", paid.getResultData().getStringExtra("INAPP_PURCHASE_DATA").replace("gem_2", "gem_1"));
        deliver(helper, new ActivityResult(Activity.RESULT_OK, forged));
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, last[0].getResponse());
        assertNull(bought[0]);

        // a paid purchase
        deliver(helper, store.completePurchase(launch(helper, activity, "gem_1").intent));
        assertTrue(last[0].isSuccess());
        Purchase purchase = bought[0];
        assertEquals("gem_1", purchase.getSku());
        // A fresh inventory query now lists the paid product.
        assertTrue(query(helper).hasPurchase("gem_1"));

        // owned until consumed
        helper.launchPurchaseFlow(activity, "gem_1", 9001, purchaseListener, "{}");
        assertEquals(StandInBillingService.ITEM_ALREADY_OWNED, last[0].getResponse());
        final IabResult[] consumed = new IabResult[1];
        helper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                consumed[0] = result;
            }
        });
        // Consume finishes in the background; after it, the product is no longer owned.
        PayHost.waitFor(() -> consumed[0] != null);
        assertTrue(consumed[0].isSuccess());
        assertFalse(query(helper).hasPurchase("gem_1"));

        // After dispose, a purchase reports the service as disconnected.
        helper.dispose();
        helper.launchPurchaseFlow(activity, "gem_1", 9001, purchaseListener, "{}");
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED, last[0].getResponse());
    }

    private ShadowActivity.IntentForResult launch(IabHelper helper, Activity activity, String sku) {
        // last[0] is cleared and must stay null, which shows the flow is waiting on the store's
        // screen. The started screen must carry request 9001 and is returned for the store to
        // close or complete.
        last[0] = null;
        helper.launchPurchaseFlow(activity, sku, 9001, purchaseListener, "{\"cp_order_id\":\"o1\"}");
        assertNull(last[0]);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(screen);
        assertEquals(9001, screen.requestCode);
        return screen;
    }

    private void deliver(IabHelper helper, ActivityResult result) {
        // The result must be claimed under request 9001 (true); the listener then holds the
        // outcome.
        assertTrue(helper.handleActivityResult(9001, result.getResultCode(), result.getResultData()));
    }
}
