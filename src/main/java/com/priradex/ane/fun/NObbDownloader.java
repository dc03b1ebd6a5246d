/*
 * Bridges a download service to Unity by sending state changes and progress to the Game object
 * through UnitySendMessage. startDownloadObb must run first: it creates and connects
 * mDownloaderClientStub and requests the download with a PendingIntent that reopens the activity.
 * onServiceConnected then stores mRemoteService, which the continue, pause and cellular methods
 * need. The host activity's onStart and onStop reconnect and disconnect the stub. State callbacks
 * keep mStatePaused current, so onObbContinueDownload can toggle between pausing and continuing.
 */
package com.priradex.ane.fun;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.b_2;
import com.google.android.vending.expansion.downloader.c_2;
import com.google.android.vending.expansion.downloader.d;
import com.google.android.vending.expansion.downloader.e;
import com.google.android.vending.expansion.downloader.f;
import com.google.android.vending.expansion.downloader.g;
import com.google.android.vending.expansion.downloader.h;
import com.priradex.ane.NPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NObbDownloader implements f {
	
	private static String TAG = "NDownloadObb";

    private g mRemoteService;

    private h mDownloaderClientStub;
    
    /**
     * Starts at 0, so the first setState with any nonzero value notifies Unity; repeats of the
     * current state are filtered out.
     */
    private int mState;

    private boolean mStatePaused;
    
    private Activity activity;
    
    public NObbDownloader(Activity activity) {
        super();
        this.activity = activity;
    }
    
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            UnityPlayer.UnitySendMessage("Game","setObbDownloadState",activity.getString(e.a(mState)));
        }
    }

    private void setPausedState(boolean paused) {
        mStatePaused = paused;
    }
    
    /**
     * Works as a toggle: a paused download is continued and a running one is paused.
     * mRemoteService is assigned only in onServiceConnected, which must have run first.
     */
    public void onObbContinueDownload() {
        if (mStatePaused) {
            mRemoteService.requestContinueDownload();
        } else {
            mRemoteService.requestPauseDownload();
        }
    }
    
    /**
     * Depends on mRemoteService from onServiceConnected, like onObbContinueDownload.
     */
    public void onObbResumeDownloadOnCell() {
        // allow downloading over cellular
        mRemoteService.setDownloadFlags(1);
        mRemoteService.requestContinueDownload();
    }

    //------------------------ IDownloaderClient
    
    @Override
    public void onServiceConnected(Messenger m) {
        Log.v(TAG, "onServiceConnected");
        mRemoteService = d.a(m);
        // onClientUpdated is given a value from mDownloaderClientStub, so this relies on
        // startDownloadObb having created the stub.
        mRemoteService.onClientUpdated(mDownloaderClientStub.a());
    }
    
    @Override
    public void onDownloadStateChanged(final int newState) {
    	Log.v(TAG, "onDownloadStateChanged");
        // setState runs before the switch, so Unity gets the state text even for the completed
        // state. That case returns early, so mStatePaused keeps its previous value.
        setState(newState);
        boolean showCellMessage = false;
        boolean paused = true;
        switch (newState) {
        case 1:
        case 2:
        case 3:
        case 4:
            // idle, fetching URL, connecting or downloading
            paused = false;
            break;
        case 5:
            // completed
        	onFinishDownload();
        	return;
        case 8:
        case 9:
            // paused until downloading over cellular is allowed
            showCellMessage = true;
            break;
        default:
            break;
        }
        // Unity receives -1 while running, 1 for states 8 and 9, and 0 for any other state value.
        if(paused){
        	if(showCellMessage){
        		UnityPlayer.UnitySendMessage("Game","setObbDownloadPausedByWifi", "1"); 
        	} else {
        		UnityPlayer.UnitySendMessage("Game","setObbDownloadPausedByWifi", "0"); 
        	}
        } else {
        	UnityPlayer.UnitySendMessage("Game","setObbDownloadPausedByWifi", "-1"); 
        }
        setPausedState(paused);
    }
    
    @Override
    public void onDownloadProgress(b_2 progress) {
        Log.v(TAG, "onDownloadProgress: " + progress.b);
        // Field d is sent as mCurrentSpeed, b as mOverallProgress, a as mOverallTotal and c as
        // mTimeRemaining. If a put fails, the JSON is still sent with the keys already added.
        JSONObject ret = new JSONObject();
        try {
			ret.put("mCurrentSpeed", progress.d);
        	ret.put("mOverallProgress", progress.b);
        	ret.put("mOverallTotal", progress.a);
        	ret.put("mTimeRemaining", progress.c);
 		} catch (JSONException e) {
 			e.printStackTrace();
 		}
        UnityPlayer.UnitySendMessage("Game","onObbDownloadProgress",ret.toString());
    }
    
    /**
     * 下载游戏Obb资源文件
     */
    public void startDownloadObb()
    {
    	Log.v(TAG, "startDownloadObb");
		// Each call creates a new stub, replacing the field, and connects it to the activity
		// before the download is requested.
		mDownloaderClientStub = c_2.a(this, NDownloaderService.class);
		mDownloaderClientStub.a(activity);
		
        try {
            // Build PendingIntent used to open this activity when user
            // taps the notification.
            Intent notifierIntent = NPlayerActivity.instance.getIntent();
            Intent intentToLaunchThisActivityFromNotification =
                new Intent(activity, activity.getClass());
            intentToLaunchThisActivityFromNotification.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToLaunchThisActivityFromNotification.setAction(notifierIntent.getAction());

            if (notifierIntent.getCategories() != null) {
                for (String category : notifierIntent.getCategories()) {
                	intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }

            Log.v(TAG, "startDownloadObb ing");
            PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        activity, 0, intentToLaunchThisActivityFromNotification,
                        PendingIntent.FLAG_UPDATE_CURRENT);
         // Request to start the download
            int startResult = c_2.a(activity, pendingIntent, NDownloaderService.class);
            Log.v(TAG, "startDownloadObb startResult");
            if (startResult != 0) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Cannot find own package! MAYDAY!");
            e.printStackTrace();
        }
    }
    
    private void onFinishDownload(){
    	UnityPlayer.UnitySendMessage("Game","onObbDownloadFinish","finish"); 
    }

    /**
     * onStop and onStart do nothing until startDownloadObb has created the stub.
     */
    public void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.b(activity);
        }
    }
    
    public void onStart() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.a(activity);
        }
    }

    public void onDestroy() {
    }
}
