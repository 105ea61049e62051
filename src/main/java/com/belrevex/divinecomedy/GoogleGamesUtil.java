/*
 * Buffers player scores and achievement flags until a Google Play Games client is connected, then
 * submits them. It also handles quests: it logs the quest list to a file, and completed quests go
 * to native code before being claimed. init must run first, since it stores the activity and
 * client, sets the static _me used by claimGoogleQuestRwd, and builds both callbacks.
 * doOnSignInSucceeded drains the buffered values, registers this object as the quest listener and
 * requests the quest list. Log files go into a data folder under the app's external files
 * directory, and each write replaces that file's earlier contents.
 */
package com.belrevex.divinecomedy;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.belrevex.shenqusea.R;

import java.io.File;
import java.io.FileOutputStream;

public class GoogleGamesUtil implements QuestUpdateListener 
{
	static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
	/**
	 * Set only by init and read by the static claimGoogleQuestRwd, so a claim before init has run
	 * has no instance to use.
	 */
	private static GoogleGamesUtil _me = null;
	public GoogleApiClient _apic  = null;
	private DivineComedyMain _ctx = null;
	private Boolean _firstLauch = true;
	public ResultCallback<Quests.ClaimMilestoneResult>  mClaimMilestoneResultCallback = null; 
	private String sd_path = "";
	/**
	 * -1 means no value is waiting; the update methods store a value, and pushAccomplishments
	 * submits any value of 0 or more and then puts -1 back.
	 */
	private int _level = -1;
	private int _battleRating = -1;
	private int _honor = -1;
	private int _charmScore = -1;
	private int _stableSTR = -1;
	/**
	 * Pending achievement unlocks; each flag set true is unlocked once by pushAccomplishments and
	 * then cleared.
	 */
	private boolean _bigCity = false;
	private boolean _guild = false;
	private boolean _graveyard = false;
	private boolean _catacombsChampion = false;
	private boolean _ultraRare = false;
	private String _currentSaveName = "snapshotWartune";
	/**
	 * One shared callback that writes the loaded quests to QuestsLog.txt; it is built in init, so
	 * loadAndListQuests needs init to have run.
	 */
	private QuestCallback qc = null;

	public Boolean getFirstLauch() {
		return _firstLauch;
	}

	public void setFirstLauch(Boolean _firstLauch) {
		this._firstLauch = _firstLauch;
	}

	/**
	 * If the external files directory is unavailable, sd_path keeps its earlier value, which is
	 * empty on a first call, and writeLogFile then writes nothing.
	 */
	public void init(DivineComedyMain ctx, GoogleApiClient apic)
	{
		_ctx = ctx;	
		_apic = apic;			
		_firstLauch = true;
		
		qc = new QuestCallback(ctx);
		
		File file_dir = _ctx.getExternalFilesDir(null);
		if (file_dir != null) {
			sd_path = file_dir.getAbsolutePath() + File.separator + "data" + File.separator;
		}

		// Kept in a field so the static claim path can reach it through _me; claim results end in
		// onMilestoneClaimed.
		mClaimMilestoneResultCallback = new ResultCallback<Quests.ClaimMilestoneResult>() {
			@Override
			public void onResult(Quests.ClaimMilestoneResult result) {
				onMilestoneClaimed(result);
			}
		};
		
		_me = this;				
	}	
	
