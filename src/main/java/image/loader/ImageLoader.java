package image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageLoader {

	public interface OnPictureAction {
		void onLoadBitmap(Bitmap bitmap);
	}

	/**
	 * On a worker thread, fetches url into path when that file is missing, decodes it and hands
	 * the bitmap to the action on the main thread; a picture that can't be had is not handed on.
	 */
	public static void loadPicture(final String url, final String path, final OnPictureAction action) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				File file = new File(path);
				if (!file.exists()) {
					fetch(url, file);
				}
				final Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							action.onLoadBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}

	private static void fetch(String url, File file) {
		try {
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			file.delete();
		}
	}
}
