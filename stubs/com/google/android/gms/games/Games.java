package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;

/**
 * Stand-in for Google Play Games (not the real library): the services keep in memory what they
 * are sent and log it under "playgames".
 */
public final class Games
{
	public static final Api API = new Api("games");
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();
	public static final Events Events = new Events();
	public static final Quests Quests = new Quests();
}
