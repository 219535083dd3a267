package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.GameApplication;
import app.MainLooper;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = CrashHandlerTest.RecordingApplication.class)
public class CrashHandlerTest {
	static final List<Throwable> previousHandler = new ArrayList<Throwable>();

	/** The app, started on a process whose default handler records what reaches it. */
	public static class RecordingApplication extends GameApplication {
		@Override
		public void onCreate() {
			Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> previousHandler.add(throwable));
			super.onCreate();
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aCrashIsSavedAndPassedOn_thenSentAtTheNextStartOnceTheServerIsUp() throws Exception {
		StandInServer down = new StandInServer(folder.getRoot());
		System.setProperty("api.server", down.url());
		down.stop();
		IllegalStateException crash = new IllegalStateException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(crash, previousHandler.get(0));

		File[] reports = CrashHandler.getExceptionDirectory(RuntimeEnvironment.getApplication()).listFiles();
		assertEquals(1, reports.length);
		assertTrue(reports[0].getName().endsWith(".ex"));
		String saved = new String(Files.readAllBytes(reports[0].toPath()));
		JSONObject report = new JSONObject(saved);
		assertEquals("1.0", report.getString("versionName"));
		assertTrue(report.getString("STACK_TRACE").contains("java.lang.IllegalStateException: boom"));
		MainLooper.awaitTask();
		assertTrue(reports[0].exists());

		StandInServer server = new StandInServer(folder.getRoot());
		System.setProperty("api.server", server.url());
		CrashHandler.getInstance().sendPreviousExceptionInfoToServer();
		MainLooper.awaitTask();
		assertEquals(1, server.crashReports.size());
		assertEquals(saved, server.crashReports.get(0));
		assertFalse(reports[0].exists());
		server.stop();
	}
}
