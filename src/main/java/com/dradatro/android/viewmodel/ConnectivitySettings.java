/*
 * Holds one sensor kind's connection settings: a connection mode and a preferred device address.
 */
package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.binding.SettingObservable;

/**
 * How a kind of sensor connects, and the device it connects to.
 */
public class ConnectivitySettings
{
	public enum ConnectivityMode
	{
		BLE, HEADSET
	}

	public final SettingObservable<ConnectivityMode> mode;

	public final SettingObservable<String> preferredDeviceAddress;

	public ConnectivitySettings(String sensor)
	{
		// The sensor string prefixes each setting name, so "HeartRate" gives
		// "HeartRateConnectivityMode", which keeps each sensor kind's pair apart; the mode starts
		// as BLE.
		mode = new SettingObservable<ConnectivityMode>(ConnectivityMode.class, sensor + "ConnectivityMode", ConnectivityMode.BLE);
		preferredDeviceAddress = new SettingObservable<String>(String.class, sensor + "PreferredDeviceAddress", "");
	}
}
