package app.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import app.download.manager.DownloadManager;

/** Takes the clicks on the download notifications. */
public class PushClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String savePath = intent.getStringExtra("save_path");
		String url = intent.getStringExtra("re_download");
		if (savePath != null) {
			installApp(context, savePath);
		} else if (url != null) {
			DownloadManager.getInst(context).reDownload(url);
		}
	}

	public static void installApp(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
