package com.google.android.gms.games.quest;

/**
 * Stand-in for Play Games (not the real library): a quest with its current milestone.
 */
public class Quest
{
	private final String mQuestId;
	private final String mName;
	private final Milestone mMilestone;

	public Quest(String questId, String name, Milestone milestone)
	{
		mQuestId = questId;
		mName = name;
		mMilestone = milestone;
	}

	public String getQuestId()
	{
		return mQuestId;
	}

	public String getName()
	{
		return mName;
	}

	public Milestone getCurrentMilestone()
	{
		return mMilestone;
	}
}
