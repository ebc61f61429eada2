package com.dradatro.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.text.TextUtils;

import com.dradatro.android.adapter.SpeedAndCadenceModesAdapter;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.viewmodel.ConnectivitySettings;
import com.dradatro.android.viewmodel.ConnectivitySettings.ConnectivityMode;

import java.util.Arrays;

/**
 * The speed and cadence sensor's settings: how it connects, and the wheel's circumference.
 */
public class SettingsSpeedAndCadenceActivity extends SettingsActivity
{
	@Override
	public int getPreferencesResId()
	{
		return R.xml.settings_speed_and_cadence;
	}

	/**
	 * The mode is picked from the list of the modes a speed and cadence sensor has; the sensors
	 * then connect the sensor of that mode, which looks for a device first if none is stored (a
	 * forced event).
	 */
	@Override
	public void setupPreferences()
	{
		final ConnectivitySettings settings = settingsViewModel.getSpeedCadenceConnectivitySettings();
		final SpeedAndCadenceModesAdapter modes = new SpeedAndCadenceModesAdapter(this, 0, Arrays.asList(ConnectivityMode.BLE));
		findPreference("SpeedCadenceConnectivityMode").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				new AlertDialog.Builder(SettingsSpeedAndCadenceActivity.this).setSingleChoiceItems(modes, modes.getPosition(settings.mode.get()), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						settings.mode.set(modes.getItem(which));
						boolean discover = TextUtils.isEmpty(settings.preferredDeviceAddress.get());
						EventManager.getInstance().fire(discover ? new SensorConfigurationChangedEvent(Sensor.SourceType.CADENCE, Sensor.SourceCategory.CADENCE, false, true)
								: new SensorConfigurationChangedEvent(Sensor.SourceType.CADENCE, Sensor.SourceCategory.CADENCE));
						dialog.dismiss();
					}
				}).show();
				return true;
			}
		});
	}
}
