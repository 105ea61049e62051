package com.google.android.gms.games.achievement;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Play Games achievements (not the real library): keeps the unlocked ones.
 */
public class Achievements
{
	private final Set<String> mUnlocked = new HashSet<String>();

	public synchronized void unlock(GoogleApiClient apiClient, String id)
	{
		Log.i("playgames", "unlock " + id + (mUnlocked.add(id) ? "" : " (already unlocked)"));
	}
}
