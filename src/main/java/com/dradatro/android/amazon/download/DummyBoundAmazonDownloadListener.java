/*
 * Implements every BoundAmazonDownloadListener callback with an empty body, so a holder can send
 * any event, including onDownloadsFinished with a null error, with no null check and no effect.
 */
package com.dradatro.android.amazon.download;

import com.dradatro.android.interfaces.DownloadFile;

import java.util.List;

/**
 * The listener of a service no screen is bound to: it hears nothing.
 */
public class DummyBoundAmazonDownloadListener implements BoundAmazonDownloadListener
{
	@Override
	public void onDownloadStateChanged(boolean isDownloading) {}

	@Override
	public void onDownloadStarted(DownloadFile file) {}

	@Override
	public void onProgressChanged(DownloadFile file) {}

	@Override
	public void onDownloadFinished(DownloadFile file) {}

	@Override
	public void onDownloadFailed(DownloadFile file) {}

	@Override
	public void onDownloadsFinished(List<DownloadFile> failedDownloads, Exception error) {}
}
