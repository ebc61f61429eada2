package com.dradatro.android.util;

import android.content.DialogInterface;

/**
 * Cancel on the history sync question: the sync ends without downloading, and is offered again
 * at the next sync.
 */
class UserHelper$2$1$2
	implements DialogInterface.OnClickListener
{
	final UserHelper$2$1 owner;

	UserHelper$2$1$2(UserHelper$2$1 owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.owner.finishSync();
	}
}
