// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage prints each message and keeps it,
// in order, for the example and the tests to read (the real one hands it to a C# script).
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        System.out.println("UnitySendMessage " + line);
        synchronized (messages) {
            messages.add(line);
        }
    }
}
