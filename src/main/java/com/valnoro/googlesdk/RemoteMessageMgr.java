/*
 * Keeps the latest push token in a lazily created shared instance and forwards each token by
 * reflection to a receiver method registered with SetTokenReciver. A token sent before any
 * receiver is set is still cached for GetDeviceToken.
 */
package com.valnoro.googlesdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RemoteMessageMgr {
    private static RemoteMessageMgr instance;

    String deviceToken;
    Object mInvoker;
    Method mTokenReciver;

    public static RemoteMessageMgr Instance() {
        if (instance == null) {
            instance = new RemoteMessageMgr();
        }
        return instance;
    }

    public String GetDeviceToken() {
        return deviceToken;
    }

    public void SetTokenReciver(Object invoker, Method tokenReciver) {
        mInvoker = invoker;
        mTokenReciver = tokenReciver;
    }

    public void SendToken(String token) {
        deviceToken = token;
        if (mTokenReciver != null) {
            System.out.println("## RemoteMessageMgr.SendToken invoke is " + token);
            try {
                // For a static receiver method the invoker may be null. Exceptions thrown by the
                // receiver surface as InvocationTargetException and are only printed.
                mTokenReciver.invoke(mInvoker, token);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
