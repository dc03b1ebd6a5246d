// Stand-in for the expansion-file downloader library, which no registry serves: makes the client
// stub, and starts the download service while the expansion file is missing.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

public class c_2
{
	/** The extra that carries the PendingIntent to open when the user taps the download. */
	public static final String EXTRA_PENDING_INTENT = "EPI";

	public static h a(f client, Class<?> serviceClass)
	{
		return new h(client, serviceClass);
	}

	/** 0 when the main expansion file is in the app's obb folder, else 2 once the service is started. */
	public static int a(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException
	{
		String packageName = context.getPackageName();
		int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		if (new File(context.getObbDir(), "main." + versionCode + "." + packageName + ".obb").exists()) {
			return 0;
		}
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return 2;
	}

	public static int a(Context context, Intent intent, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException
	{
		return a(context, (PendingIntent) intent.getParcelableExtra(EXTRA_PENDING_INTENT), serviceClass);
	}
}
