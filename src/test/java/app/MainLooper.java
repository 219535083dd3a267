package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Waits for what worker threads post to the paused main looper. */
public final class MainLooper {

	/** Runs the main looper's ready tasks one at a time until done holds; fails after 10 s. */
	public static void runUntil(BooleanSupplier done) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
		}
	}

	/** Waits for a worker's task to reach the main looper, then runs it. */
	public static void awaitTask() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		runUntil(() -> !looper.isIdle());
		looper.idle();
	}
}
