package com.dradatro.android.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the app keeps its files on the external storage.
 */
public final class FileUtil
{
	private static final String APP_FOLDER = "dradatro";

	private FileUtil()
	{
	}

	/**
	 * Mounted, readable at least.
	 */
	public static boolean isExternalStorageAvailable()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isExternalStorageWritable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The app's folder on the external storage: dradatro under its root.
	 */
	public static String getStoragePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_FOLDER;
	}

	public static String getStorageDirectory()
	{
		return getStoragePath();
	}

	/**
	 * Writable, and the app's folder is there or could be made.
	 */
	public static boolean isStorageAvailable()
	{
		return isExternalStorageWritable() && createDirectory(getStoragePath());
	}

	/**
	 * The folder that language packs are downloaded into.
	 */
	public static String getVoiceFeedbackFolder(Context context)
	{
		return getStoragePath() + File.separator + "voices";
	}

	/**
	 * The package's own files folder on the external storage, or null when there is none.
	 */
	public static String getExternalStoragePath(Context context)
	{
		File folder = context.getExternalFilesDir(null);
		return folder == null ? null : folder.getAbsolutePath();
	}

	/**
	 * Makes the folder with its parents; true when it exists afterwards.
	 */
	public static boolean createDirectory(String path)
	{
		File folder = new File(path);
		return folder.isDirectory() || folder.mkdirs();
	}

	/**
	 * Copies the stream to the other and closes both.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) > 0;)
			{
				out.write(buffer, 0, read);
			}
		}
		finally
		{
			in.close();
			out.close();
		}
	}
}
