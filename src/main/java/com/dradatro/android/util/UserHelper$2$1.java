package com.dradatro.android.util;

import android.app.Dialog;

import at.dradatro.server.comm.resources.data.sportsession.SyncListResponse;

import com.dradatro.android.common.ui.layout.Dialogs;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * Runs with the count and response from the session list sync.
 */
class UserHelper$2$1
	implements Runnable
{
	final UserHelper$2 owner;
	final int count;
	final SyncListResponse response;

	UserHelper$2$1(UserHelper$2 user2, int i, SyncListResponse syncListResponse)
	{
		super();
		this.owner = user2;
		this.count = i;
		this.response = syncListResponse;
	}

	public void run()
	{
		// A positive count sets PHONE_ATTENTION and asks the user. Otherwise only the progress
		// dialog is dismissed.
		if (this.count > 0)
		{
			DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(RemoteControlViewModel.ScreenState.PHONE_ATTENTION);
			Dialog dlg = Dialogs.createTwoButtonDialog(owner.activity, R.string.sync_download_sessions, R.string.sync_session_dialog_description, R.string.ok, new UserHelper$2$1$1(this),
				android.R.string.cancel, new UserHelper$2$1$2(this));
			// Not cancelable, so the dialog closes only through one of its two buttons.
			dlg.setCancelable(false);
			Dialogs.showDialog(owner.activity, dlg);
		}
		else
		{
			Dialogs.dismissDialog(owner.activity, owner.progressDialog);
		}
	}
}
