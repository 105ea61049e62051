package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (not the real library): the answer to a call.
 */
public interface Result
{
	Status getStatus();
}
