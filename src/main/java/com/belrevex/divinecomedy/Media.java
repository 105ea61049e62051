/*
 * Keeps one lazily made instance holding at most one recorder and one player. Both use the same
 * file under the engine's writable folder, so playback always plays the last recording. Each start
 * first stops whatever is already running. If prepare fails, the object is released and its field
 * cleared, so the stop methods and getMaxAmplitude then find nothing to act on.
 */
package com.belrevex.divinecomedy;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.belrevex.engine.HLHelper;

import java.io.IOException;

/**
 * Voice chat: records the microphone to one AMR file and plays it back.
 */
public class Media
{
	private static Media mInstance = null;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;

	public static Media getInstance()
	{
		if (mInstance == null)
			mInstance = new Media();
		return mInstance;
	}

	public static String getAMRFilePath()
	{
		// The writable path already ends with a separator, so this is a plain join.
		return HLHelper.getWritablePath() + "voice.amr";
	}

	public void startRecordAndFile()
	{
		stopRecordAndFile();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(getAMRFilePath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stopRecordAndFile()
	{
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	public int getMaxAmplitude()
	{
		// Gives 0 while nothing is recording, so callers may poll it at any time.
		return mRecorder != null ? mRecorder.getMaxAmplitude() : 0;
	}

	public void startPlaying()
	{
		stopPlaying();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(getAMRFilePath());
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void stopPlaying()
	{
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
}
