/*
 * Binds to the Google Play services advertising-id service, blocks the calling thread until the
 * binder connects or ten seconds pass, then makes one binder call and reads the id string from the
 * reply. The latch hands the binder from the connection callback, which the platform delivers on
 * the main thread, to the waiting caller; called on the main thread, the wait could only end by
 * timing out. Once the bind succeeds, every exit recycles both parcels and unbinds.
 */
package akdy.com.xiaomisdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services' advertising-id service for the device's advertising id over its
 * binder. Waits for the service to connect, so it must not run on the main thread (Unity calls
 * from its own thread).
 */
public class AdvertisingIdClient {

    static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    static final String PACKAGE = "com.google.android.gms";
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static String getGoogleAdId(Context context) throws Exception {
        // A one-element array, because the anonymous connection can only capture effectively final
        // locals but must hand the binder back.
        final IBinder[] service = new IBinder[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = binder;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // A failed bind throws before any parcel is obtained or the try is entered, so nothing is
        // unbound that was never bound.
        if (!context.bindService(new Intent(ACTION).setPackage(PACKAGE), connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Google Play services not available");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // A timeout and a connected-but-null binder both count as failure; the finally block
            // still unbinds.
            if (!connected.await(10, TimeUnit.SECONDS) || service[0] == null) {
                throw new IllegalStateException("advertising id service not connected");
            }
            data.writeInterfaceToken(DESCRIPTOR);
            // Flags 0 make the call synchronous, so the reply is filled when transact returns.
            service[0].transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, before the string is read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
            context.unbindService(connection);
        }
    }
}
