/*
 * Records uncaught exceptions and reports them to a crash endpoint. Once init has installed it as
 * the default handler, a crash runs through handleException: the stack trace is logged, a toast is
 * shown, device and version details are collected into a JSON object, and that object is saved as
 * a ".ex" file and then posted. A file is deleted only when its upload succeeds, so
 * sendPreviousExceptionInfoToServer can resend reports kept from earlier runs. All of this shares
 * mContext and mExceptionDir, which init must set first.
 */
package app.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;

import org.json.JSONObject;

import logging.util.core.Logger;

import config.api.ApiConfig;

import http.client.manager.HttpManager;

import request.core.http.callback.RequestCallback;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String EXCEPTION_REPORT_EXTENSION = ".ex";
	private static final String STACK_TRACE = "STACK_TRACE";
	private static final String VERSION_CODE = "versionCode";
	private static final String VERSION_NAME = "versionName";

	private Context mContext;

	private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

	private File mExceptionDir;

	private static CrashHandler instance;

	private CrashHandler() {

	}

	/**
	 * Locking on the class lets only one thread create the instance.
	 */
	public static CrashHandler getInstance() {
		synchronized (CrashHandler.class) {
			if (instance == null)
				instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Keeps the handler that was installed before this one so that uncaughtException can pass the
	 * crash on to it afterwards.
	 */
	public void init(Context ctx) {
		mContext = ctx;
		mDefaultUncaughtExceptionHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		mExceptionDir = getExceptionDirectory(mContext);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// The report is logged, saved and queued for upload before control passes to the earlier
		// handler.
		handleException(throwable);
		if (mDefaultUncaughtExceptionHandler != null) {
			mDefaultUncaughtExceptionHandler.uncaughtException(thread,
					throwable);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex != null) {
			final String exString = throwable2String(ex);
			Logger.e("handleException:----------------------");
			Logger.e(exString);

			// The toast gets its own thread with a prepared Looper because the crashing thread may
			// not have one.
			new Thread() {

				@Override
				public void run() {
					Looper.prepare();
					Toast.makeText(mContext, "程序异常退出", Toast.LENGTH_LONG)
							.show();
					Looper.loop();
				}

			}.start();

			JSONObject json = new JSONObject();
			collectDeviceExceptionInfo(mContext, json);
			// The file name is passed along so that a successful upload can delete exactly this
			// report.
			String name = saveExceptionInfoToFile(exString, json);
			sendExceptionInfoToServer(name, json.toString());
		}
		return true;
	}

	public void sendPreviousExceptionInfoToServer() {
		sendExceptionInfoToServer(mContext);
	}

	private void sendExceptionInfoToServer(final String name, String json) {
		HttpManager.getInst().post(ApiConfig.getCRASH_API(), json, new RequestCallback() {
			@Override
			public void onRequestSuccess(String response) {
				// Deletion happens only on success, so a failed upload leaves the file to be
				// retried by sendPreviousExceptionInfoToServer.
				new File(mExceptionDir, name).delete();
			}

			@Override
			public void onRequestFail(int code, String message) {
				Logger.e("sendExceptionInfoToServer:" + code + " " + message);
			}
		});
	}

	private void sendExceptionInfoToServer(Context ctx) {
		String[] exceptions = getExceptionFiles(ctx);

		// File.list returns null when the directory is missing or cannot be read, so both null and
		// an empty array end the resend.
		if ((exceptions == null) || (exceptions.length <= 0))
			return;

		// Each file is handled on its own, so one unreadable report does not stop the others.
		for (String exception : exceptions) {
			try {
				File exceptionFile = new File(mExceptionDir, exception);
				BufferedInputStream in = new BufferedInputStream(
						new FileInputStream(exceptionFile));

				try {
					byte[] buf = new byte[in.available()];
					in.read(buf);

					sendExceptionInfoToServer(exceptionFile.getName(),
							new String(buf));
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String[] getExceptionFiles(Context ctx) {
		FilenameFilter filefilter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(EXCEPTION_REPORT_EXTENSION);
			}

		};

		// Only names ending in ".ex" are returned, as names relative to mExceptionDir.
		return mExceptionDir.list(filefilter);
	}

	private String saveExceptionInfoToFile(String exString, JSONObject json) {
		String name = "";

		try {
			// The trace is added to the device JSON, so the saved file and the upload carry the
			// same content.
			json.put(STACK_TRACE, exString);

			// The name is the current time in milliseconds plus the extension, for example
			// "12345.ex". If any step throws, an empty name is returned.
			name = System.currentTimeMillis() + EXCEPTION_REPORT_EXTENSION;

			BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(new File(mExceptionDir, name)));
			try {
				out.write(json.toString().getBytes());
			} finally {
				out.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return name;
	}

	public void collectDeviceExceptionInfo(Context ctx, JSONObject json) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				json.put(VERSION_CODE, pi.versionCode);
				json.put(VERSION_NAME, pi.versionName);
			}

			// Reflection copies every declared static field of Build under its own field name.
			// Because the fields are static, get(null) works. An exception stops the copy but
			// keeps the keys already added.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				json.put(field.getName(), field.get(null));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints the full trace of the throwable and then walks getCause until null, printing each
	 * cause's own trace into the same buffer. Returns an empty string if printing throws.
	 */
	public static String throwable2String(Throwable ex) {
		String strExceptionInfo = "";
		try {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);
			Throwable cause = ex.getCause();
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			printWriter.close();

			strExceptionInfo = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strExceptionInfo;
	}

	/**
	 * Uses the external exception directory when storage is mounted and that directory exists or
	 * can be created. Otherwise it falls back to the app's internal files directory.
	 */
	public static File getExceptionDirectory(Context ctx) {
		File dir = null;
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			dir = getExternalExceptionDir(ctx);
		}
		if (dir == null) {
			dir = ctx.getFilesDir();
		}
		return dir;
	}

	private static File getExternalExceptionDir(Context ctx) {
		// Builds <external storage>/Android/data/<package name>/exception and returns null if
		// mkdirs fails.
		File androidDataDir = new File(new File(Environment
				.getExternalStorageDirectory(), "Android"), "data");
		File exceptionDir = new File(new File(androidDataDir, ctx
				.getPackageName()), "exception");
		if (!exceptionDir.exists() && !exceptionDir.mkdirs()) {
			return null;
		}
		return exceptionDir;
	}

}
