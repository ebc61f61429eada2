package com.dradatro.android.common.util;

import com.dradatro.android.webservice.callbacks.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a zip archive into a folder, reporting the progress in percent of the entries.
 */
public final class Unzip
{
	private static volatile boolean cancelled;

	private Unzip()
	{
	}

	/**
	 * Stops the extraction that is running; its listener gets onError.
	 */
	public static void cancel()
	{
		cancelled = true;
	}

	/**
	 * Extracts zip into dir on the calling thread, overwriting existing files, and deletes the
	 * archive afterwards when deleteZip is set. The listener's onSuccess gets dir.
	 */
	public static void unzip(String zip, String dir, ProgressListener listener, boolean deleteZip)
	{
		cancelled = false;
		try
		{
			ZipFile zipFile = new ZipFile(zip);
			try
			{
				// as in ZipDownloadFile, no entry may be written outside of the folder
				String targetFolder = new File(dir).getCanonicalPath() + File.separator;
				int count = zipFile.size();
				int done = 0;
				for (ZipEntry entry : Collections.list(zipFile.entries()))
				{
					if (cancelled)
					{
						throw new IOException("unzip cancelled");
					}
					File file = new File(dir, entry.getName());
					if (!file.getCanonicalPath().startsWith(targetFolder))
					{
						throw new IOException("Invalid zip entry: " + entry.getName());
					}
					if (entry.isDirectory())
					{
						file.mkdirs();
					}
					else
					{
						file.getParentFile().mkdirs();
						FileUtil.copy(zipFile.getInputStream(entry), new FileOutputStream(file));
					}
					listener.updateProgress(++done * 100 / count);
				}
			}
			finally
			{
				zipFile.close();
			}
			if (deleteZip)
			{
				new File(zip).delete();
			}
			listener.onSuccess(0, dir);
		}
		catch (IOException e)
		{
			listener.onError(0, e, e.getMessage());
		}
	}

}
