/*
 * Builds an alert dialog from arguments that newInstance stores in a Bundle, so the title,
 * message, button texts and dialog id are still there when the fragment is recreated. Clicks go to
 * the target fragment, which must implement DialogButtonClickListener and must be set with
 * setTargetFragment before the dialog is created. The positive button hands back the stored id, so
 * one listener can tell several dialogs apart.
 */
package com.dradatro.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message with a positive and a negative button, reported to the target fragment.
 */
public class MessageDialogFragment extends DialogFragment
{
	public interface DialogButtonClickListener
	{
		/**
		 * The positive button, with the dialog's id.
		 */
		public void deleteWorkout(int dialogId);

		public void onNegativeButtonClicked();
	}

	public static MessageDialogFragment newInstance(int dialogId, String title, String message, String positiveText, String negativeText, boolean cancelable)
	{
		final MessageDialogFragment fragment = new MessageDialogFragment();
		final Bundle bundle = new Bundle();
		bundle.putInt("dialogId", dialogId);
		bundle.putString("title", title);
		bundle.putString("message", message);
		bundle.putString("positiveText", positiveText);
		bundle.putString("negativeText", negativeText);
		fragment.setArguments(bundle);
		// Cancelable is set on the fragment itself rather than stored in the arguments Bundle.
		fragment.setCancelable(cancelable);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Bundle bundle = getArguments();
		// The cast runs when the dialog is built, so a target that does not implement the listener
		// fails here with ClassCastException, not at the click. A missing target makes the later
		// click calls throw NullPointerException.
		final DialogButtonClickListener listener = (DialogButtonClickListener) getTargetFragment();
		return new AlertDialog.Builder(getActivity()).setTitle(bundle.getString("title")).setMessage(bundle.getString("message"))
				.setPositiveButton(bundle.getString("positiveText"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The id is read from the arguments when the button is clicked, which is
						// the value newInstance put in.
						listener.deleteWorkout(bundle.getInt("dialogId"));
					}
				}).setNegativeButton(bundle.getString("negativeText"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						listener.onNegativeButtonClicked();
					}
				}).create();
	}
}
