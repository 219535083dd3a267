package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.MainLooper;
import app.activity.SplashActivity;

import static app.splash.widget.CountdownCloseViewTest.countdownOf;

import game.GameActivity;

/** The app's start, as the README runs it: launcher, unpacking, splash countdown, the game. */
@RunWith(RobolectricTestRunner.class)
public class DataUnpackActivityTest {
	private final File unpacked = new File("/data/data/app.launcher/gamedata");

	@After
	public void removeUnpacked() throws Exception {
		File[] files = unpacked.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		unpacked.delete();
		unpacked.getParentFile().delete();
	}

	@Test
	public void firstLaunchUnpacksThenTheSplashOpensTheGame_laterLaunchesGoStraightToTheSplash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		say("launcher intent opens " + launcher.getName());
		unpacked.mkdirs();
		Files.write(new File(unpacked, "keep.txt").toPath(), "already here".getBytes());

		Robolectric.buildActivity(launcher, launch).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		say("progress dialog shown while the archives unpack");
		MainLooper.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent splash = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertEquals("level=1\n", read(new File(unpacked, "config.txt")));
		assertEquals("already here", read(new File(unpacked, "keep.txt")));
		assertEquals("obb data\n", read(new File(Environment.getExternalStorageDirectory(), "gameobb/main.obb")));
		say("unpacked " + unpacked + " and the obb archive onto external storage; opening the splash");

		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, splash).setup();
		for (int second = 0; second < 4; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(second == 0 ? 0 : 1));
			say("countdown " + countdownOf(controller.get()).getText());
		}
		Intent game = shadowOf(app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
		Robolectric.buildActivity(GameActivity.class, game).setup();
		say("game activity started: " + game.getComponent().getClassName());

		Robolectric.buildActivity(launcher, launch).setup();
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		say("second launch opens the splash at once");
	}

	@Test
	public void aFailedUnpackIsTriedAgainOnTheNextLaunch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		unpacked.getParentFile().mkdirs();
		Files.write(unpacked.toPath(), "a file where the folder goes".getBytes());
		Robolectric.buildActivity(DataUnpackActivity.class).setup();
		MainLooper.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		unpacked.delete();
		Robolectric.buildActivity(DataUnpackActivity.class).setup();
		MainLooper.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("level=1\n", read(new File(unpacked, "config.txt")));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	private static void say(String step) {
		System.out.println("[start] " + step);
	}
}
