package app;

import android.app.Application;

import app.crash.CrashHandler;

import app.notify.DownloadNotifier;

public class GameApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
		CrashHandler.getInstance().sendPreviousExceptionInfoToServer();
		DownloadNotifier.getIns(this);
	}
}
