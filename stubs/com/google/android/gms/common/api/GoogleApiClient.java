package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' client (not the real library): the sign-in service is not
 * rebuilt, so connecting always succeeds, reported on the main thread. Logs under "playgames".
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
	}

	private final List<Api> mApis;
	private final ConnectionCallbacks mCallbacks;
	private boolean mConnected = false;

	private GoogleApiClient(Builder builder)
	{
		mApis = builder.mApis;
		mCallbacks = builder.mCallbacks;
	}

	public void connect()
	{
		Log.i("playgames", "connect " + mApis);
		mConnected = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mConnected && mCallbacks != null)
					mCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect()
	{
		Log.i("playgames", "disconnect");
		mConnected = false;
	}

	public static class Builder
	{
		private final List<Api> mApis = new ArrayList<Api>();
		private ConnectionCallbacks mCallbacks = null;

		/**
		 * The context is ignored here, unlike the real builder, which keeps it to reach Play
		 * services.
		 */
		public Builder(Context context)
		{
		}

		public Builder addApi(Api api)
		{
			mApis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			mCallbacks = callbacks;
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(this);
		}
	}
}
