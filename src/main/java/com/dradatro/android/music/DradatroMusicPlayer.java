package com.dradatro.android.music;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.music.library.player.MusicFile;

import java.io.IOException;

/**
 * The app's one player of music files (story runs and their previews). A file that plays to its
 * end is announced by the broadcast SONG_COMPLETED.
 */
public final class DradatroMusicPlayer
{
	public static final String SONG_COMPLETED = "com.dradatro.android.music.SONG_COMPLETED";

	private static DradatroMusicPlayer instance;

	private final Context context;
	private MediaPlayer player;

	private DradatroMusicPlayer(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public static synchronized void init(Context context)
	{
		if (instance == null)
		{
			instance = new DradatroMusicPlayer(context);
		}
	}

	public static synchronized DradatroMusicPlayer getInstance(Context context)
	{
		init(context);
		return instance;
	}

	public boolean isPlaying()
	{
		return player != null && player.isPlaying();
	}

	/**
	 * The milliseconds the file plays or is held at; 0 with none, as after a file played to its end.
	 */
	public long getPosition()
	{
		return player != null ? player.getCurrentPosition() : 0;
	}

	public void stop()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

	/**
	 * Holds the file that plays where it is.
	 */
	public void pause()
	{
		if (isPlaying())
		{
			player.pause();
		}
	}

	/**
	 * Goes on with the paused file; a file played to its end is not played again.
	 */
	public void resume()
	{
		if (player != null && !player.isPlaying())
		{
			player.start();
		}
	}

	/**
	 * Plays the file from its start, in place of what plays.
	 */
	public void play(MusicFile file)
	{
		play(file, 0);
	}

	/**
	 * Plays the file from the position (milliseconds) on, in place of what plays.
	 */
	public void play(MusicFile file, long position)
	{
		stop();
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mediaPlayer)
			{
				stop();
				context.sendBroadcast(new Intent(SONG_COMPLETED).setPackage(context.getPackageName()));
			}
		});
		try
		{
			player.setDataSource(file.getPath());
			player.prepare();
			player.seekTo((int) position);
			player.start();
		}
		catch (IOException e)
		{
			Log.e("DradatroMusicPlayer", "cannot play " + file.getPath(), e);
			stop();
		}
	}
}
