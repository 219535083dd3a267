package app.splash.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.activity.SplashActivity;

import game.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class CountdownCloseViewTest {
	private final Application app = RuntimeEnvironment.getApplication();

	public static CountdownCloseView countdownOf(Activity splash) {
		ViewGroup content = splash.findViewById(android.R.id.content);
		return (CountdownCloseView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void countsDownOneSecondApart_pauseHoldsTheCount_thenOpensTheGame() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		CountdownCloseView view = countdownOf(splash.get());
		assertEquals(View.VISIBLE, view.getVisibility());
		idleSeconds(0);
		assertEquals("3s", view.getText().toString());
		idleSeconds(1);
		assertEquals("2s", view.getText().toString());

		splash.pause();
		idleSeconds(5);
		assertEquals("2s", view.getText().toString());
		assertNull(shadowOf(app).peekNextStartedActivity());
		splash.resume();
		idleSeconds(0);
		assertEquals("2s", view.getText().toString());
		idleSeconds(1);
		assertEquals("1s", view.getText().toString());
		assertFalse(splash.get().isFinishing());
		idleSeconds(1);
		assertEquals("0s", view.getText().toString());
		assertOpenedTheGame(splash.get());
	}

	@Test
	public void aTapSkipsAtOnce() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		countdownOf(splash.get()).performClick();
		assertOpenedTheGame(splash.get());
	}

	@Test
	public void inTheMarketBuildTheViewIsInvisibleButStillCounts() {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putBoolean("MARKET", true);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(View.INVISIBLE, countdownOf(splash.get()).getVisibility());
		idleSeconds(3);
		assertOpenedTheGame(splash.get());
	}

	private static void idleSeconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void assertOpenedTheGame(Activity splash) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
