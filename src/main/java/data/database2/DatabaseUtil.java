/*
 * Static helpers over one shared SQLite database built by AppDatabaseHelper. Insert, delete,
 * update, query and a transactional bulk replace take a table name and pass their arguments to
 * SQLiteDatabase, and the getColumn helpers read typed values from a returned cursor with
 * fallbacks. Cursors from query belong to the caller, who closes them with closeCursor.
 */
package data.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public class DatabaseUtil {
	protected static final String DOWNLOADS = "downloads";
	protected static final String PUSH = "push";
	protected static final String INTERVAL_TIME = "interval_time";

	private static SQLiteOpenHelper openHelper;

	/**
	 * Every call shares one helper, so the database is opened once and kept open.
	 */
	private static synchronized SQLiteOpenHelper getOpenHelper(Context context) {
		if (openHelper == null) {
			// The application context is kept so the static helper never holds on to the caller's
			// activity.
			openHelper = new AppDatabaseHelper(context.getApplicationContext());
		}
		return openHelper;
	}

	public static int delete(Context context, String tableName, String where, String[] whereArgs) {
		SQLiteOpenHelper databaseHelper = getOpenHelper(context);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		return db.delete(tableName, where, whereArgs);
	}

	public static void insert(Context context, String tableName, ContentValues initialValues) {
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		// The "reserve" column lets an empty ContentValues still insert a row, with NULL in that
		// column; the row id or -1 from insert is discarded.
		getOpenHelper(context).getWritableDatabase().insert(tableName, "reserve", values);
	}

	public static Cursor query(Context context, String tableName, String[] projectionIn, String selection, String[] selectionArgs,
			String sort) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName);

		SQLiteOpenHelper helper = getOpenHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		// The returned cursor stays open until the caller closes it.
		return qb.query(db, projectionIn, selection, selectionArgs, null, null, sort);
	}

	public static int update(Context context, String tableName, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = getOpenHelper(context).getWritableDatabase();
		return db.update(tableName, values, where, whereArgs);
	}

	public static int bulkInsert(Context context, String tableName, ContentValues[] values) {
		SQLiteDatabase db = getOpenHelper(context).getWritableDatabase();
		db.beginTransaction();
		try {
			int numValues = values.length;
			for (int i = 0; i < numValues; i++) {
				// Replace deletes any row clashing on a unique key before inserting, and reports a
				// failed row as -1 without throwing.
				db.replace(tableName, null, values[i]);
			}
			// Without this call, endTransaction rolls back every row written in the loop.
			db.setTransactionSuccessful();
			// The count is rows attempted, not rows written: three values always give 3.
			return numValues;
		} finally {
			db.endTransaction();
		}
	}

	public static String getColumnStr(Cursor cursor, String columnName) {
		String res = null;
		try {
			// An unknown column gives index -1, and getString then throws, so the result stays
			// null.
			res = cursor.getString(cursor.getColumnIndex(columnName));
		} catch (Exception e) {
		}
		return res;
	}

	public static int getColumnInt(Cursor cursor, String columnName) {
		// -1 is also returned for a missing column, which a caller cannot tell apart from a stored
		// -1.
		int res = -1;
		try {
			res = cursor.getInt(cursor.getColumnIndex(columnName));
		} catch (Exception e) {
		}
		return res;
	}

	public static long getColumnLong(Cursor cursor, String columnName) {
		long res = -1L;
		try {
			res = cursor.getLong(cursor.getColumnIndex(columnName));
		} catch (Exception e) {
		}
		return res;
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
