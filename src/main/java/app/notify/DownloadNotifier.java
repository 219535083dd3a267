/*
 * Shows download progress as system notifications. The singleton registers itself as a listener
 * with DownloadManager, and each download event turns into a call to notice. Notifications are
 * posted under this class's simple name as the tag, with an id parsed from bean.pushId or, if
 * parsing fails, the bean's hashCode. When the platform's base notification layout and its view
 * ids can be resolved, one Notification per download URL is cached and updated in place. Otherwise
 * a fresh one is built each time. Finished and failed downloads drop their cache entry and post a
 * tappable notification that broadcasts to PushClickReceiver.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import image.loader.ImageLoader;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import callback.download.listener.DownloadListener;

import tools.download.icon.util.DownloadUtil;

import entity.download.task.bean.DownloadBean;

import app.download.manager.DownloadManager;

import crypto.digest.md5.util.Md5Util;

import logging.util.core.Logger;

import app.download.receiver.PushClickReceiver;

public class DownloadNotifier implements DownloadListener {

	/** layout 布局 **/
	private int layoutId;
	/** title控件 **/
	private int title;
	/** content控件 **/
	private int text;
	/** icon控件 **/
	private int icon;
	/** progress控件 **/
	private int progress;

	private static DownloadNotifier instance;

	private Context mContext;

	private ConcurrentHashMap<String, Notification> mNotificationMap;

	/**
	 * Registration happens once, since getIns builds only one instance. getIdentifier returns 0
	 * for names it cannot find, and notice checks for that.
	 */
	private DownloadNotifier(Context context) {
		this.mContext = context;
		this.mNotificationMap = new ConcurrentHashMap<String, Notification>();

		DownloadManager.getInst(context).addIDownloadProgress(this);

		try {
			Resources res = Resources.getSystem();
			this.layoutId = res.getIdentifier("notification_template_base",
					"layout", "android");
			this.icon = res.getIdentifier("icon", "id", "android");
			this.title = res.getIdentifier("title", "id", "android");
			this.text = res.getIdentifier("text", "id", "android");
			this.progress = res.getIdentifier("progress", "id", "android");
		} catch (Exception e) {
		}
	}

	public static DownloadNotifier getIns(Context context) {
		Logger.i("DownloadGameNotification:getIns");
		synchronized (DownloadNotifier.class) {
			if (instance == null) {
				instance = new DownloadNotifier(context);
			}
		}

		return instance;
	}

	@Override
	public void onDownloadWait(final DownloadBean bean) {
		onDownloadProgress(bean);
		// The icon file is named by the MD5 of the icon URL. When the bitmap loads, it is stored
		// on the bean and the progress notification is redrawn.
		File target = DownloadUtil.getIconPath(mContext,
				Md5Util.string2MD5(bean.iconUrl));
		DownloadUtil.getPicture(bean.iconUrl, target.getAbsolutePath(),
				new ImageLoader.OnPictureAction() {
					@Override
					public void onLoadBitmap(Bitmap bitmap) {
						bean.bitmap = bitmap;
						onDownloadProgress(bean);
					}
				});

		int pushId = bean.hashCode();
		try {
			pushId = Integer.parseInt(bean.pushId);
		} catch (Exception e) {
		}
		// Removes any notification under this tag and id. A bitmap callback that runs afterwards
		// posts it again.
		cancel(pushId);
	}

	@Override
	public void onDownloadStart(final DownloadBean bean) {
		onDownloadProgress(bean);
	}

	@Override
	public void onDownloadProgress(final DownloadBean bean) {
		String pushTitle = "正在下载：" + bean.apkName;
		// The percentage is current over total times 100, with one decimal. For example, 512 of
		// 2048 bytes gives "25.0". A totalBytes of 0 makes the float division give Infinity or NaN
		// instead of throwing.
		String pushContent = "当前下载进度:"
				+ String.format("%.1f",
						bean.currentBytes * 100.0f / bean.totalBytes) + "%";
		int pushId = bean.hashCode();
		try {
			pushId = Integer.parseInt(bean.pushId);
		} catch (Exception e) {
		}
		notice(bean.url, pushTitle, pushContent, pushTitle, bean.currentBytes,
				bean.totalBytes, bean.bitmap, pushId, false, null);
	}

	@Override
	public void onDownloadEnd(final DownloadBean bean) {
		String pushTitle = bean.apkName + "下载完成";
		String pushContent = "点击安装";

		Intent intent = new Intent();
		intent.setAction(PushClickReceiver.class.getName());
		int pushId = bean.hashCode();
		try {
			pushId = Integer.parseInt(bean.pushId);
		} catch (Exception e) {
		}
		// The ongoing progress notification is cancelled before the tappable completion
		// notification is posted under the same id.
		cancel(pushId);
		intent.putExtra("save_path", bean.savePath);
		notice(bean.url, pushTitle, pushContent, pushTitle, bean.currentBytes,
				bean.totalBytes, bean.bitmap, pushId, true, intent);

		// Installation starts right away. The notification's save_path extra lets the user start
		// it again by tapping.
		PushClickReceiver.installApp(mContext, bean.savePath);

		// Dropping the cached notification means a later download of the same URL builds a new
		// one.
		mNotificationMap.remove(bean.url);
	}

	@Override
	public void onDownloadFailed(final DownloadBean bean, String errMsg) {
		String pushTitle = bean.apkName + "下载失败";
		String pushContent = "";
		Intent intent = new Intent();
		intent.setAction(PushClickReceiver.class.getName());
		// The re_download extra carries the URL so that a tap can restart this download.
		intent.putExtra("re_download", bean.url);
		int pushId = bean.hashCode();
		try {
			pushId = Integer.parseInt(bean.pushId);
		} catch (Exception e) {
		}
		cancel(pushId);
		notice(bean.url, pushTitle, pushContent, pushTitle, bean.currentBytes,
				bean.totalBytes, bean.bitmap, pushId, true, intent);

		mNotificationMap.remove(bean.url);
	}

	@Override
	public void onDownloadPaused(final DownloadBean bean) {
	}

	@Override
	public void onDownloadCanceled(final DownloadBean bean) {
	}

	private void notice(String url, String contentTitle, String contentText,
			String tickerText, long currentBytes, long totalBytes,
			Bitmap largeIcon, int pushId, boolean keep, Intent intent) {
		Notification notification = null;
		// Cached RemoteViews are used only when all five platform ids resolved. Otherwise the
		// Builder branch below is used, and its result is not cached.
		if (layoutId > 0 && icon > 0 && title > 0 && text > 0 && progress > 0) {
			notification = mNotificationMap.get(url);
			if (notification != null) {
				notification.contentView.setTextViewText(title, contentTitle);
				notification.contentView.setTextViewText(text, contentText);
				// The progress bar is shown only while the download is under way: some bytes
				// received and not yet all.
				if (currentBytes > 0 && currentBytes != totalBytes) {
					notification.contentView.setViewVisibility(progress,
							View.VISIBLE);
					// setProgressBar takes ints, so totals above Integer.MAX_VALUE are scaled down
					// by ten. For example, 3,000,000,000 becomes 300,000,000, and current is
					// divided the same way to keep the ratio.
					if (totalBytes > Integer.MAX_VALUE) {
						totalBytes /= 10;
						currentBytes /= 10;
					}
					notification.contentView.setProgressBar(progress,
							(int) totalBytes, (int) currentBytes, false);
					if (largeIcon != null) {
						notification.contentView.setImageViewBitmap(icon,
								largeIcon);
					}
				}
			} else {
				RemoteViews rv = new RemoteViews(mContext.getPackageName(),
						layoutId);
				rv.setImageViewBitmap(icon, largeIcon);
				rv.setTextViewText(title, contentTitle);
				rv.setTextViewText(text, contentText);
				notification = new Notification(
						DownloadUtil.getLogo(mContext), contentText,
						System.currentTimeMillis());
				notification.contentView = rv;
				notification.largeIcon = largeIcon;
				// Caching by URL lets later progress calls change only text and progress on the
				// same RemoteViews.
				mNotificationMap.put(url, notification);
			}
		} else {
			Notification.Builder builder = new Notification.Builder(mContext)
					.setContentTitle(contentTitle).setContentText(contentText)
					.setTicker(tickerText)
					.setSmallIcon(DownloadUtil.getLogo(mContext))
					.setLargeIcon(largeIcon).setAutoCancel(true);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification = builder.build();
			} else {
				notification = builder.getNotification();
			}
		}

		// These assignments replace the whole flags value. Kept notifications can be dismissed by
		// tapping, and ongoing ones cannot be swiped away.
		if (keep) {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// Each request code comes from the current time, so each tappable notification gets a
			// distinct broadcast PendingIntent.
			PendingIntent pIntent = PendingIntent.getBroadcast(mContext,
					(int) System.currentTimeMillis(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, contentTitle, tickerText,
					pIntent);
		} else {
			notification.flags = Notification.FLAG_NO_CLEAR;
		}

		// 发送Notification
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same tag is used by cancel, so an id passed there matches the notifications posted
		// here.
		manager.notify(DownloadNotifier.class.getSimpleName(), pushId,
				notification);
	}

	public void cancel(int id) {
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(DownloadNotifier.class.getSimpleName(), id);
	}

}
