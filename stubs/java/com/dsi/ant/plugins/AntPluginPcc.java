/*
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins), which no registry serves: the base of
 * a connection to a device through the ANT+ plugin service. There is no ANT radio or plugin service
 * here, so every access request is refused.
 */
package com.dsi.ant.plugins;

public abstract class AntPluginPcc
{
	/**
	 * The result code of an access request when no ANT plugin service is there; 0 is granted.
	 */
	public static final int RESULT_NO_ANT_SERVICE = -1;

	/**
	 * Answers an access request: the connection (null unless granted), the result code and the
	 * device's state.
	 */
	public interface IPluginAccessResultReceiver<T>
	{
		void onResultReceived(T plugin, int resultCode, int deviceState);
	}

	public interface IDeviceStateChangeReceiver
	{
	}
}
