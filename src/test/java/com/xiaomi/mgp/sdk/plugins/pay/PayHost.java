package com.xiaomi.mgp.sdk.plugins.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInBillingService;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** What the host does for the pay tests: installs the store's billing service, runs the main looper. */
public final class PayHost {

    /** The store is installed: its billing service binds, with two products. */
    public static StandInBillingService installStore() {
        return installStore(new StandInBillingService());
    }

    public static StandInBillingService installStore(StandInBillingService store) {
        // The micro amount is the displayed price times 1,000,000: $0.99 gives 990000 and $4.99
        // gives 4990000. gem_x is never added.
        store.addProduct("gem_1", "Gems", "$0.99", 990000L, "USD");
        store.addProduct("gem_2", "Gem box", "$4.99", 4990000L, "USD");
        // Binding an intent with the billing action and package now resolves to this store object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IInAppBillingService.BIND).setPackage(IInAppBillingService.PACKAGE),
                new ComponentName(IInAppBillingService.PACKAGE, "InAppBillingService"), store);
        return store;
    }

    /** googlePay_publicKey of the SDK config, as GooglePay hands it to IabHelper. */
    static String publicKey(Context context) {
        // The key is read from the same asset the SDK reads. Any failure here fails the test.
        try (InputStream in = context.getAssets().open("mi_osdk_configs.properties")) {
            Properties p = new Properties();
            p.load(in);
            return p.getProperty("googlePay_publicKey");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (results of background work are posted to it). */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s. The condition is checked before each idle, so a condition that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                // The sleep gives background threads time to progress between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
