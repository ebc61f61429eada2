package com.dradatro.android.interfaces;

import java.io.File;

/**
 * Downloads one file at a time from the file server for the AmazonDownload service.
 */
public abstract class AmazonDownloadHelperInterface
{
	/**
	 * What the helper tells while it downloads.
	 */
	public interface Callbacks
	{
		void onDownloadStarted(DownloadFile file);

		void onProgressChanged(DownloadFile file);

		void onFileFailedAndSkipped(DownloadFile file);
	}

	/**
	 * The file being downloaded; the service sets and clears it.
	 */
	public DownloadFile currentFile;

	/**
	 * Writes the file into tmp on the calling thread. A transfer that fails leaves no tmp file
	 * behind; an aborted one throws CancellationException.
	 */
	public abstract void download(File tmp, DownloadFile file) throws NotEnoughDiskSpaceException;

	/**
	 * Closes the stream being read, from another thread.
	 */
	public abstract void inputStreamAbort();

	/**
	 * Drops the connection of the running download, from another thread.
	 */
	public abstract void downloadAbort();

	public abstract void setCallbacks(Callbacks callbacks);

	public abstract void setAuthValues(String accessKey, String secret, String bucket);
}
