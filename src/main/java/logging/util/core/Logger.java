package logging.util.core;

import android.util.Log;

public class Logger {
	private static final String TAG = "app";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
