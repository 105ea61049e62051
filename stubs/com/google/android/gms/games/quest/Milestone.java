package com.google.android.gms.games.quest;

/**
 * Stand-in for Play Games (not the real library): a quest's step, reached when its event has been
 * counted targetProgress times.
 */
public class Milestone
{
	private final String mMilestoneId;
	final String mEventId;
	final long mTargetProgress;
	long mCurrentProgress = 0;

	public Milestone(String milestoneId, String eventId, long targetProgress)
	{
		mMilestoneId = milestoneId;
		mEventId = eventId;
		mTargetProgress = targetProgress;
	}

	public String getMilestoneId()
	{
		return mMilestoneId;
	}

	public long getCurrentProgress()
	{
		return mCurrentProgress;
	}
}
