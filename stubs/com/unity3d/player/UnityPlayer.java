// Stand-in for the Unity engine: UnitySendMessage hands a message to a script's method on a game
// object. With no engine here, each message is logged, so that a run and a test can read it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
    }
}
