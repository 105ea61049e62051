/*
 * Drives a launch without naming any screen. It reads the launcher intent from the manifest,
 * builds that activity, then idles the main looper every 10 ms for up to 10 seconds until some
 * activity is started. It then lists the files copied under the app's external data folder.
 * Finally it builds the started screen from the recorded intent and prints the view its content
 * shows. A launcher that starts nothing ends in an assertion error.
 */
package com.belrevex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.belrevex.divinecomedy.DivineComedyLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): Android's part in starting the app, on Robolectric. A device with
 * storage mounted and 2 GB free; the manifest's launcher intent starts the launcher, which copies
 * the game data and hands over to the main screen. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// There are 1<<19 free and available blocks of the shadow's 4096-byte size, which gives 2
		// GB free out of 4 GB in total.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("launcher intent: " + launch);
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Robolectric.buildActivity(launcher, launch).setup();
		Intent next = null;
		// The copy finishes on another thread, so the looper is idled again and again to deliver
		// what it posts; 1000 passes of 10 ms bound the wait.
		for (int i = 0; i < 1000 && next == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		if (next == null)
			throw new AssertionError(DivineComedyLogin.class.getSimpleName() + " started no screen");
		File data = new File(app.getExternalFilesDir(null), "data");
		System.out.println("copied into " + data + ":");
		list(data, "");
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		System.out.println("started " + main.getClass().getName() + ", showing " + content.getChildAt(0).getClass().getName());
	}

	private static void list(File dir, String prefix)
	{
		// Recurses into folders, so each file prints with its path relative to the data folder.
		for (File f : dir.listFiles()) {
			if (f.isDirectory())
				list(f, prefix + f.getName() + "/");
			else
				System.out.println("  " + prefix + f.getName() + " (" + f.length() + " bytes)");
		}
	}
}
