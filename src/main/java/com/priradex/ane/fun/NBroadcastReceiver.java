/*
 * Broadcast receiver that NDownloaderService names as its alarm receiver. It passes the context,
 * the intent and NDownloaderService to c_2.a, and prints the stack trace if a package lookup
 * fails.
 */
package com.priradex.ane.fun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.c_2;

public class NBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
        try {
            c_2.a(context, intent, NDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}
}
