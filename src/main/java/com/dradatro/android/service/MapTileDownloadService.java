/*
 * Downloads the map tiles inside a bounding box given as float intent extras and shows the
 * download's progress in a foreground notification. onStartCommand checks the extras and stores
 * the corners and the map type. It registers a receiver for the "cancelDownload" broadcast that
 * the notification's cancel action sends, then starts a DownloadMapTileTask over the tiles that
 * MapTileUtils collects. The task's callbacks update the same notification through
 * NOTIFICATION_ID; when the task finishes, they swap in a dismissible notification and stop the
 * service. onDestroy unregisters the receiver.
 */
package com.dradatro.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.util.CompatibleNotificationBuilder;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.maps.DownloadMapTileTask;
import com.dradatro.android.maps.GoogleV2OsmTileProvider;
import com.dradatro.android.maps.MapTile;
import com.dradatro.android.maps.MapTileUtils;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.DradatroConstants;

import java.util.LinkedList;
import java.util.List;

public class MapTileDownloadService extends Service{
//does not actually provide binding

	private static final int NOTIFICATION_ID = 1337;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		/*
		 * get bounding box and map type
		 */
		int retCode = START_STICKY; 
		// A sticky restart delivers a null intent, so this branch also ends a restarted service
		// instead of downloading with no bounds.
		if (intent == null || intent.getExtras() == null){
			//required extras not available
			stopSelf();
			retCode = START_NOT_STICKY;
		}else{
			// Float.MAX_VALUE and -1 act as "absent" markers, so a caller passing exactly those
			// values is treated as not having passed them.
			float topLeftLon = intent.getFloatExtra("topLeftLon", Float.MAX_VALUE);
			float topLeftLat = intent.getFloatExtra("topLeftLat", Float.MAX_VALUE);
			float bottomRightLon = intent.getFloatExtra("bottomRightLon", Float.MAX_VALUE);
			float bottomRightLat = intent.getFloatExtra("bottomRightLat", Float.MAX_VALUE);
			int mapType = intent.getIntExtra("mapType", -1);
			
			if (topLeftLat == Float.MAX_VALUE 
					|| topLeftLon == Float.MAX_VALUE 
					|| bottomRightLat == Float.MAX_VALUE 
					|| bottomRightLon == Float.MAX_VALUE 
					|| mapType == -1){
				//parameter(s) not available
				stopSelf();
				retCode = START_NOT_STICKY;
			}else{
				/*
				 * set up internal objects
				 */
				topLeft = new GpsCoordinate(topLeftLon, topLeftLat, -1.0F);
				bottomRight = new GpsCoordinate(bottomRightLon, bottomRightLat, -1.0F);
				this.mapType = DradatroConstants.DradatroMapTypeEntry.getMapType(mapType);
				
				progressMessageFormat = getString(R.string.map_tile_download_notification_message_downloading);
				
				/*
				 * create broadcast receiver
				 */
				if (cancelReceiver != null){
					unregisterReceiver(cancelReceiver);
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction("cancelDownload");
				cancelReceiver = new BroadcastReceiver() {
					
					@Override
					public void onReceive(Context context, Intent intent) {
						if(intent.getAction().equals("cancelDownload")){
							downloadTask.cancel(true);
							if(notificationManager == null){
								notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							}
							// stopForeground(false) leaves the notification visible, so it is
							// removed explicitly with cancel afterwards.
							stopForeground(false);
			        		stopSelf();
			           		notificationManager.cancel(NOTIFICATION_ID);
						}
					}
				};
				registerReceiver(cancelReceiver, filter);
				/*
				 * set up notification 
				 * 	=> runs in foreground
				 */
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				
				// Kept in a field because onProgress mutates and rebuilds this same builder for
				// every update.
				notificationBuilder = new CompatibleNotificationBuilder(this);
				notificationBuilder.setContentTitle(getString(R.string.map_tile_download_notification_title))
					.setContentText(String.format(progressMessageFormat, "0%"))
					.setSmallIcon(notificationIcon)
					.setProgress(100, 0, false)
					.setOngoing(true);			
				
				Intent notificationIntent = new Intent(getApplicationContext(), NavigatorActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// The broadcast action matches the filter registered above, so tapping Cancel
				// reaches cancelReceiver.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("cancelDownload"), 0);  
				notificationBuilder.setContentIntent(contentIntent);
				notificationBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.cancel), pendingIntent);
						
				// The same NOTIFICATION_ID is used by onProgress and onFinished, so their notify
				// calls replace this notification instead of adding new ones.
				startForeground(NOTIFICATION_ID, notificationBuilder.build());
	
				/*
				 * start downloading
				 */
				if (downloadTask != null){
					// A task left from an earlier start is cancelled before the field is replaced.
					downloadTask.cancel(true);
				}
				downloadTask = new DownloadMapTileTask(this, new GoogleV2OsmTileProvider(this, this.mapType), new DownloadMapTileTask.DownloadMapTileCallBack() {
					
					// The maximum is 100, so progress is a percentage; for example, 42 fills the
					// bar to 42 and formats the message with "42%".
					@Override
					public void onProgress(int progress) {
						//update progress
						notificationBuilder.setProgress(100, progress, false).setContentText(String.format(progressMessageFormat, progress + "%"));
						notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
					}
					
					@Override
					public void onFinished() {	
						// A fresh builder drops the progress bar and the cancel action of the
						// downloading notification; the finished one is not ongoing and clears
						// itself when tapped.
						notificationBuilder = new CompatibleNotificationBuilder(MapTileDownloadService.this);
						if(notificationManager == null){
							notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						}
						String text = getString(R.string.map_tile_download_notification_message_finished);
						notificationBuilder.setContentText(text)
							.setSmallIcon(notificationIcon)
							.setContentTitle(getString(R.string.map_tile_download_notification_title))
							.setProgress(0, 0, false)
							.setOngoing(false)
							.setAutoCancel(true);
						PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
						notificationBuilder.setContentIntent(contentIntent);
						// The notification is kept when leaving the foreground, so the notify
						// below replaces it with the finished content.
						stopForeground(false);
		        		stopSelf();
		           		notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
					}
				});
	
				List<MapTile> tileList = new LinkedList<MapTile>();
				MapTileUtils.addTilesInBounds(topLeft, bottomRight, tileList);
				// execute takes varargs, so the collected list is copied into an array.
				MapTile[] tiles = new MapTile[tileList.size()];
				tileList.toArray(tiles);
				downloadTask.execute(tiles);
				retCode = START_STICKY;
			}
		}
		// START_STICKY is returned only after a download started; a later restart brings a null
		// intent and is stopped by the first check.
		return retCode;			
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered, for example when onStartCommand stopped early on missing extras.
		try{
			unregisterReceiver(cancelReceiver);
		}catch (IllegalArgumentException e) {
			
		}
	}

	/**
	 * Shared between onStartCommand and the receiver and task callbacks, which fetch the manager
	 * again if it is null.
	 */
	NotificationManager notificationManager;
	Notification.Builder notificationBuilder;
	private DownloadMapTileTask downloadTask;
	private GpsCoordinate topLeft, bottomRight;
	private DradatroConstants.DradatroMapTypeEntry mapType;
	private BroadcastReceiver cancelReceiver;
	private String progressMessageFormat;
	
	
	int notificationIcon = R.drawable.ic_stat_notification;
	
}
