/*
 * Exercises the Play Games helper that the main screen builds. Values set before the client
 * connects are submitted once on connect, and quest events increment, complete and claim quests
 * through the engine. setUp makes Games.Quests.held hold one quest, q1, whose milestone m1
 * completes after two ev1 events. Results are read back from the playgames and engine log tags and
 * from text files the helper writes into the app's data folder.
 */
package com.belrevex.divinecomedy;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.belrevex.engine.HLGLSurfaceView;
import com.belrevex.shenqusea.R;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleGamesUtilTest
{
	private Application app;
	private File data;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		data = new File(app.getExternalFilesDir(null), "data");
		// Created before any screen runs, since the helper's log files are read from here.
		data.mkdirs();
		Games.Quests.held.clear();
		Games.Quests.held.add(new Quest("q1", "Slay", new Milestone("m1", "ev1", 2)));
	}

	private String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(data, name).toPath()), "utf-8");
	}

	private static List<String> log(String tag)
	{
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
	}

	@Test
	public void connectingSendsPendingScoresOnceAndListsQuests() throws Exception
	{
		ActivityController<DivineComedyMain> controller = Robolectric.buildActivity(DivineComedyMain.class).create();
		DivineComedyMain main = controller.get();
		assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof HLGLSurfaceView);
		GoogleGamesUtil util = main.googleGamesUtil;
		// Set after create but before start, while the client is not yet connected, so these wait
		// for onConnected.
		util.updateLevel(12);
		// A zero score is still expected to be submitted.
		util.updateBattleRating(0);
		util.updateHonor(3);
		util.updateCharmScore(4);
		util.updateStableSTR(5);
		util.setBigCity(true);
		util.setGuild(true);
		util.setGraveyard(true);
		util.setCatacombsChampion(true);
		util.setUltraRare(true);

		controller.start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// A second stop and start reconnects; each score and unlock is still expected only once.
		controller.pause().stop().start();
		shadowOf(Looper.getMainLooper()).idle();

		List<String> sent = log("playgames");
		List<String> expected = new ArrayList<String>();
		int[] boards = { R.string.leaderboard_personal_level, R.string.leaderboard_personal_battle_rating,
				R.string.leaderboard_honor, R.string.leaderboard_charm, R.string.leaderboard_stable_strength };
		int[] scores = { 12, 0, 3, 4, 5 };
		for (int i = 0; i < boards.length; i++)
			expected.add("submitScore " + app.getString(boards[i]) + " " + scores[i] + " best " + scores[i]);
		for (int achievement : new int[] { R.string.achievement_big_city, R.string.achievement_i_love_my_guild,
				R.string.achievement_the_graveyard, R.string.achievement_catacombs_champion, R.string.achievement_ultrarare })
			expected.add("unlock " + app.getString(achievement));
		assertEquals(expected, sent.stream().filter(m -> m.startsWith("submitScore ") || m.startsWith("unlock ")).toList());
		assertTrue(sent.contains("registerQuestUpdateListener"));
		// q1 shows progress 0, since no event has been sent yet.
		assertEquals("Current quest details: \nNumber of quests: 1\nQuest: Slay id: q1 progress: 0\n", read("QuestsLog.txt"));
	}

	@Test
	public void completedQuestIsClaimedThroughTheEngine() throws Exception
	{
		DivineComedyMain main = Robolectric.buildActivity(DivineComedyMain.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GoogleGamesUtil util = main.googleGamesUtil;

		util.submitEvent("ev1", 1);
		assertTrue(log("playgames").contains("increment ev1 1 total 1"));
		assertTrue(read("QuestEventLog.txt").endsWith("eventid: ev1, amount: 1"));
		// One of two events leaves the milestone open, so no claim file exists yet.
		assertFalse(new File(data, "Quest_onMilestoneClaimed.txt").exists());

		util.submitEvent("ev1", 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The second event completes q1, the claim goes through the engine on the main looper, and
		// the claim file records the quest id.
		assertTrue(log("engine").contains("sendClaimGoogleQuestRwdReq q1 m1"));
		assertEquals("onMilestoneClaimed......questid=q1", read("Quest_onMilestoneClaimed.txt"));

		// A quest missing from the held list fails its claim, and the file is overwritten with the
		// failure text.
		util.onQuestCompleted(new Quest("q9", "Gone", new Milestone("m9", "ev9", 1)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("result.getStatus().isSuccess() == false", read("Quest_onMilestoneClaimed.txt"));
	}
}
