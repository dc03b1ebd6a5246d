/*
 * These are Robolectric tests of NPlayerActivity, built through setup() so create, start and
 * resume all run. They check that the game view sits in the content frame and how the launching
 * link becomes the JSON from getUriScheme. They also check that the splash clip plays over the
 * game view and then goes away, that every lifecycle callback reaches EventBus listeners in order,
 * and how window focus changes the system UI flags.
 */
package com.priradex.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.priradex.ane.fun.EventBus;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NPlayerActivityTest
{
	@Before
	public void giveClipInfo()
	{
		// The media player reports a one-second clip, so the splash can finish inside the
		// two-second idle used below.
		Start.giveClipInfo();
	}

	private static NPlayerActivity launch(String uri)
	{
		// A null link gives a plain MAIN launch with no data.
		Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		return Robolectric.buildActivity(NPlayerActivity.class, intent).setup().get();
	}

	@Test
	public void launchShowsPlayerAndReadsLinkWithQuery() throws Exception
	{
		NPlayerActivity activity = launch("priradex://shop/item%201?id=7");
		assertTrue(activity.getUnityPlayer().getParent() == activity.findViewById(android.R.id.content));
		JSONObject json = new JSONObject(activity.getUriScheme());
		assertEquals("shop", json.getString("host"));
		assertEquals("priradex://shop/item%201?id=7", json.getString("dataString"));
		// path is decoded, so %20 becomes a space, while path1 keeps the encoded form.
		assertEquals("/item 1", json.getString("path"));
		assertEquals("/item%201", json.getString("path1"));
		assertEquals("id=7", json.getString("queryString"));
	}

	@Test
	public void linkWithoutQueryHasNoQueryStringAndNoLinkGivesEmpty() throws Exception
	{
		assertFalse(new JSONObject(launch("priradex://shop/x").getUriScheme()).has("queryString"));
		// With no data in the intent, getUriScheme returns the empty string rather than JSON.
		assertEquals("", launch(null).getUriScheme());
	}

	@Test
	public void linkIsReadAgainOnResume() throws Exception
	{
		ActivityController<NPlayerActivity> controller =
				Robolectric.buildActivity(NPlayerActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Replacing the intent after launch and then cycling pause and resume shows the link is
		// read again in onResume, not only at create.
		controller.get().setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("priradex://later")));
		controller.pause().resume();
		assertEquals("later", new JSONObject(controller.get().getUriScheme()).getString("host"));
	}

	@Test
	public void splashPlaysOverGameViewThenIsRemoved()
	{
		NPlayerActivity activity = launch(null);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// There are two children: the game view first, then the splash SurfaceView that
		// addContentView placed above it.
		assertEquals(2, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertTrue(content.getChildAt(1) instanceof SurfaceView);
		// Two seconds on the main looper let the one-second clip complete, which removes the
		// splash view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void everyCallbackReachesRegisteredListenersWithItsArguments()
	{
		final List<String> calls = new ArrayList<String>();
		// The proxy records each Listener call as its method name plus its arguments. equals is
		// answered by identity so that removeListener can find this proxy in the list.
		EventBus.Listener listener = (EventBus.Listener) Proxy.newProxyInstance(
				EventBus.Listener.class.getClassLoader(), new Class<?>[] {EventBus.Listener.class},
				(proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0]
						: calls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args))));
		EventBus.getInstance().addListener(listener);
		Intent data = new Intent("data");
		Intent newIntent = new Intent("new");
		ActivityController<NPlayerActivity> controller =
				Robolectric.buildActivity(NPlayerActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		controller.get().onActivityResult(1, Activity.RESULT_OK, data);
		controller.get().onRequestPermissionsResult(2, new String[] {"p"}, new int[] {0});
		controller.newIntent(newIntent);
		// Robolectric's restart() runs onRestart and then onStart, which is why onStart appears a
		// second time before the second onResume.
		controller.pause().stop().restart().resume().pause().stop().destroy();
		EventBus.getInstance().removeListener(listener);
		// The static EventBus outlives the test. Dispatching after removal must add nothing, which
		// shows the proxy is gone before later tests run.
		EventBus.getInstance().onCreate();
		// Activity.RESULT_OK is -1, hence the recorded arguments [1, -1, ...].
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume",
				"onActivityResult[1, -1, " + data + "]", "onRequestPermissionsResult[2, [p], [0]]",
				"onNewIntent[" + newIntent + "]", "onPause", "onStop", "onRestart", "onStart", "onResume", "onPause", "onStop", "onDestroy"), calls);
	}

	@Test
	public void focusGainedAddsImmersiveFlagsToExistingOnes()
	{
		NPlayerActivity activity = launch(null);
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		// Losing focus leaves the flags unchanged. Gaining focus ORs the fullscreen,
		// sticky-immersive and hide-navigation flags into the existing LAYOUT_STABLE rather than
		// replacing it.
		activity.onWindowFocusChanged(false);
		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, decor.getSystemUiVisibility());
		activity.onWindowFocusChanged(true);
		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
				decor.getSystemUiVisibility());
	}
}
