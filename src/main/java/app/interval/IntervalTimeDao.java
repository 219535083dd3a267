/*
 * Keeps an interval time and a last-shown time in the "interval_time" table, which this code
 * treats as a single row. Every query, update and insert here has no where clause, so reads take
 * the first row and updates change all rows.
 */
package app.interval;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import data.database2.DatabaseUtil;

import model.interval.bean.IntervalTimeBean;

public class IntervalTimeDao {

	public static IntervalTimeBean replaceIntervalTime(final Context ctx,
			long time) {
		IntervalTimeBean bean = getIntervalTime(ctx);
		bean.intervalTime = time;
		// A showTime of -1 is taken to mean no row was found: getIntervalTime leaves the bean's
		// default when the table is empty. A new row is then inserted instead of updated.
		if (bean.showTime == -1) {
			insertIntervalTimeBean(ctx, time);
		} else {
			updateIntervalTimeBean(ctx, time);
		}
		return bean;
	}

	public static IntervalTimeBean getIntervalTime(final Context ctx) {
		Cursor cursor = null;
		String tab = "interval_time";
		String[] columns = null;
		String where = null;
		String[] selectionArgs = null;
		String orderBy = null;
		cursor = DatabaseUtil.query(ctx, tab, columns, where, selectionArgs,
				orderBy);
		IntervalTimeBean bean = new IntervalTimeBean();
		if (cursor != null) {
			// With no rows, the bean keeps the field values from its own constructor.
			if (cursor.moveToFirst()) {
				bean.showTime = DatabaseUtil.getColumnLong(cursor,
						"show_time");
				bean.intervalTime = DatabaseUtil.getColumnLong(cursor,
						"interval_time");
			}
			cursor.close();
		}
		return bean;
	}

	/**
	 * 更新显示时间
	 */
	public static void updateShowTime(final Context ctx, long time) {
		String tab = "interval_time";
		ContentValues values = new ContentValues();
		values.put("show_time", time);
		String where = null;
		String[] selectionArgs = null;
		DatabaseUtil.update(ctx, tab, values, where, selectionArgs);
	}

	private static void updateIntervalTimeBean(final Context ctx, long time) {
		String table = "interval_time";
		ContentValues values = new ContentValues();
		values.put("interval_time", time);
		String where = null;
		String[] selectionArgs = null;
		DatabaseUtil.update(ctx, table, values, where, selectionArgs);
	}

	private static void insertIntervalTimeBean(final Context ctx, long time) {
		String table = "interval_time";
		ContentValues values = new ContentValues();
		values.put("interval_time", time);
		// Setting show_time to 0 makes later reads return a value other than -1, so the next
		// replace updates instead of inserting again.
		values.put("show_time", 0);
		DatabaseUtil.insert(ctx, table, values);
	}

}
