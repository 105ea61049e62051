package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Google Cloud Messaging (not the real library): tells a received message's type
 * from its "message_type" extra, a plain message when there is none. Logs under "gcm".
 */
public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static GoogleCloudMessaging sInstance = null;

	public static synchronized GoogleCloudMessaging getInstance(Context context)
	{
		if (sInstance == null)
			sInstance = new GoogleCloudMessaging();
		return sInstance;
	}

	public String getMessageType(Intent intent)
	{
		String type = intent.getStringExtra("message_type");
		if (type == null)
			type = MESSAGE_TYPE_MESSAGE;
		Log.i("gcm", "getMessageType " + type);
		return type;
	}
}
