package com.google.android.gms.games.leaderboard;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games leaderboards (not the real library): keeps each board's best score.
 */
public class Leaderboards
{
	private final Map<String, Long> mBest = new HashMap<String, Long>();

	public synchronized void submitScore(GoogleApiClient apiClient, String leaderboardId, long score)
	{
		Long best = mBest.get(leaderboardId);
		// Higher always wins here; real boards may prefer lower scores.
		if (best == null || score > best)
			mBest.put(leaderboardId, score);
		Log.i("playgames", "submitScore " + leaderboardId + " " + score + " best " + mBest.get(leaderboardId));
	}
}
