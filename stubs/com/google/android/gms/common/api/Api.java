package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (not the real library): names an API a client asks for.
 */
public final class Api
{
	private final String mName;

	public Api(String name)
	{
		mName = name;
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
