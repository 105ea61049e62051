/*
 * Sends GCM broadcasts through the real receiver, runs the service it starts by hand, then checks
 * the notification manager. Messages gather in one notification, which switches to a numbered
 * inbox list once there are two. Tapping it opens the main screen with the last payload, and that
 * screen's resume empties the box. The send-error and deleted-messages types post nothing. The
 * message box is static, so it is reset before and after each test.
 */
package com.belrevex.divinecomedy;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	private Application app;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		GcmIntentService.resetMessageBox();
	}

	@After
	public void tearDown()
	{
		GcmIntentService.resetMessageBox();
		DivineComedyMain.DivineComedyMainobj = null;
	}

	/** Broadcasts a GCM message as the device would and runs the service the receiver starts. */
	private void push(String key, String value)
	{
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(key, value));
		// Idling delivers the broadcast, and the receiver's wakeful start is recorded as a started
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class, started).create();
		// The controller only creates the service, so the intent is handled by a direct call.
		service.get().onHandleIntent(started);
		service.destroy();
	}

	private Notification shown()
	{
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// All messages must share a single notification.
		assertEquals(1, shadowOf(nm).size());
		return shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void messagesGatherInOneNotificationThatOpensTheMainScreen()
	{
		push("payload", "Double gold today");
		Notification n = shown();
		assertEquals("Divine Comedy", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Double gold today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		push("payload", "Boss at 8");
		// The same text twice still gives a count of 2, so the repeat adds nothing to the box.
		push("payload", "Boss at 8");
		n = shown();
		assertEquals("2 new messages", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Message details", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
		CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		assertEquals(2, lines.length);
		assertEquals("1. Double gold today", lines[0].toString());
		assertEquals("2. Boss at 8", lines[1].toString());

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(DivineComedyMain.class.getName(), open.getComponent().getClassName());
		assertEquals("Boss at 8", open.getStringExtra("payload"));

		// Opening the main screen resumes it, which resets the box, so the next push is shown
		// alone with no line list.
		Robolectric.buildActivity(DivineComedyMain.class, open).setup();
		push("payload", "New quest");
		n = shown();
		assertEquals("New quest", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
	}

	@Test
	public void sendErrorAndDeletedMessagesPostNothing()
	{
		push("message_type", "send_error");
		push("message_type", "deleted_messages");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}
}
