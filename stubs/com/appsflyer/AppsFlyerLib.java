package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppsFlyer SDK (not the real library): keeps the key and currency and logs each
 * tracking call under "appsflyer".
 */
public class AppsFlyerLib
{
	private static String sKey = null;
	private static String sCurrency = null;

	public static void setAppsFlyerKey(String key)
	{
		sKey = key;
		Log.i("appsflyer", "setAppsFlyerKey " + key);
	}

	public static void setCurrencyCode(String currencyCode)
	{
		sCurrency = currencyCode;
		Log.i("appsflyer", "setCurrencyCode " + currencyCode);
	}

	public static void sendTracking(Context context)
	{
		Log.i("appsflyer", "sendTracking " + context.getPackageName() + " key " + sKey);
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue)
	{
		Log.i("appsflyer", "sendTrackingWithEvent " + eventName + " " + eventValue + " " + sCurrency);
	}
}
