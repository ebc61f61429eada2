package com.dradatro.android.amazon.download;

import com.dradatro.android.interfaces.DownloadFile;

import java.util.List;

/**
 * What the screen bound to the AmazonDownload service hears of its downloads, on the main thread.
 */
public interface BoundAmazonDownloadListener
{
	/**
	 * The service was bound, started downloading or stops.
	 */
	void onDownloadStateChanged(boolean isDownloading);

	void onDownloadStarted(DownloadFile file);

	void onProgressChanged(DownloadFile file);

	/**
	 * The file is in place (a zip is unpacked).
	 */
	void onDownloadFinished(DownloadFile file);

	/**
	 * The file failed or was aborted; the service goes on with the next one.
	 */
	void onDownloadFailed(DownloadFile file);

	/**
	 * The queue is done: error is null when it ran through, else the reason it was given up
	 * (no network, no space left). failedDownloads holds every file that failed.
	 */
	void onDownloadsFinished(List<DownloadFile> failedDownloads, Exception error);
}
