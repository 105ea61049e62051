package com.facebook;

import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

/**
 * Stand-in for the Facebook SDK (not the real library): logs each app event, with its parameters
 * in name order, under "facebook".
 */
public class AppEventsLogger
{
	AppEventsLogger()
	{
	}

	public void logEvent(String eventName)
	{
		Log.i("facebook", "logEvent " + eventName);
	}

	public void logEvent(String eventName, Bundle parameters)
	{
		StringBuilder text = new StringBuilder("logEvent " + eventName);
		for (String key : new TreeSet<String>(parameters.keySet()))
			text.append(' ').append(key).append('=').append(parameters.get(key));
		Log.i("facebook", text.toString());
	}
}
