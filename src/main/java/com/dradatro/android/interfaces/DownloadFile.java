package com.dradatro.android.interfaces;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A file to download: its place on the file server, its local path and an id to find it by.
 */
public class DownloadFile implements Parcelable
{
	private Uri downloadUri;
	private Uri localUri;
	private String id;
	/**
	 * 0 to 100.
	 */
	private int downloadProgress;

	public DownloadFile(Uri downloadUri, Uri localUri, String id)
	{
		this.downloadUri = downloadUri;
		this.localUri = localUri;
		this.id = id;
	}

	protected DownloadFile() {}

	public Uri getDownloadUri()
	{
		return downloadUri;
	}

	public Uri getLocalUri()
	{
		return localUri;
	}

	public void setLocalUri(Uri localUri)
	{
		this.localUri = localUri;
	}

	public String getId()
	{
		return id;
	}

	public int getDownloadProgress()
	{
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress)
	{
		this.downloadProgress = downloadProgress;
	}

	/**
	 * Whether there is something to download and a place to put it.
	 */
	public boolean isAvailable()
	{
		return downloadUri != null && localUri != null;
	}

	/**
	 * A zip file is unpacked into its folder once downloaded.
	 */
	public boolean mustUnzip()
	{
		return localUri != null && localUri.toString().endsWith(".zip");
	}

	/**
	 * Called once the file is in place: an unpacked zip is gone, so the local URI becomes the
	 * folder that holds its content.
	 */
	public void updateUris()
	{
		if (mustUnzip())
			localUri = Uri.parse(new File(localUri.toString()).getParent());
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null || o.getClass() != getClass())
			return false;
		DownloadFile file = (DownloadFile)o;
		return equal(downloadUri, file.downloadUri) && equal(localUri, file.localUri) && equal(id, file.id);
	}

	private static boolean equal(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode()
	{
		int result = downloadUri == null ? 0 : downloadUri.hashCode();
		result = 31 * result + (localUri == null ? 0 : localUri.hashCode());
		return 31 * result + (id == null ? 0 : id.hashCode());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(downloadUri);
		dest.writeValue(localUri);
		dest.writeString(id);
		dest.writeInt(downloadProgress);
	}

	public static final Parcelable.Creator<DownloadFile> CREATOR = new Parcelable.Creator<DownloadFile>()
	{
		public DownloadFile createFromParcel(Parcel in)
		{
			DownloadFile file = new DownloadFile((Uri)in.readValue(Uri.class.getClassLoader()),
				(Uri)in.readValue(Uri.class.getClassLoader()), in.readString());
			file.downloadProgress = in.readInt();
			return file;
		}

		public DownloadFile[] newArray(int size)
		{
			return new DownloadFile[size];
		}
	};
}
