/*
 * Shows the sync-failed info dialog on the sync listener's activity; AbstractSyncListener.onError
 * posts it with runOnUiThread. Code -500 picks the network-error text, and any other code picks
 * the server-error text.
 */
package com.dradatro.android.util;

import com.dradatro.android.common.ui.layout.Dialogs;
import com.dradatro.android.layout.DradatroDialogs;
import com.dradatro.android.roadbike.lite.R;

class SyncErrorRunnable implements Runnable {
	final int errorCode;
	final UserHelper.AbstractSyncListener listener;

	SyncErrorRunnable(UserHelper.AbstractSyncListener listener, int errorCode) {
		super();
		this.listener = listener;
		this.errorCode = errorCode;
	}

	@Override
	public void run() {
		switch (errorCode) {
			case -500:
				Dialogs.showDialog(listener.activity, DradatroDialogs.createInfoDialog(listener.activity,
						R.string.error_sync_failed_title, R.string.network_error,
						R.string.ok));
				break;

			default:
				Dialogs.showDialog(listener.activity, DradatroDialogs.createInfoDialog(listener.activity,
						R.string.error_sync_failed_title, R.string.network_error_server,
						R.string.ok));
				break;
		}
	}

}
