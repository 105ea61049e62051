/*
 * Builds the game screen. It stores itself as the shared context, prepares the engine helper and
 * its GL view, then builds a Play Games client that is connected in onStart and disconnected in
 * onStop. When the client connects, the games helper is told that sign-in succeeded. Resume and
 * pause are passed on to the GL view, and resuming also empties the pushed-message box, so the
 * next notification starts a fresh list.
 */
package com.belrevex.divinecomedy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.belrevex.engine.HLGLSurfaceView;
import com.belrevex.engine.HLHelper;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * The game screen: hosts the native engine's view and the Play Games client.
 */
public class DivineComedyMain extends Activity implements GoogleApiClient.ConnectionCallbacks
{
	static
	{
		// Runs when the class is first loaded, so it comes before onCreate builds the view whose
		// renderer calls native methods.
		System.loadLibrary("game");
	}

	public static DivineComedyMain DivineComedyMainobj = null;
	public UiLifecycleHelper uiHelper = null;
	/**
	 * The engine reaches Play Games through this.
	 */
	public GoogleGamesUtil googleGamesUtil = null;
	private GoogleApiClient mGoogleApiClient = null;
	private HLGLSurfaceView mGLView = null;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set first, so getContext returns this screen to the helpers created below.
		DivineComedyMainobj = this;
		uiHelper = new UiLifecycleHelper(this);
		// Must run before anything reads the writable path, such as the voice file path.
		HLHelper.init(this);
		mGLView = new HLGLSurfaceView(this);
		setContentView(mGLView);

		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addApi(Games.API)
				.build();
		googleGamesUtil = new GoogleGamesUtil();
		googleGamesUtil.init(this, mGoogleApiClient);
	}

	public static Context getContext()
	{
		return DivineComedyMainobj;
	}

	public void runOnJavaMainThread(Runnable runnable)
	{
		// The handler was made by the field initialiser on the thread that created the activity,
		// so runnables run on that thread's looper.
		mHandler.post(runnable);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mGLView.onResume();
		GcmIntentService.resetMessageBox();
	}

	@Override
	protected void onPause()
	{
		// The GL view is paused before the activity's own pause.
		mGLView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		mGoogleApiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		googleGamesUtil.doOnSignInSucceeded();
	}
}