	/**
	 * Replaces sd_path + fileName with content encoded as UTF-8. Returns false when no path was
	 * set, or when any exception occurs; the exception is printed and not rethrown.
	 */
	private boolean writeLogFile(String content,String fileName)
	{
		boolean success = false;
		if (sd_path == "") return success;

		try
		{
			// Creates the data folder on first use; FileOutputStream cannot create missing parent
			// folders.
			new File(sd_path).mkdirs();
			FileOutputStream out = new FileOutputStream(sd_path + fileName);
			out.write(content.getBytes("utf-8"));
			out.close();
			success = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return success;
	}
	
	public void setBigCity(boolean _bigCity) {
		this._bigCity = _bigCity;
	}

	public void setGuild(boolean _guild) {
		this._guild = _guild;
	}

	public void setGraveyard(boolean _graveyard) {
		this._graveyard = _graveyard;
	}

	public void setCatacombsChampion(boolean _catacombsChampion) {
		this._catacombsChampion = _catacombsChampion;
	}

	public void setUltraRare(boolean _ultraRare) {
		this._ultraRare = _ultraRare;
	}

	public String getCurrentSaveName() {
		return _currentSaveName;
	}

	public void setCurrentSaveName(String currentSaveName) {
		this._currentSaveName = currentSaveName;
	}
	
	public void updateLevel(int nLevel)
	{
		_level = nLevel;
	}
	
	public void updateBattleRating(int nBattleRating)
	{
		_battleRating = nBattleRating;
	}
	
	public void updateHonor(int nhonor)
	{
		_honor = nhonor;
	}
	
	public void updateCharmScore(int nCharmScore)
	{
		_charmScore = nCharmScore;
	}
	
	public void updateStableSTR(int nStableSTR)
	{
		_stableSTR = nStableSTR;
	}
	
	/**
	 * True only when no leaderboard value is waiting; the achievement flags are not checked.
	 */
	boolean isLeaderboardDataEmpty()
	{
		return _level == -1 && _battleRating == -1 
				&& _honor == -1 && _charmScore == -1
				&& _stableSTR == -1;
	}
	
	/**
	 * Each value is reset right after its submit call is issued, without waiting for the result,
	 * so a second push does not resend it: updateLevel(12) followed by two pushes submits 12 once.
	 */
	void pushAccomplishments() {
		
		if (_level >= 0) 
		{
			Games.Leaderboards.submitScore(_apic, _ctx.getString(R.string.leaderboard_personal_level),_level);
			_level = -1;
		}
		if (_battleRating >= 0) 
		{
			Games.Leaderboards.submitScore(_apic, _ctx.getString(R.string.leaderboard_personal_battle_rating),_battleRating);
			_battleRating = -1;
		}
		if (_honor >= 0) 
		{
			Games.Leaderboards.submitScore(_apic, _ctx.getString(R.string.leaderboard_honor),_honor);
			_honor = -1;
		}
		if (_charmScore >= 0) 
		{
			Games.Leaderboards.submitScore(_apic, _ctx.getString(R.string.leaderboard_charm),_charmScore);
			_charmScore = -1;
		}
		if (_stableSTR >= 0) 
		{
			Games.Leaderboards.submitScore(_apic, _ctx.getString(R.string.leaderboard_stable_strength),_stableSTR);
			_stableSTR = -1;
		}
		
        if (_bigCity) {
        	Games.Achievements.unlock(_apic, _ctx.getString(R.string.achievement_big_city));
        	_bigCity = false;
        }

        if (_guild) {
        	Games.Achievements.unlock(_apic, _ctx.getString(R.string.achievement_i_love_my_guild));
        	_guild = false;
        }

        if (_graveyard) {
        	Games.Achievements.unlock(_apic, _ctx.getString(R.string.achievement_the_graveyard));
        	_graveyard = false;
        }

        if (_catacombsChampion) {
        	Games.Achievements.unlock(_apic, _ctx.getString(R.string.achievement_catacombs_champion));
        	_catacombsChampion = false;
        }

        if (_ultraRare) {
        	Games.Achievements.unlock(_apic, _ctx.getString(R.string.achievement_ultrarare));
        	_ultraRare = false;
        }
    }
    
    /**
     * The log is overwritten on every call, so QuestEventLog.txt holds only the latest event.
     */
    public void submitEvent(String eventId, int amount)
    {
    	Games.Events.increment(_apic, eventId, amount);
        String message = "Submit Google event detail(Only record the last one for now):\neventid: " + eventId + ", amount: " + amount;
		writeLogFile(message,"QuestEventLog.txt");    	
    }
    
    public void loadAndListQuests() 
    {
        // forceReload is true, so cached quest data is not reused; the result arrives later in qc.
        PendingResult<Quests.LoadQuestsResult> pr = Games.Quests.
        	load(_apic, Quests.SELECT_ALL_QUESTS, 1, /* forceReload */ true);
        
        pr.setResultCallback(qc);
    }
    

	/**
	 * Implements the raw ResultCallback type, so onResult casts; a result of any other type would
	 * throw ClassCastException.
	 */
	class QuestCallback implements 
	    ResultCallback 
	{
		Activity m_parent = null;

		public QuestCallback(Activity main) {
			super();
			m_parent = main;
		}

		@Override
		public void onResult(Result result) 
		{
			Quests.LoadQuestsResult r = (Quests.LoadQuestsResult)result;
			// Builds one line per quest with name, id and current milestone progress, then closes
			// the buffer once every entry has been read.
			QuestBuffer qb = r.getQuests();
			String message = "Current quest details: \n";
			message += "Number of quests: " + qb.getCount() + "\n";
			int qCount = qb.getCount();
			for(int i=0; i<qCount; i++)
			{
				message += "Quest: " + qb.get(i).getName() + " id: " + qb.get(i).getQuestId() + " progress: " + qb.get(i).getCurrentMilestone().getCurrentProgress() + "\n";
			}
			qb.close();
			
			writeLogFile(message,"QuestsLog.txt");
		}	
	}

	/**
	 * Does not claim directly: the quest and milestone ids go to native code through
	 * sendClaimGoogleQuestRwdReq, and claimGoogleQuestRwd is the method that issues the claim.
	 */
	@Override
	public void onQuestCompleted(Quest quest) 
	{
		GoogleGamesUtil.sendClaimGoogleQuestRwdReq(quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());		
		writeLogFile("sendClaimGoogleQuestRwdReq......","Quest_onCompleted_claiming_game_rwd.txt");		
	}
	
	public static native void sendClaimGoogleQuestRwdReq(String questid, String milestoneid);
	/**
	 * Static, so it can be called without an instance; it works through _me's client and callback,
	 * with the result going to onMilestoneClaimed.
	 */
	public static void claimGoogleQuestRwd(String questid, String milestoneid)
	{
		Games.Quests.claim(_me._apic, questid,milestoneid).setResultCallback(_me.mClaimMilestoneResultCallback);
	}
	
    /**
     * Only logs the outcome; any exception thrown while reading the result is caught, and its
     * message is written to the same file.
     */
    public void onMilestoneClaimed(Quests.ClaimMilestoneResult result) 
    {
    	try
    	{
            if (result.getStatus().isSuccess()) {
                writeLogFile("onMilestoneClaimed......" + "questid=" + result.getQuest().getQuestId(),"Quest_onMilestoneClaimed.txt");
            	
            } else {
            	writeLogFile("result.getStatus().isSuccess() == false","Quest_onMilestoneClaimed.txt");
            }
    	}
    	catch (Exception uee) {
			uee.printStackTrace();
    		writeLogFile(uee.getMessage(),"Quest_onMilestoneClaimed.txt");
		}
    }
	
    /**
     * Buffered scores are pushed first; the listener is then registered so that later completions
     * reach onQuestCompleted, and last the quest list is requested and logged asynchronously.
     */
    public void doOnSignInSucceeded() 
    {
		pushAccomplishments();
	    Games.Quests.registerQuestUpdateListener(_apic, this);
        loadAndListQuests();
	}
}
