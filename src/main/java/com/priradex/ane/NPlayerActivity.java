/*
 * Hosts the Unity player and connects Android lifecycle callbacks to the OBB downloader and the
 * shared EventBus. It also exposes the launching intent's URI data to game code. onCreate stores
 * the static instance, builds the NObbDownloader and plays the logo video, then parses the URI.
 * onResume parses it again, so getUriScheme reflects whatever getIntent returns at that point. The
 * OBB methods at the end simply forward to the downloader, and start, stop and destroy events
 * reach it before the Unity base class handles them.
 */
package com.priradex.ane;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import b.a.a.a.a_2;

import com.priradex.ane.fun.EventBus;
import com.priradex.ane.fun.InputWindow;
import com.priradex.ane.fun.NObbDownloader;
import com.priradex.ane.fun.VideoPlayer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NPlayerActivity extends UnityPlayerActivity
{
	static String TAG = "NPlayerActivity";
	static Runnable finish;
	static Runnable onValueChanged;
	private NObbDownloader downloader;
	
	/**
	 * Assigned in onCreate and read statically, for example by NObbDownloader.startDownloadObb to
	 * copy the launch intent; it is null until the first onCreate runs.
	 */
	public static NPlayerActivity instance;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;

		// Created before anything else can call it, because onStart, onStop and onDestroy use the
		// downloader without a null check.
		downloader = new NObbDownloader(this);
		
		EventBus.getInstance().onCreate();
		a_2.a().a(this, null);
		a_2.a().a(this);

		Log.i(TAG, "onCreate: Start Play Logo.mp4");
		
		playSplash();
		handleUriScheme();
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			a_2.a().a(this);
		}
		
		// The immersive flags are OR-ed onto the current visibility on every focus gain, so bits
		// set elsewhere are kept; the KITKAT check covers IMMERSIVE_STICKY.
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
	
	public UnityPlayer getUnityPlayer()
	{
		return mUnityPlayer;
	}

	private void playSplash()
	{
		VideoPlayer.Play(this, "Logo.mp4", false,null,false);
	}

	protected void onStop()
	{
		downloader.onStop();
		Log.d("ANE", "NativeExtension onStop");
		super.onStop();
		EventBus.getInstance().onStop();
	}

	protected void onDestroy()
	{
		downloader.onDestroy();
		Log.d("ANE", "NativeExtension onDestroy");
		super.onDestroy();
		EventBus.getInstance().onDestroy();
		
	}

	protected void onResume()
	{
		Log.d("ANE", "NativeExtension  onResume");
		super.onResume();
		EventBus.getInstance().onResume();
		handleUriScheme();
	}

	protected void onPause()
	{
		Log.d("ANE", "NativeExtension onPause");
		super.onPause();
		EventBus.getInstance().onPause();
	}

	protected void onStart()
	{
		downloader.onStart();
		super.onStart();
		EventBus.getInstance().onStart();
	}

	protected void onRestart()
	{
		super.onRestart();
		EventBus.getInstance().onRestart();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) 
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EventBus.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Unlike the other callbacks, EventBus sees activity results before the Unity base class
		// does.
		EventBus.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		EventBus.getInstance().onNewIntent(intent);
	}
	InputWindow iw;
	
	public void startDownloadObb()
	{
		downloader.startDownloadObb();
	}
	
	public void onObbContinueDownload() {
		downloader.onObbContinueDownload();
	}
	
	public void onObbResumeDownloadOnCell() {
		downloader.onObbResumeDownloadOnCell();
	}
	
    private String schemeStr;
	
    private void handleUriScheme()
    {
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        Uri uri = intent.getData();
        Log.d("ANE","handleUriScheme scheme:" + scheme);
        if (uri != null) {
            JSONObject jsonValue = new JSONObject();
            try {
                jsonValue.put("host", uri.getHost());
                jsonValue.put("dataString", intent.getDataString());
                jsonValue.put("path", uri.getPath());
                jsonValue.put("path1", uri.getEncodedPath());
                jsonValue.put("queryString", uri.getQuery());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            schemeStr = jsonValue.toString();
            Log.d("ANE", "handleUriScheme json:" + schemeStr);
        } else {
            schemeStr = "";
        }
    }
	
	/**
	 * Returns null only before onCreate has run handleUriScheme; after that it returns either JSON
	 * text or an empty string.
	 */
	public String getUriScheme()
    {
        return schemeStr;
    }
}
