package com.dradatro.android.activities;

import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.viewmodel.ConnectivitySettings.ConnectivityMode;

/**
 * The heart rate settings: the kind of sensor the heart rate comes from.
 */
public class SettingsHeartRateActivity extends SettingsActivity
{
	@Override
	public int getPreferencesResId()
	{
		return R.xml.settings_heart_rate;
	}

	/**
	 * A picked kind of sensor is stored and shown, and the sensors connect it in place of the one
	 * before; Bluetooth Smart without a stored device has the sensor look for one (a forced event).
	 */
	@Override
	public void setupPreferences()
	{
		final ListPreference mode = (ListPreference) findPreference("HeartRateConnectivityMode");
		mode.setSummary(mode.getEntry());
		mode.setOnPreferenceChangeListener(new NormalOnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				super.onPreferenceChange(preference, newValue);
				mode.setSummary(mode.getEntries()[mode.findIndexOfValue((String) newValue)]);
				Sensor.SourceType type = ConnectivityMode.valueOf((String) newValue) == ConnectivityMode.HEADSET ? Sensor.SourceType.HEART_RATE_HEADSET : Sensor.SourceType.HEART_RATE_BLE;
				boolean discover = type == Sensor.SourceType.HEART_RATE_BLE && TextUtils.isEmpty(settingsViewModel.getHeartRateConnectivitySettings().preferredDeviceAddress.get());
				EventManager.getInstance().fire(discover ? new SensorConfigurationChangedEvent(type, Sensor.SourceCategory.HEART_RATE, false, true)
						: new SensorConfigurationChangedEvent(type, Sensor.SourceCategory.HEART_RATE));
				return true;
			}
		});
	}
}
