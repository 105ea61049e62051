package com.google.android.gms.games.quest;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games quests (not the real library). It holds the quests that a game's console
 * would publish (a test adds them to held); a quest whose milestone event reaches its target is
 * reported to the registered listener, and a claim succeeds only for a held quest and milestone.
 */
public class Quests
{
	/** No selector: every quest. */
	public static final int[] SELECT_ALL_QUESTS = {};

	public interface LoadQuestsResult extends Result
	{
		QuestBuffer getQuests();
	}

	public interface ClaimMilestoneResult extends Result
	{
		Quest getQuest();
	}

	public final List<Quest> held = new ArrayList<Quest>();
	private QuestUpdateListener mListener = null;

	/**
	 * Selectors, sort order and the reload flag are ignored: every held quest comes back in list
	 * order, while the real service filters by selector.
	 */
	public PendingResult<LoadQuestsResult> load(GoogleApiClient apiClient, int[] questSelectors, int sortOrder, boolean forceReload)
	{
		final QuestBuffer buffer;
		synchronized (this) {
			buffer = new QuestBuffer(held);
		}
		Log.i("playgames", "load quests " + buffer.getCount());
		return new PendingResult<LoadQuestsResult>(new LoadQuestsResult() {
			public Status getStatus() {
				return new Status(0);
			}

			public QuestBuffer getQuests() {
				return buffer;
			}
		});
	}

	public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient apiClient, String questId, String milestoneId)
	{
		Quest found = null;
		synchronized (this) {
			// Progress is not checked and nothing is marked claimed, so a matching milestone is
			// granted every time; the real service refuses a milestone already claimed.
			for (Quest quest : held) {
				if (quest.getQuestId().equals(questId) && quest.getCurrentMilestone().getMilestoneId().equals(milestoneId))
					found = quest;
			}
		}
		Log.i("playgames", "claim " + questId + " " + milestoneId + (found != null ? " granted" : " refused"));
		final Quest quest = found;
		return new PendingResult<ClaimMilestoneResult>(new ClaimMilestoneResult() {
			public Status getStatus() {
				return new Status(quest != null ? 0 : 1);
			}

			public Quest getQuest() {
				return quest;
			}
		});
	}

	public synchronized void registerQuestUpdateListener(GoogleApiClient apiClient, QuestUpdateListener listener)
	{
		Log.i("playgames", "registerQuestUpdateListener");
		mListener = listener;
	}

	/**
	 * Called by the stand-in's Events: advances the quests that count this event.
	 */
	public void onEventIncremented(String eventId, int amount)
	{
		List<Quest> completed = new ArrayList<Quest>();
		QuestUpdateListener listener;
		synchronized (this) {
			for (Quest quest : held) {
				Milestone milestone = quest.getCurrentMilestone();
				if (milestone.mEventId.equals(eventId) && milestone.mCurrentProgress < milestone.mTargetProgress) {
					milestone.mCurrentProgress = Math.min(milestone.mTargetProgress, milestone.mCurrentProgress + amount);
					if (milestone.mCurrentProgress == milestone.mTargetProgress)
						completed.add(quest);
				}
			}
			listener = mListener;
		}
		for (Quest quest : completed) {
			Log.i("playgames", "quest completed " + quest.getQuestId());
			if (listener != null)
				listener.onQuestCompleted(quest);
		}
	}
}
