package com.google.android.gms.games.quest;

/**
 * Stand-in for Play Games (not the real library).
 */
public interface QuestUpdateListener
{
	void onQuestCompleted(Quest quest);
}
