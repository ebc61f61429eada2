package com.dradatro.android.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.dradatro.android.common.ui.layout.Dialogs;

/**
 * The app's message dialogs.
 */
public final class DradatroDialogs
{
	private DradatroDialogs()
	{
	}

	public static void show(Activity activity, Dialog dialog)
	{
		Dialogs.showDialog(activity, dialog);
	}

	public static Dialog createMessageDialog(Context context, int titleId, int messageId, int buttonTextId)
	{
		return Dialogs.createDialog(context, titleId, messageId, buttonTextId);
	}

	/**
	 * A message dialog with the info icon.
	 */
	public static Dialog createInfoDialog(Activity activity, int titleId, int messageId, int buttonTextId)
	{
		AlertDialog dialog = Dialogs.createDialog(activity, titleId, messageId, buttonTextId);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		return dialog;
	}
}
