package app.download.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import callback.download.listener.DownloadListener;

import entity.download.task.bean.DownloadBean;

public class DownloadManager {
	private static final int WAIT = 0;
	private static final int START = 1;
	private static final int PROGRESS = 2;
	private static final int END = 3;
	private static final int FAILED = 4;

	private static DownloadManager inst;

	private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<DownloadListener>();

	/** The beans handed in, by url, so that a url can be downloaded again. */
	private final Map<String, DownloadBean> mBeans = new ConcurrentHashMap<String, DownloadBean>();

	public static DownloadManager getInst(Context context) {
		synchronized (DownloadManager.class) {
			if (inst == null)
				inst = new DownloadManager();
		}
		return inst;
	}

	public void addIDownloadProgress(DownloadListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Downloads bean.url to bean.savePath on a worker thread; the listeners hear of it on the main
	 * thread.
	 */
	public void download(final DownloadBean bean) {
		mBeans.put(bean.url, bean);
		final Handler handler = new Handler(Looper.getMainLooper());
		post(handler, WAIT, bean, 0, 0, null);
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(bean.url).openConnection();
					int code = conn.getResponseCode();
					if (code / 100 != 2)
						throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
					long total = conn.getContentLength();
					long current = 0;
					post(handler, START, bean, current, total, null);
					File file = new File(bean.savePath);
					file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						current += n;
						post(handler, PROGRESS, bean, current, total, null);
					}
					out.close();
					in.close();
					post(handler, END, bean, current, total, null);
				} catch (IOException e) {
					post(handler, FAILED, bean, bean.currentBytes, bean.totalBytes, e.toString());
				}
			}
		}.start();
	}

	/** Downloads a url that was handed in before once more. */
	public void reDownload(String url) {
		DownloadBean bean = mBeans.get(url);
		if (bean != null)
			download(bean);
	}

	/** The byte counts are set on the main thread, so each listener sees those of its event. */
	private void post(Handler handler, final int event, final DownloadBean bean, final long current,
			final long total, final String errMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				bean.currentBytes = current;
				bean.totalBytes = total;
				for (DownloadListener listener : mListeners) {
					switch (event) {
					case WAIT:
						listener.onDownloadWait(bean);
						break;
					case START:
						listener.onDownloadStart(bean);
						break;
					case PROGRESS:
						listener.onDownloadProgress(bean);
						break;
					case END:
						listener.onDownloadEnd(bean);
						break;
					default:
						listener.onDownloadFailed(bean, errMsg);
					}
				}
			}
		});
	}
}
