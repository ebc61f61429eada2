package com.dradatro.android.amazon.files;

import com.dradatro.android.common.util.Unzip;
import com.dradatro.android.webservice.callbacks.ProgressListener;

import java.io.File;
import java.io.IOException;

/**
 * Unpacks a downloaded zip file where it lies.
 */
public final class ZipUtil
{
	private ZipUtil() {}

	/**
	 * Extracts the zip file name in folder dir into dir and deletes it.
	 */
	public static void unzip(String dir, String name) throws IOException
	{
		final IOException[] failure = new IOException[1];
		Unzip.unzip(new File(dir, name).getPath(), dir, new ProgressListener()
		{
			@Override
			public void onSuccess(int status, Object result) {}

			@Override
			public void onError(int code, Exception e, String body)
			{
				failure[0] = (IOException)e;
			}

			@Override
			public void updateProgress(int progress) {}

			@Override
			public void updateProgress(int current, int max) {}

			@Override
			public void updateStatusText(int id, String text) {}
		}, true);
		if (failure[0] != null)
			throw failure[0];
	}
}
