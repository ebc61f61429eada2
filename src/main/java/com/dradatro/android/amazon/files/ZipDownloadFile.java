/*
 * A download file whose local copy is a zip archive; it unpacks the archive into the archive's own
 * folder, deletes the archive and keeps the Uris of the extracted files. extract() reads the local
 * Uri as a path and hands it to unzipFile. unzipFile writes each non-directory entry and rejects
 * entries whose canonical path leaves that folder. extract() then clears the local Uri, so
 * toString reports the extracted count instead of -1. equals and writeToParcel add the extracted
 * Uri list to the parent's state.
 */
package com.dradatro.android.amazon.files;

import android.net.Uri;
import android.os.Parcel;

import com.dradatro.android.interfaces.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipDownloadFile extends DownloadFile
{
	/**
	 * Uris of extracted files, filled only by extract; they are part of equality and of the
	 * parcel.
	 */
	private final ArrayList<Uri> uris = new ArrayList<Uri>();

	protected ZipDownloadFile() {}

	@Override
	public boolean equals(Object o)
	{
		boolean equals = super.equals(o);

		if (equals)
		{
			ZipDownloadFile zFile = (ZipDownloadFile)o;
			// deepEquals compares element by element in order, so the same Uris in a different
			// order are not equal.
			equals = Arrays.deepEquals(uris.toArray(), zFile.uris.toArray());
		}

		return equals;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);

		// The count is written first so a reader knows how many writeValue entries follow.
		dest.writeInt(uris.size());
		for (Uri uri : uris)
			dest.writeValue(uri);
	}

	/**
	 * directly unpacks the zip file to the folder, where the original zip
	 * uri points to and deletes the zip file. If the operation fails an IOException will
	 * be thrown.
	 */
	public final void extract() throws ZipException, IOException
	{
		File zipFile = new File(getLocalUri().toString());
		this.uris.addAll(unzipFile(zipFile.getParent(), zipFile.getName()));
		// A null local Uri marks the file as extracted; toString depends on this.
		setLocalUri(null);
	}

	/**
	 * Unzip a zip file. Will overwrite existing files.
	 */
	private static List<Uri> unzipFile(String outPutFolder,
		String zipFileName) throws ZipException, IOException
	{
		List<Uri> uris = new ArrayList<Uri>();

		// unzip the file
		File zipFile = new File(outPutFolder, zipFileName);
		ZipFile zFile = new ZipFile(zipFile);
		try
		{
			Enumeration<? extends ZipEntry> entries = zFile.entries();
			// The trailing separator keeps a sibling folder from passing the prefix check; for
			// example, "/data/out2/x" does not start with "/data/out/".
			String targetFolder = zipFile.getCanonicalFile().getParent() + File.separator;
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory())
					continue;

				// Entry names may contain ".." or subfolders; resolving them here and then
				// comparing canonical paths catches both.
				File file = new File(outPutFolder, entry.getName());
				// entries must not be written outside of the output folder
				if (!file.getCanonicalPath().startsWith(targetFolder))
					throw new ZipException("Invalid zip entry: " + entry.getName());
				// Creates the entry's subfolders, because directory entries are skipped and never
				// create them.
				file.getParentFile().mkdirs();

				InputStream in = zFile.getInputStream(entry);
				try
				{
					FileOutputStream out = new FileOutputStream(file);
					try
					{
						// The Uri is recorded before copying; if the copy throws, the whole list
						// is dropped with the exception.
						uris.add(Uri.fromFile(file));
						byte[] zipBuffer = new byte[4096];
						int length = 0;
						while (-1 != (length = in.read(zipBuffer)))
							out.write(zipBuffer, 0, length);
					}
					finally
					{
						out.close();
					}
				}
				finally
				{
					in.close();
				}
			}
		}
		finally
		{
			zFile.close();
		}
		// now delete the zip file
		zipFile.delete();

		return uris;
	}

	@Override
	public String toString()
	{
		// Shows "-1" while a local Uri is still set, and the number of extracted files once
		// extract has cleared it.
		String localPath = getLocalUri() == null? String.valueOf(uris.size()) : "-1";
		return "zipFile (" + localPath + "): " + super.toString();
	}
}
