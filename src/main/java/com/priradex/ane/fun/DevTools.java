package com.priradex.ane.fun;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DevTools
{
	/**
	 * Lower-case 32-hex MD5 of the string's UTF-8 bytes.
	 */
	public static String EncoderByMd5(String str) throws NoSuchAlgorithmException
	{
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	/**
	 * 0 when there is no such resource.
	 */
	public static int getResourceId(Context context, String name, String type, String packageName)
	{
		return context.getResources().getIdentifier(name, type, packageName);
	}
}
