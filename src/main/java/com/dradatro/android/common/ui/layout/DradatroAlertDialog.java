/*
 * Extends AlertDialog with setContent, which sets the title, message and optional icon. It also
 * wires both buttons to wrappers that pass this dialog to the caller's typed listener. Separate
 * listener interfaces keep the positive and negative callbacks from being swapped.
 */
package com.dradatro.android.common.ui.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert with a title, a message, an optional icon and two buttons whose listeners get the
 * dialog back.
 */
public class DradatroAlertDialog extends AlertDialog
{
	public interface PositiveButtonClickListener
	{
		void onClicked(DradatroAlertDialog dialog);
	}

	public interface NegativeButtonClickListener
	{
		void onClicked(DradatroAlertDialog dialog);
	}

	public DradatroAlertDialog(Context context)
	{
		super(context);
	}

	/**
	 * An iconId of 0 shows no icon.
	 */
	public void setContent(String title, String message, String positiveText, String negativeText, int iconId,
			final PositiveButtonClickListener positiveListener, final NegativeButtonClickListener negativeListener)
	{
		setTitle(title);
		setMessage(message);
		if (iconId != 0)
		{
			setIcon(iconId);
		}
		// With a null listener the button only closes the dialog, as an AlertDialog button does.
		setButton(BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (positiveListener != null)
				{
					// The outer dialog is passed instead of the DialogInterface, so the listener
					// receives the DradatroAlertDialog type.
					positiveListener.onClicked(DradatroAlertDialog.this);
				}
			}
		});
		setButton(BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (negativeListener != null)
				{
					negativeListener.onClicked(DradatroAlertDialog.this);
				}
			}
		});
	}
}
