package com.dradatro.android.common.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Object> clicked = new ArrayList<Object>();

	@Test
	public void twoButtonDialogCallsTheListenerOfTheClickedButton()
	{
		AlertDialog dialog = Dialogs.createTwoButtonDialog(activity, android.R.string.dialog_alert_title, android.R.string.copy, android.R.string.ok, listener("ok"),
				android.R.string.cancel, listener("cancel"));
		Dialogs.showDialog(activity, dialog);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("[cancel]", clicked.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void showsAndDismissesOnlyWhileTheActivityLives()
	{
		AlertDialog dialog = Dialogs.createDialog(activity, "title", "message", "ok", null);
		Dialogs.showDialog(activity, dialog);
		assertTrue(dialog.isShowing());
		Dialogs.dismissDialog(activity, dialog);
		assertFalse(dialog.isShowing());
		Dialogs.dismissDialog(activity, null);

		activity.finish();
		Dialogs.showDialog(activity, dialog);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void alertDialogHandsItselfToTheButtonListeners()
	{
		final DradatroAlertDialog dialog = new DradatroAlertDialog(activity);
		dialog.setContent("Login", "Log in first", "Login", "Cancel", 0, new DradatroAlertDialog.PositiveButtonClickListener()
		{
			@Override
			public void onClicked(DradatroAlertDialog clickedDialog)
			{
				clicked.add(clickedDialog);
			}
		}, null);
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, clicked.size());
		assertSame(dialog, clicked.get(0));
	}

	private DialogInterface.OnClickListener listener(final String name)
	{
		return new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				clicked.add(name);
			}
		};
	}
}
