/*
 * Calls the static helpers the native engine uses, on a fully set-up main screen, and checks their
 * effects through Robolectric shadows and log tags. The areas covered are asset copies, clipboard
 * and intents, storage sizes and folders, the multi-touch switch, voice recording and playback,
 * and analytics events. Methods the engine reaches through JNI are private, so jni invokes them by
 * reflection. tearDown stops recording and playback in the shared Media instance, turns
 * multi-touch back on and clears the static main-screen reference, because all three outlive a
 * test.
 */
package com.belrevex.divinecomedy;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.belrevex.engine.HLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainJniHelperTest
{
	private Activity main;

	@Before
	public void setUp()
	{
		main = Robolectric.buildActivity(DivineComedyMain.class).setup().get();
		// Cleared after setup so that logs from building the screen stay out of the tag lists.
		ShadowLog.clear();
	}

	@After
	public void tearDown()
	{
		Media.getInstance().stopRecordAndFile();
		Media.getInstance().stopPlaying();
		MainJniHelper.setMultiTouchEnabled(true);
		DivineComedyMain.DivineComedyMainobj = null;
	}

	@Test
	public void dataFiles() throws Exception
	{
		assertEquals("2.7.451", MainJniHelper.getDBVersion());
		File db = new File(HLHelper.getWritablePath(), "sq.db");
		// 5000 zero bytes put in place of the database; the copy must overwrite them with the
		// asset's bytes.
		Files.write(db.toPath(), new byte[5000]);
		MainJniHelper.copyDBFile("sq.db");
		assertArrayEquals(main.getAssets().open("sq.db").readAllBytes(), Files.readAllBytes(db.toPath()));
		MainJniHelper.copyLanguage("language_en.txt");
		// The copied language file starts with its version line, which getLanguageVersion returns;
		// an unknown file name yields no version.
		assertEquals("1.0.0\nhello=Hello\n", Files.readString(new File(HLHelper.getWritablePath(), "language_en.txt").toPath()));
		assertEquals("1.0.0", MainJniHelper.getLanguageVersion("language_en.txt"));
		assertEquals("", MainJniHelper.getLanguageVersion("language_xx.txt"));
	}

	@Test
	public void device() throws Exception
	{
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("", "GIFT-42"));
		assertEquals("GIFT-42", MainJniHelper.getClipboardText());
		clipboard.clearPrimaryClip();
		assertEquals("GIFT-42", MainJniHelper.getClipboardText());
		MainJniHelper.jOpenUrl("https://example.com/news");
		assertEquals(Uri.parse("https://example.com/news"), shadowOf(main).getNextStartedActivity().getData());
		MainJniHelper.openAndroidSettingWifi();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		assertEquals(Build.MODEL, MainJniHelper.getModel());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// When storage is mounted, the result is a number and its unit; when it is unmounted, the
		// result is null.
		String[] free = MainJniHelper.getExternCardFreeSize();
		assertEquals("MB", free[1]);
		assertTrue(Float.parseFloat(free[0]) > 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNull(MainJniHelper.getExternCardFreeSize());
		// Sizes under 1024 bytes get no unit; 2048 bytes is 2.0 KB, and 5242880, which is 5 × 1024
		// × 1024, is 5.0 MB.
		assertArrayEquals(new String[] {"512.0", ""}, MainJniHelper.fileSize(512));
		assertArrayEquals(new String[] {"2.0", "KB"}, MainJniHelper.fileSize(2048));
		assertArrayEquals(new String[] {"5.0", "MB"}, MainJniHelper.fileSize(5242880));
		File old = new File(Environment.getExternalStorageDirectory(), main.getPackageName());
		assertTrue(new File(old, "BGM").mkdirs());
		Files.write(new File(old, "BGM/boss.mp3").toPath(), new byte[10]);
		// The old package folder under the storage root is removed along with its contents.
		MainJniHelper.deleteOldRecourceFolder(main);
		assertFalse(old.exists());
		assertFalse(MainJniHelper.hasPayFlag());
		// The pay flag is true only once this file exists in the storage root.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "pay_flag.txt").createNewFile());
		assertTrue(MainJniHelper.hasPayFlag());
	}

	@Test
	public void multiTouch()
	{
		ViewGroup content = main.findViewById(android.R.id.content);
		// Second finger down: the action with pointer index 1 packed into its index bits.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// Each pass sends the same three events. With multi-touch off, only the move with finger 0
		// at index 0 reaches the engine; with it on, all three do.
		for (boolean enabled : new boolean[] {false, true}) {
			MainJniHelper.setMultiTouchEnabled(enabled);
			content.getChildAt(0).dispatchTouchEvent(pointers(secondDown, 0, 1));
			content.getChildAt(0).dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 0, 1));
			// The first finger has lifted; the second moves on.
			content.getChildAt(0).dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 1));
		}
		// Each entry is the masked action, the acting pointer's id, then id:x,y for each pointer
		// sent; 5 is ACTION_POINTER_DOWN and 2 is ACTION_MOVE.
		assertEquals(List.of("nativeTouches 2 0 0:10,50", "nativeTouches 5 1 0:10,50 1:30,50", "nativeTouches 2 0 0:10,50 1:30,50",
				"nativeTouches 2 1 1:30,50"), log("engine"));
	}

	@Test
	public void voiceChat() throws Exception
	{
		String path = HLHelper.getWritablePath() + "voice.amr";
		assertEquals(path, jni("getAMRFilePath"));
		assertEquals(1, jni("startRecordAndFile"));
		// Idled so that any work the call posted to the main thread runs before the recorder is
		// read.
		idle();
		// Read by reflection because the recorder field is private.
		Field field = Media.class.getDeclaredField("mRecorder");
		field.setAccessible(true);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(Media.getInstance()));
		assertEquals(path, recorder.getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(0, jni("getMaxAmplitude"));
		jni("stopRecordAndFile");
		idle();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// The create listener collects each player's shadow, since Media keeps its player private.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Registering media info for the file's data source lets the shadow player prepare it,
		// with a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		jni("startPlayer");
		idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		jni("stopPlayer");
		idle();
		// Stopping releases the player, which the shadow reports as END.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void analytics() throws Exception
	{
		MainJniHelper.SEAFacebookIosBI_Port();
		MainJniHelper.SEAFacebookIosBI_Port("login", "1");
		MainJniHelper.SEA_FBAppEventNameAchievedLevel(12);
		MainJniHelper.SEA_FBAppEventNameActivatedApp();
		MainJniHelper.SEA_FBAppEventNameCompletedRegistration("email");
		MainJniHelper.SEA_FBAppEventNameCompletedTutorial(true, "t1");
		MainJniHelper.SEA_FBAppEventNameCompletedTutorial(false, "t2");
		MainJniHelper.SEA_FBAppEventNamePurchased(3, "gem", "g100", "USD");
		assertNull(jni("getAdXReferral"));
		idle();
		List<String> appsflyer = log("appsflyer");
		// The port call with no arguments logs setting the key and then a tracking send; only the
		// start of the event entry is compared.
		assertEquals(List.of("setAppsFlyerKey YOUR_APPSFLYER_DEV_KEY", "sendTracking com.belrevex.shenqusea key YOUR_APPSFLYER_DEV_KEY"), appsflyer.subList(0, 2));
		assertTrue(appsflyer.get(2).startsWith("sendTrackingWithEvent login 1 "));
		// Each Facebook event logs its name and parameters; a true tutorial success is logged as 1
		// and a false one as 0.
		assertEquals(List.of("logEvent fb_mobile_level_achieved fb_level=12", "logEvent fb_mobile_activate_app",
				"logEvent fb_mobile_complete_registration fb_registration_method=email",
				"logEvent fb_mobile_tutorial_completion fb_content_id=t1 fb_success=1",
				"logEvent fb_mobile_tutorial_completion fb_content_id=t2 fb_success=0",
				"logEvent fb_mobile_purchase fb_content_id=g100 fb_content_type=gem fb_currency=USD fb_num_items=3"), log("facebook"));
		assertEquals(List.of("getAdXReferral com.belrevex.shenqusea 0"), log("adx"));
	}

	/** Fingers with the given ids, at x 10, 30 by id, and y 50. */
	private static MotionEvent pointers(int action, int... ids)
	{
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 + 20 * ids[i];
			coords[i].y = 50;
		}
		// An event at time 0 with one pointer per id; x is 10 + 20 × id, so id 0 sits at 10 and id
		// 1 at 30.
		return MotionEvent.obtain(0, 0, action, ids.length, ids, coords, 0, 1, 1, 0, 0, 0, 0);
	}

	/** As the engine calls them through JNI: these are private. */
	private static Object jni(String name) throws Exception
	{
		Method method = MainJniHelper.class.getDeclaredMethod(name);
		method.setAccessible(true);
		// No target object because the methods are static.
		return method.invoke(null);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> log(String tag)
	{
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
	}
}
