// Stand-in for Firebase messaging's FirebaseMessagingService (Google Play services starts it; absent
// here): each start hands the app instance's token from the FirebaseInstanceId stand-in to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on each start here; Firebase calls it only on a new token.
        onNewToken(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
    }
}
