package app.market;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MarketUtils {

	/**
	 * Reads the boolean manifest meta-data "MARKET"; false when it is absent.
	 */
	public static boolean checkMarket(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return appInfo.metaData != null && appInfo.metaData.getBoolean("MARKET");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}
