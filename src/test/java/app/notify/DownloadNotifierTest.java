package app.notify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import app.MainLooper;
import app.download.manager.DownloadManager;
import entity.download.task.bean.DownloadBean;
import server.StandInServer;

/** The Application registers the notifier; a caller hands a DownloadBean to the DownloadManager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotifierTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
	private StandInServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aDownloadShowsItsProgressThenOffersToInstall_aFailedOneDownloadsAgainWhenClicked() throws Exception {
		File served = folder.newFolder("served");
		byte[] apk = new byte[300000];
		new Random(1).nextBytes(apk);
		Files.write(new File(served, "game.apk").toPath(), apk);
		Files.copy(Paths.get("src/main/res/drawable/icon.png"), new File(served, "icon.png").toPath());
		server = new StandInServer(served);

		DownloadBean bean = bean("game.apk", "7");
		DownloadManager.getInst(app).download(bean);
		// What the notification showed after each main-thread task: the icon may arrive after the end.
		StringBuilder shown = new StringBuilder();
		Notification[] finished = new Notification[1];
		MainLooper.runUntil(() -> {
			shown.append(text(7)).append('\n');
			finished[0] = title(7).endsWith("下载完成") ? notification(7) : finished[0];
			return shadowOf(app).peekNextStartedActivity() != null && bean.bitmap != null;
		});
		assertTrue(shown.toString(), Pattern.compile("当前下载进度:[1-9]\\d?\\.\\d%").matcher(shown).find());
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(bean.savePath)));
		Intent click = shadowOf(finished[0].contentIntent).getSavedIntent();
		assertEquals(bean.savePath, click.getStringExtra("save_path"));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(new File(bean.savePath)), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		DownloadBean later = bean("later.apk", "8");
		DownloadManager.getInst(app).download(later);
		MainLooper.runUntil(() -> title(8).endsWith("下载失败"));
		Intent retry = shadowOf(notification(8).contentIntent).getSavedIntent();
		assertEquals(later.url, retry.getStringExtra("re_download"));

		Files.write(new File(served, "later.apk").toPath(), apk);
		notification(8).contentIntent.send();
		MainLooper.runUntil(() -> title(8).endsWith("下载完成"));
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(later.savePath)));
	}

	private DownloadBean bean(String name, String pushId) {
		DownloadBean bean = new DownloadBean();
		bean.url = server.url() + "/files/" + name;
		bean.iconUrl = server.url() + "/files/icon.png";
		bean.apkName = name;
		bean.savePath = new File(folder.getRoot(), "saved/" + name).getPath();
		bean.pushId = pushId;
		return bean;
	}

	private Notification notification(int id) {
		return notifications.getNotification(DownloadNotifier.class.getSimpleName(), id);
	}

	private String title(int id) {
		return extra(id, Notification.EXTRA_TITLE);
	}

	private String text(int id) {
		return extra(id, Notification.EXTRA_TEXT);
	}

	private String extra(int id, String key) {
		Notification notification = notification(id);
		return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(key));
	}
}
