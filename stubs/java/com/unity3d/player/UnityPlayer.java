// Stand-in for Unity's player: the engine is not rebuilt. A plain view made with the activity,
// and UnitySendMessage, which logs what reaches the game (tag "Unity") so that a run or a test
// can read it.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public UnityPlayer(Context context)
	{
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
