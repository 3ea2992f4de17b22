/*
 * Checks that Firebase device tokens reach a registered receiver through RemoteMessageMgr. setUp
 * clears the cached token and registers Receiver's OnTokenRecive as a reflected Method. A token
 * from MyFirebaseMessagingService or from NotificationUtil.AskForToken is passed to that method
 * and cached, and GetDeviceToken returns the cached token. The expected value is whatever
 * FirebaseInstanceId returns.
 */
package com.valnoro.googlesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talnora.akdy.NotificationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {

    // Stands where XiaomiSDKMain registers its OnTokenRecive.
    public static class Receiver {
        final List<String> tokens = new ArrayList<>();

        public void OnTokenRecive(String token) {
            tokens.add(token);
        }
    }

    private final Receiver receiver = new Receiver();

    @Before
    public void setUp() throws Exception {
        // RemoteMessageMgr is a singleton, so the cached token is cleared to keep one test's token
        // out of the next.
        RemoteMessageMgr.Instance().deviceToken = null;
        // The receiver is registered as an object plus a Method and is called by reflection with
        // the token.
        RemoteMessageMgr.Instance().SetTokenReciver(receiver, Receiver.class.getMethod("OnTokenRecive", String.class));
    }

    private String standInToken() {
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    @Test
    public void newTokenFromTheMessagingServiceReachesTheReceiver() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the action shows that the manifest declares this service for it.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), info.serviceInfo.name);

        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);

        assertEquals(1, receiver.tokens.size());
        assertEquals(standInToken(), receiver.tokens.get(0));
        assertEquals(standInToken(), RemoteMessageMgr.Instance().GetDeviceToken());
    }

    @Test
    public void askForTokenAsksTheStandInOnceThenAnswersFromTheCache() {
        assertNull(NotificationUtil.AskForToken());
        assertTrue(receiver.tokens.isEmpty());
        // The token is delivered by a main-looper task, so nothing arrives until the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, receiver.tokens.size());
        String token = receiver.tokens.get(0);
        assertNotNull(token);
        assertEquals(standInToken(), token);

        // With a token cached, AskForToken returns it directly and sends nothing more to the
        // receiver.
        assertEquals(token, NotificationUtil.AskForToken());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, receiver.tokens.size());

        RemoteMessageMgr.Instance().SetTokenReciver(null, null);
        // With no receiver registered, SendToken still caches the token.
        RemoteMessageMgr.Instance().SendToken("t2");
        assertEquals("t2", RemoteMessageMgr.Instance().GetDeviceToken());
        assertEquals(1, receiver.tokens.size());
    }
}
