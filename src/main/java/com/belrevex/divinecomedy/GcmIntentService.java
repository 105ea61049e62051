/*
 * Handles push messages handed over by GcmBroadcastReceiver, on IntentService's worker thread.
 * Send-error and deleted types are only logged. Ordinary messages take their payload text and post
 * one notification under a fixed ID, so each push replaces the last. Distinct texts build up in a
 * static list shared by all instances; once it holds more than one, the notification lists them
 * all, and resetMessageBox empties it. The wake lock is released at the end of every intent, even
 * when extras are empty.
 */
package com.belrevex.divinecomedy;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belrevex.shenqusea.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GcmIntentService extends IntentService{

	public static final String TAG="GCM SERVICE";
	/**
	 * Used as both the notification ID and the PendingIntent request code, so each post replaces
	 * the previous notification and its pending intent.
	 */
	private static final int m_uniqueID=68809;
	/**
	 * A "p" value must be longer than this before it is read; the value is not kept.
	 */
	private static final Integer pHashLength = 5;
	/**
	 * Static so the history outlives each service instance; the first constructor call creates it
	 * as a synchronized list.
	 */
	private static List<String> m_msgArr = null;
	
	public GcmIntentService()
	{
		super("GcmIntentService");
		if( m_msgArr == null )
			m_msgArr = Collections.synchronizedList( new ArrayList<String>() );
	}
	
	@Override 
	protected void onHandleIntent(Intent intent) {
	Bundle extras = intent.getExtras();
	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	// The getMessageType() intent parameter must be the intent you received
	// in your BroadcastReceiver.
	String messageType = gcm.getMessageType(intent);
	if (!extras.isEmpty()) { // has effect of unparcelling Bundle
	if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
		sendNotification("Send error: " + extras.toString());
	} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
		sendNotification("Deleted messages on server: " +
				extras.toString());
	// If it's a regular GCM message, do some work.
	} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
		 displayNotification(intent);

		Log.i(TAG, "Received: " + extras.toString());
		}
	}
	// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	private void sendNotification(String msg) 
	{
		Log.i(TAG, msg);
	}
	
	private void displayNotification(Intent intent) {
		Context mContext=getApplicationContext();
		String contentTitle;
		// Stays as the text "null" when no payload key is found.
		CharSequence tickerText = "null";
		Bundle extras = intent.getExtras();
		//fetch application name
		PackageManager pm = mContext.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(mContext.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		// Set application name as contentTitle.
		contentTitle = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

		// Fetch push notification message for "p" and "payload" key
		try 
		{
			for (String key : extras.keySet()) 
			{
				// Keys match regardless of case; if several keys match "payload", the last one
				// read wins.
				if (key.compareToIgnoreCase("p") == 0 && extras.getString(key).length() > pHashLength) 
				{
					extras.getString(key);
				}
				else if (key.compareToIgnoreCase("payload") == 0 && extras.getString(key).length() > 0) 
				{
					// fetch "payload" value as string
					tickerText = extras.getString(key);
				}
				
				Log.d(TAG, String.format("onMessage: %s=%s", key,extras.getString(key)));
			}
		}
		catch(NullPointerException ex)
		{
			// Reached when a "p" or "payload" key holds no string: getString then returns null,
			// length() throws, and the remaining keys are not read.
			tickerText = "no key=msg has been provided.";
		}
		
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		String contentText = tickerText.toString();

		// resetMessageBox clears the list from another thread; holding its lock keeps the counts
		// below valid while they are used.
		NotificationCompat.InboxStyle inboxStyle = null;
		synchronized( m_msgArr )
		{
			// 判断当前要显示的信息是否已经存在
			int m_msgArrSize = m_msgArr.size();
			boolean needAdd = true;
			for( int i = 0; i < m_msgArrSize; i++ )
			{
				// Equal text is added only once. Pushes A, B, A leave [A, B]; the count is 2,
				// contentText becomes "2 " plus more_notification_msg, and the inbox lines are "1.
				// A" and "2. B".
				if( m_msgArr.get( i ).equals( tickerText.toString() ) )
				{
					needAdd = false;
					break;
				}// if
			}// for

			// 加入数组显示
			if( needAdd )
				m_msgArr.add( tickerText.toString() );

			// 获取信息条数 并拼接信息内容
			Integer msgCount = m_msgArr.size();
			// 多条数据显示
			if( ( msgCount ).intValue() > 1 )
			{
				contentText = msgCount.toString() + " " + mContext.getString(R.string.more_notification_msg);
				inboxStyle = new NotificationCompat.InboxStyle();
				inboxStyle.setBigContentTitle( mContext.getString( R.string.msg_details ) );
				for( int i = 0; i < msgCount.intValue(); i++ )
				{
					inboxStyle.addLine( ( i+1 ) + ". " + m_msgArr.get( i ) );
				}// for
			}// if
		}
		
		// 操作设置进入view
		Intent notificationIntent = new Intent( mContext, DivineComedyMain.class );
		// The push extras reach DivineComedyMain on tap; FLAG_UPDATE_CURRENT replaces the extras
		// of the earlier pending intent.
		notificationIntent.putExtras( intent.getExtras() );

		PendingIntent contentIntent = PendingIntent.getActivity( mContext, m_uniqueID, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT );
		
		// 设置消息通知参数
		NotificationCompat.Builder builder = new NotificationCompat.Builder( mContext.getApplicationContext() );
		builder.setSmallIcon(R.drawable.ic_stat_notify_msg );
		builder.setContentIntent( contentIntent );
		builder.setTicker( tickerText );
		builder.setContentText( contentText );
		builder.setContentTitle( contentTitle );
		if( inboxStyle != null )
			builder.setStyle( inboxStyle );
		builder.setWhen( when );
		builder.setAutoCancel( true );
		builder.setDefaults( Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE );

		// 根据设定的unigqueID开始启动消息通知
		mNotificationManager.notify( m_uniqueID, builder.build() );
	}
	/**
	 * 重置消息框内容
	 */
	public static void resetMessageBox()
	{
		if( m_msgArr != null )
		{
			Log.i( TAG, "clear m_msgArr" );
			// clear on a synchronized list takes the same lock as the synchronized block in
			// displayNotification.
			m_msgArr.clear();
		}// if
	}// resetMessageBox
	
}
