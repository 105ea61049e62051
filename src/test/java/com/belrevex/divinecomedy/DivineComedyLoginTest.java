/*
 * Runs the login screen on Robolectric against mounted external storage with a chosen amount of
 * free space, and checks its start-up. The cases are: game assets copied into the app's data
 * folder, a one-time move of the older data folder under the storage root, low space, unmounted
 * storage, and an app folder that can't be written or doesn't exist. Each launch idles the main
 * looper until the next activity starts, because the copy finishes on another thread. Two
 * subclasses override getExternalFilesDir to act as broken devices.
 */
package com.belrevex.divinecomedy;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.belrevex.shenqusea.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DivineComedyLoginTest
{
	private Application app;
	private File oldData;
	private File newData;
	private Intent started;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The older location is a folder named after the package, directly under the storage root;
		// its parent is expected to be gone after migration.
		oldData = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/data");
		newData = new File(app.getExternalFilesDir(null), "data");
		// 2048 MB leaves room to copy; the low-space test lowers it to 500.
		setFreeMB(2048);
	}

	private static void setFreeMB(int mb)
	{
		// With 4096-byte blocks, 1 MB is 256 blocks, so 2048 MB is 524288 blocks.
		int blocks = mb * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
	}

	private static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("utf-8"));
		out.close();
	}

	/** Runs the main looper while the copy thread works, until done holds (5 s at most). */
	private void runUntil(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private DivineComedyLogin launch(Class<? extends DivineComedyLogin> screen) throws InterruptedException
	{
		// The lambda both stores and tests the next started intent, so after the wait started is
		// null only if nothing started within 5 s.
		DivineComedyLogin login = Robolectric.buildActivity(screen).setup().get();
		started = null;
		runUntil(() -> (started = shadowOf(app).getNextStartedActivity()) != null);
		return login;
	}

	@Test
	public void launchCopiesGameDataAndOpensMainScreen() throws Exception
	{
		DivineComedyLogin login = launch(DivineComedyLogin.class);

		assertEquals(DivineComedyMain.class.getName(), started.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// Each copied file must be as long as its asset, with available() on the asset stream
		// taken as its size.
		for (String name : new String[] { "MSYH.hlf", "sq.db", "sq_en.db", "BGM/601.mp3", "BGM/farm.mp3",
				"BGM/BGM000.mp3", "BGM/boss.mp3", "BGM/innercity.mp3" }) {
			assertEquals(name, app.getAssets().open(name).available(), new File(newData, name).length());
		}
	}

	@Test
	public void oldDataFolderIsMigratedOnceWithProgress() throws Exception
	{
		write(new File(oldData, "a.txt"), "a");
		write(new File(oldData, "sub/b.txt"), "bb");
		write(new File(oldData, "sub/c.txt"), "ccc");

		DivineComedyLogin login = launch(DivineComedyLogin.class);

		assertNotNull(started);
		// The progress dialog reached 100 and was closed before the hand-over.
		assertEquals(100, login.dialog.getProgress());
		assertFalse(login.dialog.isShowing());
		assertEquals(1, new File(newData, "a.txt").length());
		assertEquals(3, new File(newData, "sub/c.txt").length());
		assertTrue(app.getSharedPreferences("dc_login", 0).getBoolean("is_rescouce_copy_end", false));
		// The whole package folder under the storage root is removed, not only its data subfolder.
		assertFalse(oldData.getParentFile().exists());

		// A second launch after the done flag is set copies no new file, yet still removes the old
		// folder.
		write(new File(oldData, "d.txt"), "d");
		launch(DivineComedyLogin.class);
		assertNotNull(started);
		assertFalse(new File(newData, "d.txt").exists());
		assertFalse(oldData.getParentFile().exists());
	}

	/** A device whose app folder takes no files: a plain file stands where its parent should be. */
	public static class UnwritableAppFolderLogin extends DivineComedyLogin
	{
		@Override
		public File getExternalFilesDir(String type)
		{
			// The test writes blocked as a plain file, so no folder can be made under it.
			return new File(super.getExternalFilesDir(type), "blocked/files");
		}
	}

	@Test
	public void failedMigrationKeepsOldFolderAndRunsAgainNextStart() throws Exception
	{
		write(new File(oldData, "a.txt"), "a");
		// An empty file at the place where the subclass wants its folder's parent.
		write(new File(app.getExternalFilesDir(null), "blocked"), "");

		launch(UnwritableAppFolderLogin.class);
		assertNotNull(started);
		// The old file stays and the flag stays false, so the next launch with a normal folder
		// migrates it.
		assertTrue(new File(oldData, "a.txt").exists());
		assertFalse(app.getSharedPreferences("dc_login", 0).getBoolean("is_rescouce_copy_end", false));

		launch(DivineComedyLogin.class);
		assertEquals(1, new File(newData, "a.txt").length());
		assertFalse(oldData.getParentFile().exists());
	}

	@Test
	public void lowSpaceWarnsAndDropsOldFolderButStillOpensMainScreen() throws Exception
	{
		// At 500 MB free, both tips are shown, the old file is not copied, its folder is still
		// deleted, and the main screen still opens.
		setFreeMB(500);
		write(new File(oldData, "a.txt"), "a");

		launch(DivineComedyLogin.class);

		assertTrue(ShadowToast.showedToast(app.getString(R.string.tc_login_tip09)));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.tc_login_tip08)));
		assertFalse(oldData.getParentFile().exists());
		assertFalse(new File(newData, "a.txt").exists());
		assertNotNull(started);
	}

	@Test
	public void unmountedStorageAlertClosesTheScreen()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DivineComedyLogin login = Robolectric.buildActivity(DivineComedyLogin.class).setup().get();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.tc_login_tip01), shadowOf(alert).getMessage());
		assertEquals(app.getString(R.string.tc_login_tip02), shadowOf(alert).getTitle());
		assertEquals(app.getString(R.string.tc_login_tip03), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The positive button finishes the screen, and no other screen is started.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A device whose app-specific folder cannot be had. */
	public static class NoAppFolderLogin extends DivineComedyLogin
	{
		@Override
		public File getExternalFilesDir(String type)
		{
			// getExternalFilesDir may return null when shared storage can't be used.
			return null;
		}
	}

	@Test
	public void missingAppFolderShowsErrorAndOpensNothing() throws Exception
	{
		Robolectric.buildActivity(NoAppFolderLogin.class).setup();
		String error = app.getString(R.string.android_file_os_error);
		// The error dialog appears only after the copy thread runs, so the looper is idled until
		// it shows with the expected message.
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
