/*
 * Fetches elevation tiles over HTTP on one background thread. enqueue adds a tile and wakes the
 * thread, which polls the queue, sends a GET with the shared webservice headers and reports the
 * result through the listener. stop clears the queue and ends the loop after the current download.
 */
package com.dradatro.android.sensor.altitude.canyon20;

import android.util.Log;

import com.dradatro.android.webservice.BinaryHttpClient;
import com.dradatro.android.webservice.RTHttpClient;
import com.dradatro.android.webservice.Webservice;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.Header;

public class RTTileDownloader implements Runnable {
	private boolean running = false;
	private final BlockingQueue<RTElevationTile> queue = new LinkedBlockingQueue<RTElevationTile>();
	private final ElevationTileDownloaderListener listener;

	/**
	 * The name of the header to check for identifying the server.
	 */
	public static String headerName = "dradatro-service";

	/**
	 * The value of the header to check for identifying the server.
	 */
	public static String headerValue = "relays";

	public RTTileDownloader(ElevationTileDownloaderListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the downloader thread
	 */
	public final void start() {
		try {
			this.running = true;
			Thread thread = new Thread(this, "RTElevationTileDownloader");
			thread.start();
		} catch (Exception exc) {
		}
	}

	/**
	 * Stops the downloader thread
	 */
	public final void stop() {
		try {
			synchronized (this) {
				this.running = false;
				notify();
				queue.clear();
			}
		} catch (Exception exc) {
		}
	}

	@Override
	public void run() {
		running = true;
		// Sleeps on this object's monitor while the queue is empty. enqueue and stop call notify
		// to wake it, and the checks below handle a wake-up from stop or one with nothing queued.
		while (running) {
			synchronized (this) {
				if (queue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}

			if (!running) {
				break;
			}

			if (queue.isEmpty()) {
				continue;
			}

			RTElevationTile tile = queue.poll();
			try {
				BinaryHttpClient client = null;
				try {
					client = new BinaryHttpClient(tile.buildUrl());
					Log.e("examplecorp", "start to download elevation tile: " + tile.buildUrl());

					Hashtable<String, String> headers = Webservice.buildHeaders();
					Enumeration<String> keysEnum = headers.keys();
					while (keysEnum.hasMoreElements()) {
						String key = keysEnum.nextElement();
						client.addHeader(key, headers.get(key));
					}

					client.execute(RTHttpClient.RequestMethod.GET);

					int responseCode = client.getResponseCode();
					// A 200 counts only if a response header matches headerName and headerValue;
					// anything else, such as a 404, goes to onTileDownloadFailed with the code.
					if (responseCode == 200 && hasRelayHeader(client.getResponseHeaders())) {
						byte[] data = client.getResponseData();
						listener.onTileDownloaded(tile, data);
					} else {
						listener.onTileDownloadFailed(tile, responseCode, null);
					}
				} catch (Exception ex) {
					// Exceptions are reported with a null response code; the outer catch keeps the
					// loop alive on any other Throwable.
					listener.onTileDownloadFailed(tile, null, ex);
				}
			} catch (Throwable t) {
			}
		}
	}

	public final void enqueue(RTElevationTile tile) {
		synchronized (this) {
			queue.add(tile);
			notify();
		}
	}

	/**
	 * Matches name and value case-insensitively. Headers with a null name or value are skipped,
	 * and the first match ends the search.
	 */
	private static boolean hasRelayHeader(Header[] headers) {
		boolean found = false;

		for (Header h : headers) {
			if (h.getName() != null) {
				if (headerName.equalsIgnoreCase(h.getName())) {
					if (h.getValue() != null) {
						if (headerValue.equalsIgnoreCase(h.getValue())) {
							found = true;
							break;
						}
					}
				}
			}
		}

		return found;
	}

	public interface ElevationTileDownloaderListener {
		void onTileDownloaded(RTElevationTile tile, byte[] data);

		void onTileDownloadFailed(RTElevationTile tile, Integer responseCode, Exception ex);
	}
}
