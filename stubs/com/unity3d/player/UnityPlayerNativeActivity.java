// Stand-in for Unity's player activity, which the Unity host supplies at run time; test classpath only.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here; Unity's class builds and shows its player.
 */
public class UnityPlayerNativeActivity extends Activity {
}
