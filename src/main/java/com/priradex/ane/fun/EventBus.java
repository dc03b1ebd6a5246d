/*
 * A single shared EventBus passes each lifecycle callback to every listener added to it, in the
 * order they were added. Listeners sit in a plain ArrayList, so a listener added twice is called
 * twice. Each dispatch method iterates that list directly, so a listener must not add or remove
 * listeners from inside a callback, or the for-each loop throws ConcurrentModificationException.
 */
package com.priradex.ane.fun;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each of NPlayerActivity's lifecycle callbacks, with its arguments, to every registered
 * listener.
 */
public class EventBus
{
	public interface Listener
	{
		void onCreate();
		void onStart();
		void onRestart();
		void onResume();
		void onPause();
		void onStop();
		void onDestroy();
		void onActivityResult(int requestCode, int resultCode, Intent data);
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
		void onNewIntent(Intent intent);
	}

	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares one
	 * listener list.
	 */
	private static final EventBus instance = new EventBus();
	private final List<Listener> listeners = new ArrayList<Listener>();

	public static EventBus getInstance()
	{
		return instance;
	}

	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(Listener listener)
	{
		// List.remove matches by equals and drops only the first match. A listener that was never
		// added is ignored.
		listeners.remove(listener);
	}

	public void onCreate()
	{
		for (Listener l : listeners) l.onCreate();
	}

	public void onStart()
	{
		for (Listener l : listeners) l.onStart();
	}

	public void onRestart()
	{
		for (Listener l : listeners) l.onRestart();
	}

	public void onResume()
	{
		for (Listener l : listeners) l.onResume();
	}

	public void onPause()
	{
		for (Listener l : listeners) l.onPause();
	}

	public void onStop()
	{
		for (Listener l : listeners) l.onStop();
	}

	public void onDestroy()
	{
		for (Listener l : listeners) l.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (Listener l : listeners) l.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		for (Listener l : listeners) l.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onNewIntent(Intent intent)
	{
		for (Listener l : listeners) l.onNewIntent(intent);
	}
}
