package data.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "app.db";
	private static final int DATABASE_VERSION = 1;

	public AppDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "reserve" is the null column that DatabaseUtil.insert names.
		db.execSQL("CREATE TABLE " + DatabaseUtil.INTERVAL_TIME
				+ " (show_time INTEGER, interval_time INTEGER, reserve TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
