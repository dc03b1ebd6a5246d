/*
 * These are Robolectric tests of LocalNotificationService, started with parallel arrays of titles,
 * contents and trigger times in milliseconds. They check the foreground notification it posts at
 * start, that a due entry is shown and one over a minute late is dropped, and that the service
 * stops itself when nothing is left. They also check the value onStartCommand returns for empty
 * and redelivered starts.
 */
package com.priradex.ane.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.priradex.ane.NPlayerActivity;
import com.priradex.ane.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServiceTest
{
	/**
	 * Index i of each array belongs together: entry 0 is title 0, text 0 and times[0].
	 */
	private static Intent notifications(long... times)
	{
		return new Intent(RuntimeEnvironment.getApplication(), LocalNotificationService.class)
				.putExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS, new String[] {"text 0", "text 1"})
				.putExtra(LocalNotificationService.KEY_NOTIFICATION_TITLE, new String[] {"title 0", "title 1"})
				.putExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES, times);
	}

	/**
	 * Polls the wall clock every 20 ms, without idling the main looper, until stopSelf has been
	 * called or the limit passes. It returns the final state, so a timeout reads as false.
	 */
	private static boolean stoppedWithin(ServiceController<LocalNotificationService> service, long millis)
			throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return shadowOf(service.get()).isStoppedBySelf();
	}

	@Test
	public void dueNotificationShowsAndOneMinuteLateIsSkippedThenServiceStops() throws Exception
	{
		long now = System.currentTimeMillis();
		ServiceController<LocalNotificationService> service = Robolectric.buildService(
				LocalNotificationService.class, notifications(now + 300, now - 61000)).create().startCommand(0, 1);
		Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("my_channel_01", foreground.getChannelId());
		assertEquals(R.drawable.icon_app_small, foreground.getSmallIcon().getResId());
		assertTrue(stoppedWithin(service, 3000));
		ShadowNotificationManager manager = shadowOf((NotificationManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		// Entry 0 is shown under id 200, and the skipped entry 1 would have been 201.
		Notification shown = manager.getNotification(200);
		assertNotNull(shown);
		assertEquals("title 0", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("text 0", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("my_channel_01", shown.getChannelId());
		assertEquals(R.drawable.icon_app_small, shown.getSmallIcon().getResId());
		// Tapping the notification opens NPlayerActivity, named in the PendingIntent's saved
		// intent.
		assertEquals(NPlayerActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertNull(manager.getNotification(201));
	}

	@Test
	public void startWithoutArraysStopsAtOnce()
	{
		ServiceController<LocalNotificationService> service =
				Robolectric.buildService(LocalNotificationService.class).create();
		// An intent without the three arrays returns START_NOT_STICKY and stops the service at
		// once.
		assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(new Intent(), 0, 1));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void redeliveredStartRunsOnlyWithBuildOrCombatSet()
	{
		long later = System.currentTimeMillis() + 60000;
		LocalNotificationService service = Robolectric.buildService(LocalNotificationService.class).create().get();
		// A redelivered start is not kept while KEY_IS_LOCAL_PUSH_COMBAT is unset. Once that flag
		// is true in SHARED_PREFERENCES_NAME, the same start asks for START_REDELIVER_INTENT.
		assertEquals(Service.START_NOT_STICKY,
				service.onStartCommand(notifications(later, later), Service.START_FLAG_REDELIVERY, 1));
		service.getSharedPreferences("SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE).edit()
				.putBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT, true).commit();
		assertEquals(Service.START_REDELIVER_INTENT,
				service.onStartCommand(notifications(later, later), Service.START_FLAG_REDELIVERY, 2));
		// The service was taken out of its controller, so it is destroyed by a direct call.
		service.onDestroy();
	}
}
