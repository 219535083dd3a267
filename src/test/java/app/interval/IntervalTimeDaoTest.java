package app.interval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.database2.DatabaseUtil;

import model.interval.bean.IntervalTimeBean;

@RunWith(RobolectricTestRunner.class)
public class IntervalTimeDaoTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void theFirstReplaceInsertsTheRow_laterCallsUpdateIt() {
		assertEquals(-1, IntervalTimeDao.getIntervalTime(context).showTime);

		IntervalTimeDao.replaceIntervalTime(context, 60);
		IntervalTimeBean bean = IntervalTimeDao.getIntervalTime(context);
		assertEquals(0, bean.showTime);
		assertEquals(60, bean.intervalTime);

		IntervalTimeDao.updateShowTime(context, 1234);
		IntervalTimeDao.replaceIntervalTime(context, 90);
		bean = IntervalTimeDao.getIntervalTime(context);
		assertEquals(1234, bean.showTime);
		assertEquals(90, bean.intervalTime);
	}

	@Test
	public void everyCallSharesOneOpenDatabase() {
		SQLiteCursor first = (SQLiteCursor) DatabaseUtil.query(context, "interval_time", null, null, null, null);
		SQLiteCursor second = (SQLiteCursor) DatabaseUtil.query(context, "interval_time", null, null, null, null);
		assertSame(first.getDatabase(), second.getDatabase());
		DatabaseUtil.closeCursor(first);
		DatabaseUtil.closeCursor(second);
	}
}
