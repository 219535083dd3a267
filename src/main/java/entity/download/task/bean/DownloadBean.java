package entity.download.task.bean;

import android.graphics.Bitmap;

public class DownloadBean {
	public String url;
	public String apkName;
	public String iconUrl;
	public String savePath;
	public String pushId;
	public long currentBytes;
	public long totalBytes;
	public Bitmap bitmap;
}
