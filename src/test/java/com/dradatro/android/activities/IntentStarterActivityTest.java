/*
 * Checks how IntentStarterActivity routes three kinds of launch: a MyFitnessPal return link, an
 * attached USB accessory and the Samsung watch's start action. Each launch goes through startNext,
 * which creates the starter, requires it to be finishing and returns the screen it opened, or null
 * if it opened none. The outcome depends on shared state in the DradatroViewModel singleton: app
 * settings the starter writes, whether an activity already exists, the session state and the watch
 * setting. The test sets that state step by step and reads the flags back.
 */
package com.dradatro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.Uri;

import com.dradatro.android.remoteControl.smartwatch.samsung.SamsungControl;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroAppSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentStarterActivityTest
{
	/**
	 * Taken once from the singleton; the tests read the flags the starter wrote into it.
	 */
	private final DradatroAppSettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings();

	@Test
	public void aMyFitnessPalReturnOpensTheLoginScreen()
	{
		// A VIEW intent with this link sets startedFromMyFitnessPal and leads to the login screen.
		Intent next = startNext(new Intent(Intent.ACTION_VIEW, Uri.parse("mfp-dradatro-com.dradatro.android.lite://connected")));
		assertTrue(settings.startedFromMyFitnessPal.get());
		assertEquals(BoltLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aLifeFitnessDeviceStartsTheAppOrBringsUpItsMainScreenUnlessAnotherSessionRuns()
	{
		// With nothing else running, the accessory leads to the login screen and sets
		// lifeFitnessAccessory to 1.
		Intent usb = new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
		assertEquals(BoltLoginActivity.class.getName(), startNext(usb).getComponent().getClassName());
		assertEquals(1, settings.lifeFitnessAccessory.get().intValue());

		// the app runs a session of its own: the device is left alone
		settings.lifeFitnessAccessory.set(0);
		// With an activity already created, the starter takes the running-app path; a RUNNING
		// session then makes it open nothing and leave the flag at the 0 set above.
		Robolectric.buildActivity(Activity.class).create();
		CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		session.sessionState.set(CurrentSessionViewModel.SessionState.RUNNING);
		assertNull(startNext(usb));
		assertEquals(0, settings.lifeFitnessAccessory.get().intValue());

		session.sessionState.set(CurrentSessionViewModel.SessionState.STOPPED);
		Intent main = startNext(usb);
		assertEquals(NavigatorActivity.class.getName(), main.getComponent().getClassName());
		// The flags must match exactly: these three and no others.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION, main.getFlags());
		assertEquals(1, settings.lifeFitnessAccessory.get().intValue());
	}

	@Test
	public void theSamsungWatchStartsTheAppOrConnectsToTheRunningOne()
	{
		// The action comes from a string resource, so the test follows whatever the build flavour
		// defines.
		Intent watch = new Intent(RuntimeEnvironment.getApplication().getString(R.string.flavor_samsung_app_start_intent_action));
		Intent start = startNext(watch);
		assertEquals(BoltLoginActivity.class.getName(), start.getComponent().getClassName());
		// A cold start by the watch passes watchBitmask 1 to the login screen; the default 0 would
		// fail the check.
		assertEquals(1, start.getIntExtra("watchBitmask", 0));

		Robolectric.buildActivity(Activity.class).create();
		// With the app running and the Samsung setting on, the starter opens nothing and sends one
		// ACTION_ACCESSORY_DATA broadcast.
		DradatroViewModel.getInstance().getSettingsViewModel().getWatchSettingsViewModel().samsungSettings.set(true);
		assertNull(startNext(watch));
		assertEquals(1, watchMessages());

		// switched off, the watch's connection is dropped again
		DradatroViewModel.getInstance().getSettingsViewModel().getWatchSettingsViewModel().samsungSettings.set(false);
		// With the setting off, a further start and a screen refresh send nothing more, so the
		// count stays 1.
		startNext(watch);
		DradatroViewModel.getInstance().getRemoteControlViewModel().requestRefreshScreen();
		assertEquals(1, watchMessages());
	}

	/** The screen the starter opens; it always finishes. */
	private static Intent startNext(Intent intent)
	{
		// Only onCreate runs; the starter must already be finishing by then.
		IntentStarterActivity activity = Robolectric.buildActivity(IntentStarterActivity.class, intent).create().get();
		assertTrue(activity.isFinishing());
		// Takes the newest started intent off Robolectric's queue, or null if none was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static long watchMessages()
	{
		// Counts every broadcast with that action sent since the application was created in this
		// test, so the count is cumulative.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(intent -> SamsungControl.ACTION_ACCESSORY_DATA.equals(intent.getAction())).count();
	}
}
