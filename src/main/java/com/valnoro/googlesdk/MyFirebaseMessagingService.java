/*
 * Receives each new or rotated Firebase push token and forwards it to RemoteMessageMgr, which
 * caches it and passes it on.
 */
package com.valnoro.googlesdk;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        System.out.println("##Get new token is " + s);
        RemoteMessageMgr.Instance().SendToken(s);
    }
}
