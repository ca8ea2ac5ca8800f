// Stand-in for Unity's engine class: in a game the engine sets currentActivity to the running activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
