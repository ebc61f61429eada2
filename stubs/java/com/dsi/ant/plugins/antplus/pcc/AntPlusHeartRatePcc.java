/*
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins), which no registry serves: the
 * connection to an ANT+ heart rate monitor. With no ANT radio here an access request is answered
 * with RESULT_NO_ANT_SERVICE; only a test's own call grants one (grantLastRequest) and hands on the
 * monitor's heart rates (receiveHeartRate).
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.AntPluginPcc;

public class AntPlusHeartRatePcc extends AntPluginPcc
{
	public interface IHeartRateDataReceiver
	{
		void onNewHeartRateData(int heartRate);
	}

	private static IPluginAccessResultReceiver<AntPlusHeartRatePcc> lastRequest;

	private IHeartRateDataReceiver heartRateReceiver;

	/**
	 * Requests access to a heart rate monitor; the answer goes to the result receiver.
	 */
	public static void requestAccess(Context context, int deviceNumber, int searchProximity, IPluginAccessResultReceiver<AntPlusHeartRatePcc> resultReceiver,
			IDeviceStateChangeReceiver stateReceiver)
	{
		lastRequest = resultReceiver;
		resultReceiver.onResultReceived(null, RESULT_NO_ANT_SERVICE, -1);
	}

	/**
	 * Grants the last access request with a new connection, as a found monitor would.
	 */
	public static AntPlusHeartRatePcc grantLastRequest()
	{
		AntPlusHeartRatePcc pcc = new AntPlusHeartRatePcc();
		lastRequest.onResultReceived(pcc, 0, 0);
		return pcc;
	}

	/**
	 * Subscribes to the monitor's heart rate.
	 */
	public void subscribeHeartRateDataEvent(IHeartRateDataReceiver receiver)
	{
		heartRateReceiver = receiver;
	}

	/**
	 * Hands on a heart rate the monitor sent, while the access is held.
	 */
	public void receiveHeartRate(int heartRate)
	{
		if (heartRateReceiver != null)
		{
			heartRateReceiver.onNewHeartRateData(heartRate);
		}
	}

	/**
	 * Releases the access: nothing is handed on after.
	 */
	public void releaseAccess()
	{
		heartRateReceiver = null;
	}
}
