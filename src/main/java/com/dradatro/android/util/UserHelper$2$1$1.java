package com.dradatro.android.util;

import android.content.DialogInterface;

import com.dradatro.android.common.ui.layout.Dialogs;
import com.dradatro.android.net.DradatroWebserviceDataWrapper;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;

/**
 * OK on the history sync question: the listed sessions are downloaded under the progress dialog,
 * one step each, and the first history sync counts as done.
 */
class UserHelper$2$1$1
	implements DialogInterface.OnClickListener
{
	final UserHelper$2$1 owner;

	UserHelper$2$1$1(UserHelper$2$1 owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		UserHelper$2 listener = owner.owner;
		listener.progressDialog.setMax(owner.count);
		Dialogs.showDialog(listener.activity, listener.progressDialog);
		Webservice.fetchSessionDetails(DradatroWebserviceDataWrapper.createSessionDetailsHelper(listener.activity), listener, owner.response);
		DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().initialOnlineHistorySync.set(true);
	}
}
