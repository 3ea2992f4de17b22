// Stand-in for Google Play services' advertising-id service (part of the Play services app, not
// here). A binder that answers the id request (first call transaction, interface token DESCRIPTOR)
// with this device's advertising id, a random UUID made once per service. The host registers it as
// the bound service; under Robolectric: shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
// new Intent(ACTION).setPackage(PACKAGE), new ComponentName(PACKAGE, "AdvertisingIdService"), service).
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

public class StandInAdvertisingIdService extends Binder {

    public static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    public static final String PACKAGE = "com.google.android.gms";
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public final String advertisingId = UUID.randomUUID().toString();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only the id call is answered; Play services also answers a limit-ad-tracking call.
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(advertisingId);
        return true;
    }
}
