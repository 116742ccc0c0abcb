// Stand-in for the Unity engine: the activity that a Unity game's host activity extends. Unity is
// not rebuilt here; this plain Activity only lets MainActivity run.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unity's UnityPlayerActivity creates a UnityPlayer view and forwards lifecycle and input events
 * to it. This empty class does neither.
 */
public class UnityPlayerActivity extends Activity {
}
