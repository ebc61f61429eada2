package com.dradatro.android.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DradatroDialogsTest
{
	@Test
	public void showsAnInfoDialog()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DradatroDialogs.show(activity, DradatroDialogs.createInfoDialog(activity, android.R.string.dialog_alert_title, android.R.string.copy, android.R.string.ok));
		ShadowAlertDialog shown = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(android.R.string.copy), shown.getMessage().toString());
		assertEquals(activity.getString(android.R.string.dialog_alert_title), shown.getTitle().toString());
	}
}
