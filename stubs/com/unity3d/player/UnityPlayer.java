/*
 * Stand-in for the Unity engine's UnityPlayer, which no registry serves. It holds only the members
 * that this plug-in uses. With no engine to deliver to, UnitySendMessage hands the game object,
 * method and message to the Android log under the tag "UnitySendMessage", so that a run can read
 * what the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnitySendMessage", gameObject + "." + method + ": " + message);
    }
}
