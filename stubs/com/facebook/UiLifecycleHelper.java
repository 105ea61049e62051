package com.facebook;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK (not the real library): gives the activity's event logger.
 * Logs under "facebook".
 */
public class UiLifecycleHelper
{
	private final AppEventsLogger mLogger = new AppEventsLogger();

	public UiLifecycleHelper(Activity activity)
	{
		Log.i("facebook", "UiLifecycleHelper " + activity.getClass().getSimpleName());
	}

	public AppEventsLogger getAppEventsLogger()
	{
		return mLogger;
	}
}
