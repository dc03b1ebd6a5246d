/*
 * These Robolectric tests follow the expansion-file download from NPlayerActivity through
 * NObbDownloader to NDownloaderService, judged by the lines logged under tag Unity. launch maps
 * the service's binder to bindService so the activity's client connects, then clears the log. Each
 * test reads and clears Unity's lines with toUnity after idling the main looper, where both sides'
 * Handlers deliver their messages. A missing expansion file starts the service, whose licence
 * check is refused; a file already in place starts nothing.
 */
package com.priradex.ane.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.R;
import com.google.android.vending.expansion.downloader.b_2;
import com.google.android.vending.expansion.downloader.c_2;
import com.priradex.ane.NPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NObbDownloaderTest
{
	private Application app;
	private NPlayerActivity activity;
	private ServiceController<NDownloaderService> service;

	@Before
	public void launch()
	{
		ShadowEnvironment.addExternalDir("sdcard");
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
		// Android's part: the bound service hands its binder over.
		service = Robolectric.buildService(NDownloaderService.class).create();
		// After this mapping, bindService for NDownloaderService connects with this instance's
		// binder, so the client's messages reach the same service the test later starts.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, NDownloaderService.class), service.get().onBind(null));
		// Drops what the activity logged while starting, so each test's first toUnity sees only
		// its own messages.
		ShadowLog.clear();
	}

	private static List<String> toUnity()
	{
		// Client and service Handlers both post to the main looper, so idling first delivers every
		// pending message before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
		ShadowLog.clear();
		return messages;
	}

	/**
	 * The line carries the resolved text of the string resource, not its id.
	 */
	private String state(int text)
	{
		return "Game.setObbDownloadState: " + app.getString(text);
	}

	/**
	 * Flag values seen here are -1 while idle, fetching or downloading, 0 after a pause request or
	 * a refusal, and 1 while waiting for cellular.
	 */
	private static String paused(String flag)
	{
		return "Game.setObbDownloadPausedByWifi: " + flag;
	}

	/** What Unity gets when the service asks the licence server again and is refused. */
	private List<String> refused()
	{
		// The service sends state 2, fetching the address, then 15, unlicensed, each followed by
		// its pause flag.
		return Arrays.asList(state(R.string.state_fetching_url), paused("-1"),
				state(R.string.state_failed_unlicensed), paused("0"));
	}

	/** Robolectric records a bind as a start too: the start request is the one with the PendingIntent. */
	private Intent startRequest()
	{
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			if (intent.hasExtra(c_2.EXTRA_PENDING_INTENT)) return intent;
		}
		return null;
	}

	@Test
	public void missingFileStartsServiceWhichIsRefusedLicence()
	{
		activity.startDownloadObb();
		Intent started = startRequest();
		assertEquals(NDownloaderService.class.getName(), started.getComponent().getClassName());
		// The client is already bound, and on CLIENT_UPDATED the service sent its starting state
		// 1, idle.
		assertEquals(Arrays.asList(state(R.string.state_idle), paused("-1")), toUnity());
		// Robolectric only records startService, so the recorded intent is delivered to the
		// service by hand.
		service.withIntent(started).startCommand(0, 1);
		assertEquals(refused(), toUnity());
	}

	@Test
	public void fileInPlaceStartsNothing() throws Exception
	{
		// The name uses version code 1 and the package name, matching the file that c_2 looks for
		// in getObbDir.
		File obb = new File(app.getObbDir(), "main.1.com.priradex.ane.obb");
		obb.getParentFile().mkdirs();
		assertTrue(obb.createNewFile());
		activity.startDownloadObb();
		assertNull(startRequest());
		assertTrue(obb.delete());
	}

	@Test
	public void continueTogglesPauseAndCellularResumes()
	{
		activity.startDownloadObb();
		toUnity();
		// The first continue sends PAUSE (state 7). The second sends CONTINUE, which reruns the
		// refused licence check, and resuming on cellular ends in the same check.
		activity.onObbContinueDownload();
		assertEquals(Arrays.asList(state(R.string.state_paused_by_request), paused("0")), toUnity());
		activity.onObbContinueDownload();
		assertEquals(refused(), toUnity());
		activity.onObbResumeDownloadOnCell();
		assertEquals(refused(), toUnity());
	}

	@Test
	public void callbacksReachUnity() throws Exception
	{
		NObbDownloader downloader = new NObbDownloader(activity);
		// a, b, c and d are total, progress, time remaining and speed, and come back as
		// mOverallTotal, mOverallProgress, mTimeRemaining and mCurrentSpeed.
		b_2 progress = new b_2();
		progress.a = 100;
		progress.b = 40;
		progress.c = 6;
		progress.d = 2.5f;
		downloader.onDownloadProgress(progress);
		JSONObject json = new JSONObject(toUnity().get(0).replace("Game.onObbDownloadProgress: ", ""));
		assertEquals(2.5, json.getDouble("mCurrentSpeed"), 0);
		assertEquals(40, json.getLong("mOverallProgress"));
		assertEquals(100, json.getLong("mOverallTotal"));
		assertEquals(6, json.getLong("mTimeRemaining"));

		// State 4 gives downloading with flag -1. State 9 gives need-cellular with flag 1, but
		// when repeated only the flag is sent. State 5 gives completed and the finish call, with
		// no flag.
		downloader.onDownloadStateChanged(4);
		downloader.onDownloadStateChanged(9);
		downloader.onDownloadStateChanged(9);
		downloader.onDownloadStateChanged(5);
		assertEquals(Arrays.asList(state(R.string.state_downloading), paused("-1"),
				state(R.string.state_paused_need_cellular), paused("1"), paused("1"),
				state(R.string.state_completed), "Game.onObbDownloadFinish: finish"), toUnity());
	}

	@Test
	public void alarmBroadcastRestartsServiceWhileFileIsMissing()
	{
		// The broadcast goes straight to the receiver. With no expansion file present, it leads to
		// a start request that carries the PendingIntent extra.
		app.sendBroadcast(new Intent(app, NBroadcastReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NDownloaderService.class.getName(), startRequest().getComponent().getClassName());
	}
}
