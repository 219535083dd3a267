package callback.download.listener;

import entity.download.task.bean.DownloadBean;

public interface DownloadListener {

	void onDownloadWait(DownloadBean bean);

	void onDownloadStart(DownloadBean bean);

	void onDownloadProgress(DownloadBean bean);

	void onDownloadEnd(DownloadBean bean);

	void onDownloadFailed(DownloadBean bean, String errMsg);

	void onDownloadPaused(DownloadBean bean);

	void onDownloadCanceled(DownloadBean bean);
}
