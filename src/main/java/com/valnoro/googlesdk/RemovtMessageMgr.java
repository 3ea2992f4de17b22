package com.valnoro.googlesdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RemovtMessageMgr {
    private static RemovtMessageMgr instance;

    String deviceToken;
    Object mInvoker;
    Method mTokenReciver;

    public static RemovtMessageMgr Instance() {
        if (instance == null) {
            instance = new RemovtMessageMgr();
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
            System.out.println("## RemovtMessageMgr.SendToken invoke is " + token);
            try {
                mTokenReciver.invoke(mInvoker, token);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
