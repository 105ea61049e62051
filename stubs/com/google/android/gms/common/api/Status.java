package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (not the real library): 0 is success.
 */
public final class Status
{
	private final int mStatusCode;

	public Status(int statusCode)
	{
		mStatusCode = statusCode;
	}

	/**
	 * Only 0 counts here; the real Status also treats negative codes, such as cached success, as
	 * success.
	 */
	public boolean isSuccess()
	{
		return mStatusCode == 0;
	}
}
