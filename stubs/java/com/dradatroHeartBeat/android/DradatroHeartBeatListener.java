/*
 * Stand-in for the headset-jack heart rate decoder library (com.dradatroHeartBeat), which no
 * registry serves: what the decoder tells its listener.
 */
package com.dradatroHeartBeat.android;

public interface DradatroHeartBeatListener
{
	void onHeartBeatReceived(int heartRate, long timestamp);

	void onConnectionStatusChanged(int connectionStatus);

	void onDevicePaired(byte deviceId);
}
