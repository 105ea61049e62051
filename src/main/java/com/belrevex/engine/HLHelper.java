/*
 * Stores the activity and its files-folder path with a trailing separator when init is called. The
 * dialog method posts to that stored activity's UI thread, so init must run before either is used.
 */
package com.belrevex.engine;

import android.app.Activity;

import java.io.File;

/**
 * Java side of the native engine: the writable folder, and the text-input dialog.
 */
public class HLHelper
{
	private static Activity sActivity = null;
	private static String sWritablePath = "";

	public static void init(Activity activity)
	{
		sActivity = activity;
		sWritablePath = activity.getFilesDir().getAbsolutePath() + File.separator;
	}

	public static String getWritablePath()
	{
		return sWritablePath;
	}

	public static void showEditTextDialog(final String title, final String message, final int inputMode, final int inputFlag,
			final int returnType, final int maxLength, final boolean multiline, final String digitsFilter)
	{
		// Dialogs must be built on the UI thread, so the call is posted there whatever thread it
		// comes from.
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new HLEditBoxDialog(sActivity, title, message, inputMode, inputFlag, returnType, maxLength, multiline, digitsFilter).show();
			}
		});
	}

	public static native void setEditTextDialogResult(String text, boolean fromAction);

	public static native void deactiveTextInput();
}
