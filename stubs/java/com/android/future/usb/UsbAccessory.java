/*
 * Stand-in for the Google APIs add-on's USB accessory (com.android.future.usb), which no registry
 * serves: it wraps the platform's android.hardware.usb.UsbAccessory.
 */
package com.android.future.usb;

public class UsbAccessory
{
	final android.hardware.usb.UsbAccessory accessory;

	UsbAccessory(android.hardware.usb.UsbAccessory accessory)
	{
		this.accessory = accessory;
	}

	public String getSerial()
	{
		return accessory.getSerial();
	}

	public String getVersion()
	{
		return accessory.getVersion();
	}

	public String getDescription()
	{
		return accessory.getDescription();
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof UsbAccessory && accessory.equals(((UsbAccessory) other).accessory);
	}

	@Override
	public int hashCode()
	{
		return accessory.hashCode();
	}
}
