package com.google.android.gms.games.event;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games events (not the real library): keeps each event's total and advances
 * the quests whose milestone counts that event.
 */
public class Events
{
	private final Map<String, Integer> mTotals = new HashMap<String, Integer>();

	public void increment(GoogleApiClient apiClient, String eventId, int incrementAmount)
	{
		int total;
		synchronized (this) {
			Integer old = mTotals.get(eventId);
			total = (old == null ? 0 : old) + incrementAmount;
			mTotals.put(eventId, total);
		}
		Log.i("playgames", "increment " + eventId + " " + incrementAmount + " total " + total);
		Games.Quests.onEventIncremented(eventId, incrementAmount);
	}
}
