/*
 * Produces a device identifier prefixed with a caller-given domain and keeps it in two stores: a
 * private SharedPreferences entry and a udid.tps file in the app's external Documents directory.
 * GetDeviceId reads both stores and copies a value found in one into the other when that one is
 * empty. Only when both are empty does it call GenerateNewUdid, which hashes a random UUID joined
 * with an IMEI, MAC or Android ID and writes the result to both stores. getUDID stands apart and
 * hashes Build.SERIAL instead.
 */
package com.priradex.ane.fun;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceId
{
	private final static String ShareName = "minigame_tps_share";
	private final static String ShareKey = "ShareUdid";
	private final static String SdcardFileName = "udid.tps";

	private final static String LogKey = "get_udid";
	
    /**
     * Build.SERIAL is read by reflection, and any failure leaves serial empty, so every such
     * device then gets the same hash of an empty string. A NoSuchAlgorithmException makes the
     * method return an empty string.
     */
    @TargetApi(Build.VERSION_CODES.O)
	public static String getUDID(Context context)
	{
		/**
		 * android 2.3 及以上可以使用 Build.SERIAL。
		 */
		String serial = "";
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
		{
			try
			{
				serial = Build.class.getField("SERIAL").get(null).toString();
			}
			catch (Exception exception)
			{
			}
		}

		String ret = "";
		try
		{
			ret = DevTools.EncoderByMd5(serial);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Example: if prefs are empty and the file holds abc, abc is copied into prefs and domain_abc
	 * is returned. If prefs hold abc and the file is missing, abc is written to the file. If both
	 * hold different values, the prefs value wins and neither store is rewritten.
	 */
	public static String GetDeviceId(String domain, Context context)
	{
		String result = GetUdidForShare(context);
		String sdcardStr = GetUdidForSdcard(context);
		if(TextUtils.isEmpty(result) && !TextUtils.isEmpty(sdcardStr))
		{
			result = sdcardStr;
			SaveUdidToShare(context, result);
		}
		
		if (TextUtils.isEmpty(result))
		{
			result = GenerateNewUdid(context);
		}
		else if(TextUtils.isEmpty(sdcardStr)){
			SaveUdidToSdcard(context, result);
		}
		
		Log.v(LogKey, domain + "_" + result);
		return domain + "_" + result;
	}
	
	/**
	 * The base is 32 hex characters, a UUID with its four hyphens removed. One suffix is added, in
	 * priority order IMEI, then MAC, then Android ID; a null Android ID becomes "_null" through
	 * concatenation. If hashing throws, the unhashed string is stored and returned.
	 */
	private static String GenerateNewUdid(Context context){
		String result = UUID.randomUUID().toString().replaceAll("-", "");

		String imei = GetImei(context);
		String mac = GetMacAddress(context);
		String androidId = GetAndroidId(context);

		if (!TextUtils.isEmpty(imei))
		{
			result += "_" + imei;
		}
		else if (!TextUtils.isEmpty(mac))
		{
			result += "_" + mac;
		}
		else
		{
			result += "_" + androidId;
		}
		try
		{
			result = DevTools.EncoderByMd5(result);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		SaveUdidToShare(context, result);
		SaveUdidToSdcard(context, result);
		return result;
	}

	/**
	 * On Q and later this returns the Android ID rather than a telephony value. Below Q it needs
	 * READ_PHONE_STATE to be granted. An exception, null or empty result falls back to
	 * GetMacAddress, which may itself return null.
	 */
	public static String GetImei(Context context)
	{
		String ret = null;
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				ret = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			else if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==  PackageManager.PERMISSION_GRANTED) {
        		ret = tm.getDeviceId();
        		Log.v(LogKey, "GetDeviceId-->" + ret);
        	} else {
        		Log.e(LogKey, "no permission " + Manifest.permission.READ_PHONE_STATE);
        	}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		if ((ret == null) || ("".equals(ret)))
		{
			ret = GetMacAddress(context);
		}

		return ret;
	}

	/**
	 * Returns null when ACCESS_WIFI_STATE is not granted; otherwise it returns whatever WifiInfo
	 * reports.
	 */
	public static String GetMacAddress(Context context)
	{
		String ret = null;
		if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) ==  PackageManager.PERMISSION_GRANTED) {
        	WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        	WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
       		ret = wifiInfo.getMacAddress();
    	} else {
    		Log.e(LogKey, "no permission " + Manifest.permission.ACCESS_WIFI_STATE);
    	}
		return ret;
	}

	public static String GetAndroidId(Context context)
    {
		return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

	/**
	 * Any exception is swallowed and reported as null, the same result as a missing key.
	 */
	private static String GetUdidForShare(Context context)
	{
		try
		{
			SharedPreferences shareP = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
			String result = shareP.getString(ShareKey, null);
			Log.v(LogKey, "GetUdidForShare-->" + result);
			return result;
		}
		catch (Exception e)
		{
			
		}
		return null;
	}

	private static void SaveUdidToShare(Context context, String udid)
	{
		try
		{
			SharedPreferences shareP = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shareP.edit();
			editor.putString(ShareKey, udid);
	
			// commit writes synchronously and returns false on failure. In that case the value is
			// queued again with apply, which writes asynchronously and reports no result.
			boolean result = editor.commit();
			if (!result)
			{
				editor.putString(ShareKey, udid).apply();
			}
		}
		catch (Exception e)
		{
			
		}
	}
	
	private static String GetUdidForSdcard(Context context){
		// getExternalFilesDir returns null when shared storage is unavailable, and this method
		// then returns null.
		File documentsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
	    if(null != documentsDir){
	    	String result = ReadFile(documentsDir, SdcardFileName);
	    	Log.v(LogKey, "isFileExist-->" + result + " from DIRECTORY_DOCUMENTS!");
	    	return result;
	    }
		else{
			Log.v(LogKey, "GetUdidForSdcard-->null");
		}
		return null;
	}
	
	private static void SaveUdidToSdcard(Context context, String udid){
		
		File documentsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
	    File udidFile = new File(documentsDir, SdcardFileName);
		// A null udid writes nothing. Otherwise the file is overwritten with the id's bytes in the
		// platform default charset.
		if(null != udid){
			try (FileOutputStream fos = new FileOutputStream(udidFile)) {
				fos.write(udid.getBytes());
				Log.v(LogKey, "SaveUdidToSdcard-->" + udid + " to DIRECTORY_DOCUMENTS!");
			} catch (IOException e) {
				Log.e(LogKey, "error writing " + udidFile, e);
			}
		}
		
		
	}

	public static String ReadFile(File folder, String fileName)
	{
		String udid = null;
	    try {
	    	File file = new File(folder, fileName);
	    	Log.v(LogKey, file.getPath());
	        try (FileInputStream fis = new FileInputStream(file)) {
	            // available() is taken as the file size, and one read fills the buffer. An empty
	            // file yields an empty string, while a missing file throws, is caught, and yields
	            // null; GetDeviceId treats both as empty.
	            byte[] buffer = new byte[fis.available()];
	            fis.read(buffer);
	            udid = new String(buffer);
	        }
	        Log.v(LogKey, "file udid-->" + udid);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return udid;
	}
}
