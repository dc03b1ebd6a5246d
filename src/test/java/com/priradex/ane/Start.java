package com.priradex.ane;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The start: Robolectric plays Android. Run by the README's start command, with an optional
 * -Duri=link; the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	/** Logo.mp4 lasts a second, as the device's media player would report it. */
	public static void giveClipInfo()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void start()
	{
		String uri = System.getProperty("uri");
		Intent intent = uri == null || uri.isEmpty() ? new Intent(Intent.ACTION_MAIN)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		giveClipInfo();
		NPlayerActivity activity = Robolectric.buildActivity(NPlayerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("getUriScheme(): " + activity.getUriScheme());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("to Unity: " + item.msg);
		}
	}
}
