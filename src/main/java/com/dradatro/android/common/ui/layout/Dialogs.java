package com.dradatro.android.common.ui.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's plain dialogs, and shows and dismisses dialogs safely.
 */
public final class Dialogs
{
	private Dialogs()
	{
	}

	/**
	 * Title, message and one button that closes the dialog.
	 */
	public static AlertDialog createDialog(Context context, int titleId, int messageId, int buttonTextId)
	{
		return new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId).setPositiveButton(buttonTextId, null).create();
	}

	public static AlertDialog createDialog(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener)
	{
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(buttonText, listener).create();
	}

	public static AlertDialog createTwoButtonDialog(Context context, int titleId, int messageId, int positiveTextId, DialogInterface.OnClickListener positiveListener,
			int negativeTextId, DialogInterface.OnClickListener negativeListener)
	{
		return new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId).setPositiveButton(positiveTextId, positiveListener)
				.setNegativeButton(negativeTextId, negativeListener).create();
	}

	/**
	 * Shows the dialog unless its activity is finishing (its window would be gone).
	 */
	public static void showDialog(Activity activity, Dialog dialog)
	{
		if (!activity.isFinishing())
		{
			dialog.show();
		}
	}

	public static void dismissDialog(Activity activity, Dialog dialog)
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
}
