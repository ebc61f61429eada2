/*
 * Streams one file per download call from an HTTP server into a temporary file, and reports the
 * start and each change of whole percent through the set Callbacks. setAuthValues and setCallbacks
 * must run before download, because the URL uses bucket and the loop calls callbacks. The volatile
 * fields let the abort methods run while download is blocked on another thread. Each abort sets
 * aborted and closes the stream or connection, which makes the blocked call throw. download then
 * turns that IOException into a CancellationException instead of logging it.
 */
package com.dradatro.android.amazon;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.interfaces.AmazonDownloadHelperInterface;
import com.dradatro.android.interfaces.DownloadFile;
import com.dradatro.android.interfaces.NotEnoughDiskSpaceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CancellationException;

/**
 * Downloads the story runs' files from the file server: a GET of
 * {@code <endpoint>/<bucket>/<download URI>}.
 */
public class AmazonDownloadHelper extends AmazonDownloadHelperInterface
{
	private static final String TAG = "AmazonDownloadHelper";

	/**
	 * The file server, without a trailing "/"; tests and the start command point it at the local
	 * stub server.
	 */
	public static String endpoint = "http://127.0.0.1:8089";

	private String bucket;
	private Callbacks callbacks;
	private volatile HttpURLConnection connection;
	private volatile InputStream inputStream;
	private volatile boolean aborted;

	/**
	 * The files are read unsigned: only the bucket names their place on the server.
	 */
	@Override
	public void setAuthValues(String accessKey, String secret, String bucket)
	{
		this.bucket = bucket;
	}

	@Override
	public void setCallbacks(Callbacks callbacks)
	{
		this.callbacks = callbacks;
	}

	@Override
	public void download(File tmp, DownloadFile file) throws NotEnoughDiskSpaceException
	{
		aborted = false;
		try
		{
			connection = (HttpURLConnection)new URL(endpoint + "/" + bucket + "/" + file.getDownloadUri()).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + file.getDownloadUri());
			long length = connection.getContentLengthLong();
			// An unknown length comes back as -1 and so always passes this space check.
			if (length > tmp.getAbsoluteFile().getParentFile().getUsableSpace())
				throw new NotEnoughDiskSpaceException();
			callbacks.onDownloadStarted(file);
			inputStream = connection.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try
			{
				byte[] buffer = new byte[8192];
				long done = 0;
				for (int read; (read = inputStream.read(buffer)) > 0;)
				{
					out.write(buffer, 0, read);
					done += read;
					// Example: 4096 of 8192 bytes gives 50; an unknown (-1) or zero length keeps
					// progress at 0.
					int progress = length > 0 ? (int)(done * 100 / length) : 0;
					// Comparing with the stored progress fires a callback only when the whole
					// percent changes, not for every 8 KB buffer.
					if (progress != file.getDownloadProgress())
					{
						file.setDownloadProgress(progress);
						callbacks.onProgressChanged(file);
					}
				}
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			// Any I/O failure removes the partial file; a failure without an abort is only logged,
			// and download returns without throwing.
			tmp.delete();
			if (aborted)
				throw new CancellationException();
			Log.e(TAG, "download failed: " + file.getDownloadUri(), e);
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	public void inputStreamAbort()
	{
		aborted = true;
		try
		{
			if (inputStream != null)
				inputStream.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "abort", e);
		}
	}

	@Override
	public void downloadAbort()
	{
		aborted = true;
		if (connection != null)
			connection.disconnect();
	}
}
