/*
 * Fetches each tile handed to execute over HTTP and writes it to a file under the map type's
 * folder, with both the folder name and the URL coming from the provider. AsyncTask runs
 * doInBackground off the UI thread, and each publishProgress call reaches onProgressUpdate on the
 * UI thread. AsyncTask skips onPostExecute after a cancel, so onFinished is only reached by a run
 * that was not cancelled.
 */
package com.dradatro.android.maps;

import android.content.Context;
import android.os.AsyncTask;

import com.dradatro.android.common.util.debug.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads map tiles into the app's files (mapTiles/type/zoom/x/y.png) for offline use, telling
 * its callback the progress in percent, and that it finished unless it was cancelled. A tile that
 * fails is skipped.
 */
public class DownloadMapTileTask extends AsyncTask<MapTile, Integer, Void>
{
	public interface DownloadMapTileCallBack
	{
		void onProgress(int progress);

		void onFinished();
	}

	private final File folder;

	private final GoogleV2OsmTileProvider provider;

	private final DownloadMapTileCallBack callBack;

	public DownloadMapTileTask(Context context, GoogleV2OsmTileProvider provider, DownloadMapTileCallBack callBack)
	{
		this.folder = new File(context.getFilesDir(), "mapTiles/" + provider.getMapType().getName());
		this.provider = provider;
		this.callBack = callBack;
	}

	@Override
	protected Void doInBackground(MapTile... tiles)
	{
		// The cancel check comes before each tile, so a cancel takes effect between tiles and a
		// download already under way still runs to its end.
		for (int i = 0; i < tiles.length && !isCancelled(); i++)
		{
			MapTile tile = tiles[i];
			File file = new File(folder, tile.zoom + "/" + tile.x + "/" + tile.y + ".png");
			try
			{
				download(tile, file);
			}
			catch (IOException e)
			{
				Log.w("DownloadMapTileTask", "tile " + tile.zoom + "/" + tile.x + "/" + tile.y + " not stored: " + e);
			}
			// Failed tiles count too, and the integer division floors; for example, 3 tiles report
			// 33, 66 and 100.
			publishProgress((i + 1) * 100 / tiles.length);
		}
		return null;
	}

	private void download(MapTile tile, File file) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) provider.getTileUrl(tile.x, tile.y, tile.zoom).openConnection();
		try
		{
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			// complete stays false when a read or write throws, so the finally block deletes the
			// partly written file and no truncated PNG is left behind.
			boolean complete = false;
			try
			{
				byte[] buffer = new byte[8192];
				for (int read; (read = in.read(buffer)) > 0;)
				{
					out.write(buffer, 0, read);
				}
				complete = true;
			}
			finally
			{
				out.close();
				if (!complete)
				{
					file.delete();
				}
				in.close();
			}
		}
		finally
		{
			// The outer finally also disconnects when the response was not 200 and the IOException
			// was thrown.
			connection.disconnect();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		callBack.onProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		callBack.onFinished();
	}
}
