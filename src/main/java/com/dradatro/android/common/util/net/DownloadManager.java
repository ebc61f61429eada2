package com.dradatro.android.common.util.net;

import android.content.Context;

import com.dradatro.android.webservice.callbacks.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into a folder on a background thread, reporting the progress in percent. The
 * listener's onSuccess gets the file's path; onError gets -1 when the server cannot be reached, -2
 * for an HTTP error status, -3 when the download is cancelled and -4 when the file cannot be
 * written.
 */
public class DownloadManager
{
	private final ProgressListener listener;

	private volatile boolean cancelled;

	public DownloadManager(Context context, ProgressListener listener)
	{
		this.listener = listener;
	}

	public void cancelDownload()
	{
		cancelled = true;
	}

	public void execute(final String url, final String targetFolder, final String targetFile)
	{
		new Thread("DownloadManager")
		{
			@Override
			public void run()
			{
				download(url, targetFolder, targetFile);
			}
		}.start();
	}

	private void download(String url, String targetFolder, String targetFile)
	{
		HttpURLConnection connection;
		InputStream in;
		int length;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			int status = connection.getResponseCode();
			if (status >= 300)
			{
				listener.onError(-2, new IOException("HTTP " + status), url);
				connection.disconnect();
				return;
			}
			length = connection.getContentLength();
			in = connection.getInputStream();
		}
		catch (IOException e)
		{
			listener.onError(-1, e, url);
			return;
		}
		File file = new File(targetFolder, targetFile);
		try
		{
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buffer = new byte[8192];
				int loaded = 0;
				for (int read; (read = in.read(buffer)) > 0;)
				{
					if (cancelled)
					{
						listener.onError(-3, new IOException("download cancelled"), url);
						return;
					}
					out.write(buffer, 0, read);
					loaded += read;
					if (length > 0)
					{
						listener.updateProgress(loaded, length);
						listener.updateProgress((int) (loaded * 100L / length));
					}
				}
			}
			finally
			{
				out.close();
				in.close();
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			connection.disconnect();
			listener.onError(-4, e, file.getPath());
			return;
		}
		listener.onSuccess(0, file.getPath());
	}
}
