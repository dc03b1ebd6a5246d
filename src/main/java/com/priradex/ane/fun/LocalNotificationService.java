/*
 * Posts locally scheduled notifications built from parallel arrays carried in the start intent.
 * onStartCommand checks the intent, then schedules one TimerTask per entry on a daemon Timer and
 * records the latest trigger time. Each task posts its notification only if it fires within a
 * minute of its scheduled time. The task whose time is at least latestTime stops the service. On O
 * and later, onCreate registers the channel and goes foreground; onDestroy cancels the timer,
 * which drops any pending tasks.
 */
package com.priradex.ane.fun;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.priradex.ane.NPlayerActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LocalNotificationService extends Service
{
	private static final String TAG = "LocalNotificationService";
	private static final boolean DEBUG = true;
	/**
	 * The foreground notification and every scheduled notification share this channel ID; the
	 * channel itself is created only on O and later.
	 */
	private static final String NOTIFICATION_CHANNEL_ID = "my_channel_01";
	private Timer notifyTaskTimer;
	private NotificationManager notificationManager;

	/**
	 * Largest trigger time seen by this service instance across all onStartCommand calls; it only
	 * grows, so a later batch with earlier times never lowers it.
	 */
	private long latestTime = 0;
	
	public LocalNotificationService()
	{
		super();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate()
	{
	    if(DEBUG)
	    	Log.d(TAG, "onCreate");

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    	int importance = NotificationManager.IMPORTANCE_DEFAULT;
	    	NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
	    	        "Channel human readable title", importance);
	    	NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    	notificationManager.createNotificationChannel(channel);
	    	Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
	    	        .setSmallIcon(DevTools.getResourceId(this, "icon_app_small", "drawable", getPackageName()))
	    	        .setContentTitle("")
	    	        .setContentText("")
	    	        .build();
	    	// Uses ID 1, outside the 200-based range from getId, so scheduled notifications never
	    	// replace the foreground one.
	    	startForeground(1, notification);
	    } 
	    // Set on every API level, because the timer tasks post through this field.
	    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if(DEBUG)
	    	Log.d(TAG, "onStartCommand");
	    if(!canStartNotification(intent, flags)){
	    	if(DEBUG)
	    		Log.d(TAG, "canStartNotification failed, stopSelf");
	    	stopSelf();
	    	return START_NOT_STICKY;
	    }

		// The arrays are indexed together and the loop length comes from contents, so titles and
		// times need at least as many entries; titles are not checked by canStartNotification.
		String[] contentText = intent.getStringArrayExtra(KEY_NOTIFICATION_CONTENTS);
		long[] triggerAtTime = intent.getLongArrayExtra(KEY_NOTIFICATION_TIMES);
		String[] contentTitle = intent.getStringArrayExtra(KEY_NOTIFICATION_TITLE);
		// Each start replaces the field with a new daemon Timer, whose thread does not keep the
		// process alive; onDestroy cancels whichever Timer the field holds then.
		notifyTaskTimer = new Timer("LocalNotificationService Timer", true);
		for(int i = 0; i< contentText.length; i++){
			long notifyAtTime = triggerAtTime[i];
			if(latestTime < notifyAtTime){	//keep the last trigger time
				latestTime = notifyAtTime;
			}
			Date notifyDate = new Date(notifyAtTime);
			
	    	// Index 0 gets notification ID 200 and index 3 gets 203. If the date has already
	    	// passed, Timer.schedule runs the task at once, and the one-minute check inside the
	    	// task decides whether it posts.
	    	notifyTaskTimer.schedule(getTimerTask(getId(i), contentTitle[i], contentText[i], notifyAtTime), notifyDate);
	    	Log.d(TAG, String.format("Scheduled Notification content: %s, will trigger at time: %s", contentText[i], notifyDate.toLocaleString()));
		}
	    // If the process is killed, the system restarts the service with this same intent, and
	    // canStartNotification then sees START_FLAG_REDELIVERY.
	    return START_REDELIVER_INTENT;
	}
	/**
	 * A redelivered start passes only if the BUILD or COMBAT flag is true in the
	 * SHARED_PREFERENCES_NAME preferences; a fresh start passes that step. Either way the intent
	 * must carry the contents and times arrays. For example, a redelivery with both flags false
	 * returns false, and the service stops itself.
	 */
	private boolean canStartNotification(Intent intent, int flags) {
		boolean result = true;
	    if ((flags & START_FLAG_REDELIVERY) != 0) {
	    	if(DEBUG)
	    		Log.d(TAG, "START_FLAG_REDELIVERY");
	    	SharedPreferences sharedPreferences = getSharedPreferences("SHARED_PREFERENCES_NAME", MODE_PRIVATE);
	    	boolean onlyOnBoot = true;
	    	boolean isLocalPushForBuildContext = sharedPreferences.getBoolean(KEY_IS_LOCAL_PUSH_BUILD, false);
	    	boolean isLocalPushForCombatContext = sharedPreferences.getBoolean(KEY_IS_LOCAL_PUSH_COMBAT, false);
	    	if(isLocalPushForBuildContext || isLocalPushForCombatContext)
	    		onlyOnBoot = false;
	    	
	    	result = !onlyOnBoot;
	    } else {
	    	result = true;

	    }
	    result &= (intent != null && intent.getStringArrayExtra(KEY_NOTIFICATION_CONTENTS) != null && intent.getLongArrayExtra(KEY_NOTIFICATION_TIMES)!=null);
	    return result;
	}
	
	private TimerTask getTimerTask(int notificationId, String contentTitle, String content, long notifyTime){
		return new TimerTask(){
			
			@Override
			public void run() {
				Date now = new Date(System.currentTimeMillis());
				if(DEBUG)
				 Log.d(TAG, String.format("------%d---------%d  : cost: %d", now.getTime(), notifyTime, Math.abs(now.getTime() - notifyTime)));
				// Tasks more than 60000 ms from their scheduled time are only logged. This covers
				// tasks that fired late and tasks that ran immediately for a time already past.
				if(Math.abs(now.getTime() - notifyTime) < 60*1000){
					Log.w(TAG, String.format("Scheduled getTimerTask content: %s, will trigger at time: %d", content, notifyTime));
					notificationManager.notify(notificationId, getNotification(contentTitle, content, notifyTime));
				} else {
					Log.w(TAG, String.format("Scheduled cancle getTimerTask content: %s, will trigger at time: %d", content, notifyTime));
				}
				// Compared against the shared latestTime, so across several batches only the task
				// at the largest time seen stops the service, after its own notification has been
				// handled.
				if(notifyTime >= latestTime){
					// the last one alarm has triggered, stop self
					Log.w(TAG, "The last notification triggered, stopSelf");
					stopSelf();
				}
			}
		};
	}

	private Notification getNotification(String title, String content, long notifyTime){
		NotificationCompat.Builder builder =new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
		Intent intent = new Intent(this , NPlayerActivity.class);
		builder.setAutoCancel(true);
        int smallIcon = DevTools.getResourceId(this, "icon_app_small", "drawable", getPackageName());
		builder.setSmallIcon(smallIcon);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setTicker(content);
		builder.setContentText(content);
		builder.setContentTitle(title);
		builder.setNumber(12);
		builder.setWhen(notifyTime);
		// Every notification uses request code 0 and the same intent, so FLAG_CANCEL_CURRENT
		// replaces the PendingIntent each time one is built; a tap opens NPlayerActivity.
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(appIntent);
		return builder.build();
	}

	@Override
	public void onDestroy()
	{
	    if(DEBUG)
	    	Log.d(TAG, "onDestroy");
	    // cancel stops further runs and purge empties the queue; setting the field to null keeps a
	    // second onDestroy from touching the cancelled Timer.
	    if(notifyTaskTimer!=null){
	    	notifyTaskTimer.cancel();
	    	notifyTaskTimer.purge();
	    	notifyTaskTimer = null;
	    }
	    super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId){
	    if(DEBUG)
	    	Log.d(TAG, "onStart");
	    super.onStart(intent, startId);
	}
	
	public static final String KEY_IS_LOCAL_PUSH_BUILD = "BUILD";
	public static final String KEY_IS_LOCAL_PUSH_COMBAT = "COMBAT";
	public static final String KEY_IS_LOCAL_PUSH_ON_FOREGROUND = "KEY_NOTIFICATION_SERVICE_ON_FOREGROUND";
	public static final String KEY_NOTIFICATION_CONTENTS = "NOTIFICATION_CONTENTS";
	public static final String KEY_NOTIFICATION_TIMES = "NOTIFICATION_TIMES";
	public static final String KEY_NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	/**
	 * Offsets the array index by 200, so a later batch reuses IDs 200, 201 and so on, and notify
	 * replaces any notification still showing with the same index.
	 */
	private int getId(int id){
		int base = 200;
		return base+id;
	}
}
