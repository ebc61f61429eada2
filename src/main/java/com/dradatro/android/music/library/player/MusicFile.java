package com.dradatro.android.music.library.player;

/**
 * A music file on the device, by its path.
 */
public class MusicFile
{
	private final String path;

	public MusicFile(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}
}
