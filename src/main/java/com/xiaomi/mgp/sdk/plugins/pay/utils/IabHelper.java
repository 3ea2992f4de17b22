/*
 * The lifecycle is startSetup, then any number of inventory queries, purchase flows and consumes,
 * then dispose. Every remote call goes through service(), which throws an IabException with
 * SERVICE_DISCONNECTED while no connection is up, so each operation reports that code to its
 * listener instead of crashing. Queries and consumes run on a new background thread and post their
 * listener call to the main looper. The purchase flow keeps its request code and listener in
 * fields until handleActivityResult picks up the matching result, and purchase data from either
 * source passes verify before a Purchase is built.
 */
package com.xiaomi.mgp.sdk.plugins.pay.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing for one-time products: binds to the store's billing service, queries
 * product details and owned purchases, runs the purchase screen and consumes purchases. Purchase
 * data is accepted only with a valid signature under the app's public key. Results of the async
 * calls come back on the main thread.
 */
public class IabHelper {
    /**
     * Zero and the positive codes come from the billing service; the negative ones are made by
     * this class, so they cannot clash with service codes.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED = 20;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so the callbacks from the worker threads in queryInventoryAsync
     * and consumeAsync always run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private String mDebugTag = "IabHelper";
    /**
     * Non-null only from a successful setup until dispose or a disconnect; worker threads and the
     * connection callback both touch it.
     */
    private IInAppBillingService mService;
    /**
     * Kept so dispose can unbind; it is null when setup never bound or binding was refused.
     */
    private ServiceConnection mServiceConn;
    /**
     * Together with mPurchaseListener this marks the one purchase flow in progress; a second
     * launch overwrites both fields.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is used so binding and unbinding do not depend on the lifetime
        // of the activity that created the helper.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * Binds to the billing service and asks whether the app may buy products. Throws when already
     * set up; a service that is not there ends as BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mService != null) throw new IllegalStateException("IabHelper is already set up");
        logDebug("Starting in-app billing setup");
        // This callback runs after bindService returns, and the listener hears the outcome from
        // here, except when binding is refused at once below.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    dispose();
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
                    return;
                }
                int response;
                try {
                    // A RemoteException is treated as a disconnect, so the listener still gets a
                    // result.
                    response = service.isBillingSupported(mContext.getPackageName());
                } catch (RemoteException e) {
                    response = BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED;
                }
                // mService is published only on OK; any other code unbinds through dispose, so
                // later calls fail in service() with SERVICE_DISCONNECTED.
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    mService = service;
                } else {
                    dispose();
                }
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful" : "Error checking for billing support"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected");
                // Only the service is cleared; mServiceConn stays, so dispose can still unbind,
                // and later calls fail in service().
                mService = null;
            }
        };
        Intent intent = new Intent(IInAppBillingService.BIND).setPackage(IInAppBillingService.PACKAGE);
        // A false return means no service could be bound and onServiceConnected will not come, so
        // the listener is told here instead.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
        }
    }

    /**
     * Repeat calls unbind only once, because mServiceConn is cleared. Dropping the purchase
     * listener also means handleActivityResult returns false for a flow that was pending.
     */
    public void dispose() {
        logDebug("Disposing");
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Same as passing null for moreSkus, so details, when asked for, cover only the owned
     * products.
     */
    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    /** Owned purchases, and with querySkuDetails the details of moreSkus and of the owned products. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new Inventory per call keeps the results of separate queries apart; on failure
                // it is dropped and the listener gets null.
                final Inventory inv = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
                try {
                    // Purchases are read first because querySkuDetails takes its product list from
                    // the purchases already in inv.
                    queryPurchases(inv);
                    if (querySkuDetails) {
                        querySkuDetails(inv, moreSkus);
                    }
                } catch (IabException e) {
                    // The first IabException ends the query, and any partial inventory is
                    // discarded through the null passed below.
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inv : null);
                    }
                });
            }
        }, "iab-query").start();
    }

    /**
     * Each data entry pairs by index with the signature at the same position. An entry that fails
     * verification is skipped with a warning, but one that verifies and then cannot be parsed
     * aborts the whole query with BAD_RESPONSE. Two purchases of the same product id leave only
     * the later one in the map.
     */
    private void queryPurchases(Inventory inv) throws IabException {
        Bundle owned = call(null);
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        for (int i = 0; i < data.size(); i++) {
            if (!verify(data.get(i), signatures.get(i))) {
                Log.w(mDebugTag, "Purchase signature verification FAILED, skipped: " + data.get(i));
                continue;
            }
            try {
                Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                inv.mPurchaseMap.put(purchase.getSku(), purchase);
            } catch (Exception e) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Bad purchase data", e);
            }
        }
    }

