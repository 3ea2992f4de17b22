// Stand-in for the binder interface of the Google Play billing service (the store app's service,
// not here), which IabHelper binds to with the action BIND in the store's package. Only the calls
// IabHelper makes, for one-time ("inapp") products. A bound binder is used in-process through
// queryLocalInterface; calls across processes are not carried.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    String PACKAGE = "com.android.vending";

    /** 0 when the caller's package may buy products, else a response code. */
    int isBillingSupported(String packageName) throws RemoteException;

    /** skus under "ITEM_ID_LIST"; answers "RESPONSE_CODE" and "DETAILS_LIST" (JSON per known product). */
    Bundle getSkuDetails(String packageName, Bundle skus) throws RemoteException;

    /** Answers "RESPONSE_CODE" and, when 0, "BUY_INTENT": the store's purchase screen to start for a result. */
    Bundle getBuyIntent(String packageName, String sku, String developerPayload) throws RemoteException;

    /** Owned purchases: "RESPONSE_CODE", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST". */
    Bundle getPurchases(String packageName) throws RemoteException;

    /** 0 when the purchase with this token was owned and is now consumed. */
    int consumePurchase(String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            // A binder from another process gives null here, where generated AIDL code would wrap
            // it in a proxy.
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
