package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services (not the real library): the answer is handed to the callback
 * on the main thread, as the service does.
 */
public class PendingResult<R extends Result>
{
	private final R mResult;

	public PendingResult(R result)
	{
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(mResult);
			}
		});
	}
}
