/*
 * Receives outside intents without showing any UI, routes each one to a login screen, the
 * navigator or a watch connection, and then finishes. A data URI with one of three specific
 * schemes sets a flag in the app settings and opens BoltLoginActivity. Otherwise the intent action
 * selects either the USB accessory path or the watch path. Both paths check whether the app is
 * already running, which decides between launching it fresh and working with the live view models.
 */
package com.dradatro.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.remoteControl.AppcessoryCommunicationDelegate;
import com.dradatro.android.remoteControl.smartwatch.samsung.SamsungControl;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * Invisible activity which doesn't show any content
 * to the user. It only dispatches incoming intents.
 */
public class IntentStarterActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		boolean startedFromMFP = false;

		// Only the URI scheme is compared; the rest of the URI is ignored.
		Uri callUri = getIntent().getData();
		if (callUri != null && callUri.getScheme() != null)
		{
			String scheme = callUri.getScheme();
			if (scheme.equals("mfp-dradatro-com.dradatro.android") ||
				scheme.equals("mfp-dradatro-com.dradatro.android.lite") ||
				scheme.equals("mfp-dradatro-com.dradatro.android.pro"))
			{
				startedFromMFP = true;
				DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().startedFromMyFitnessPal.set(true);
			}
		}

		if (startedFromMFP)
		{
			Intent loginIntent = new Intent(this, BoltLoginActivity.class);
			startActivity(loginIntent);
			finish();
		}
		else
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				String action = intent.getAction();
				if (action != null)
				{
					// A missing or unrecognised action does nothing, but the activity still
					// finishes below.
					if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action))
					{
						startLifeFitnessAccessory();
					}
					else if (action.equals(getString(R.string.flavor_samsung_app_start_intent_action)))
					{
						connectSamsungAccessory();
					}
				}
			}

			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// An intent delivered to an existing instance gets the same action routing as onCreate,
		// but without the URI scheme check.
		super.onNewIntent(intent);

		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null)
			{
				if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action))
				{
					startLifeFitnessAccessory();
				}
				else if (action.equals(getString(R.string.flavor_samsung_app_start_intent_action)))
				{
					connectSamsungAccessory();
				}
			}
		}

		finish();
	}
	
	private void connectSamsungAccessory()
	{
		// When the app is not running, it is launched through BoltLoginActivity with a
		// watchBitmask extra whose lowest bit is set (value 1). Otherwise the live remote control
		// view model is handed to the watch connection.
		if (!isActivityRunning())
		{
			Intent intent = new Intent(IntentStarterActivity.this, BoltLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("watchBitmask", 1 << 0);
			startActivity(intent);
		}
		else
		{
			final AppcessoryCommunicationDelegate remoteControlViewModel = DradatroViewModel.getInstance().getRemoteControlViewModel();
			final SamsungControl instance = SamsungControl.getInstance(this);
			instance.onConnectionEstablished(remoteControlViewModel);

			// If the watch setting is off, the connection just established is dropped again. If it
			// is on, the remote control view model requests a screen refresh.
			if (!DradatroViewModel.getInstance().getSettingsViewModel().getWatchSettingsViewModel().samsungSettings.get())
			{
				instance.disconnect();
			}
			else
			{
				remoteControlViewModel.requestRefreshScreen();
			}
		}
	}

	private void startLifeFitnessAccessory()
	{
		Log.info("dradatro", "IntentStarterActivity - start lifeFitness");

		Intent intent = null;

		// check if app running
		if (isActivityRunning())
		{
			// if a normal session is being tracked, do not start anything

			CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();

			// A running or paused session that is not a lifeFitness one blocks this path, so
			// neither the setting below is changed nor any screen is opened.
			if ((currentSessionViewModel.isSessionRunning() || currentSessionViewModel.isSessionPaused()) && !currentSessionViewModel.isLifeFitnessSession())
			{
				// do nothing
				return;
			}

			// CLEAR_TOP brings an existing navigator forward and drops the activities stacked
			// above it.
			intent = new Intent(this, NavigatorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		else
		{
			intent = new Intent(this, BoltLoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}

		// Set to 1 on both paths that go on to startActivity, before the screen is started.
		DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().lifeFitnessAccessory.set(1);

		startActivity(intent);
	}

	private boolean isActivityRunning()
	{
		// Passes this package name and this class to ApplicationStatus to decide whether the app
		// counts as running.
		return ApplicationStatus.getInstance().isApplicationRunning(getPackageName(), getClass());
	}
}
