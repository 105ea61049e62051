package com.AdX.tag;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdX tracking SDK (not the real library): logs the referral request under "adx".
 */
public class AdXConnect
{
	public static void getAdXReferral(Context context, int loggingLevel)
	{
		Log.i("adx", "getAdXReferral " + context.getPackageName() + " " + loggingLevel);
	}
}
