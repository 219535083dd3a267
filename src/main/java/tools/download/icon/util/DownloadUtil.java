package tools.download.icon.util;

import android.content.Context;

import image.loader.ImageLoader;

import java.io.File;

public class DownloadUtil {

	/** The cached icon file of that name. */
	public static File getIconPath(Context context, String name) {
		return new File(context.getCacheDir(), name);
	}

	public static void getPicture(String url, String path, ImageLoader.OnPictureAction action) {
		ImageLoader.loadPicture(url, path, action);
	}

	/** The app's icon, the notifications' small icon. */
	public static int getLogo(Context context) {
		return context.getApplicationInfo().icon;
	}
}
