package com.priradex.ane;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class NAPI
{
	/**
	 * The application's manifest meta-data string for the key, read through
	 * NPlayerActivity.instance. Null when there is none.
	 */
	public static String getMetaDataValue(String key)
	{
		try {
			ApplicationInfo info = NPlayerActivity.instance.getPackageManager().getApplicationInfo(
					NPlayerActivity.instance.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