    private void querySkuDetails(Inventory inv, List<String> moreSkus) throws IabException {
        // Example: owned A and B with moreSkus [B, C] gives A, B and C, with A and B in key-set
        // order; when the list ends up empty, no remote call is made.
        ArrayList<String> skus = new ArrayList<String>(inv.mPurchaseMap.keySet());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) skus.add(sku);
            }
        }
        if (skus.isEmpty()) return;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        // A details entry that does not parse fails the whole query as BAD_RESPONSE; entries are
        // keyed by the id the details themselves report.
        for (String json : call(query).getStringArrayList("DETAILS_LIST")) {
            try {
                SkuDetails details = new SkuDetails(json);
                inv.mSkuMap.put(details.getSku(), details);
            } catch (Exception e) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Bad product details", e);
            }
        }
    }

    /** getPurchases when query is null, else getSkuDetails; a response other than OK throws. */
    private Bundle call(Bundle query) throws IabException {
        Bundle reply;
        try {
            reply = query == null ? service().getPurchases(mContext.getPackageName())
                    : service().getSkuDetails(mContext.getPackageName(), query);
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying inventory", e);
        }
        // Bundle.getInt gives 0 when RESPONSE_CODE is absent, so a reply without it counts as OK.
        int response = reply.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error querying inventory");
        }
        return reply;
    }

    /** Starts the store's purchase screen; its result must be handed to handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Launching purchase flow for " + sku);
        Bundle reply;
        try {
            // service() throws IabException when not connected; it is caught below and handed to
            // the listener.
            reply = service().getBuyIntent(mContext.getPackageName(), sku, extraData);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
            return;
        } catch (IabException e) {
            listener.onIabPurchaseFinished(e.getResult(), null);
            return;
        }
        int response = reply.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        // State is saved only once the buy intent is in hand, so each early failure is reported at
        // once and leaves a previous flow's fields as they were.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        // The screen's result arrives in act's onActivityResult; the listener hears nothing until
        // that result is passed to handleActivityResult.
        act.startActivityForResult((Intent) reply.getParcelable("BUY_INTENT"), requestCode);
    }

    /** True when the result belongs to the purchase flow in progress; its listener is then told. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one that comes after the listener was used or
        // disposed, is left for the caller to handle.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so one result cannot be delivered twice, and a listener
        // that starts a new flow inside the callback does not have its new listener wiped.
        mPurchaseListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled"), null);
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Unknown purchase result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra defaults to OK, which leaves the decision to the data,
        // signature and parse checks that follow.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item"), null);
        } else if (purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data"), null);
        } else if (!verify(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(purchaseData, signature));
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data"), null);
            }
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The purchase is consumed by its token; a code other than OK is reported with
                    // that code instead of being thrown.
                    int response = service().consumePurchase(mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming");
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }, "iab-consume").start();
    }

    private IInAppBillingService service() throws IabException {
        // mService is read once into a local, so a disconnect on another thread between the check
        // and the return cannot make the result null.
        IInAppBillingService service = mService;
        if (service == null) {
            throw new IabException(BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED, "Billing service not connected");
        }
        return service;
    }

    /** SHA1withRSA signature of the data under the app's public key. */
    private boolean verify(String data, String signature) {
        try {
            // The key is decoded and rebuilt on each call; any failure in decoding, key parsing or
            // checking is logged and returns false, never throws.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The signature covers the exact UTF-8 bytes of the JSON string, so the string must
            // reach here unaltered.
            sig.update(data.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(mDebugTag, "Signature check failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}
