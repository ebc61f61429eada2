/*
 * Stand-in for the Google APIs add-on's USB manager (com.android.future.usb), which no registry
 * serves: it hands each call on to the platform's android.hardware.usb.UsbManager.
 */
package com.android.future.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

public class UsbManager
{
	private final android.hardware.usb.UsbManager manager;

	private UsbManager(android.hardware.usb.UsbManager manager)
	{
		this.manager = manager;
	}

	public static UsbManager getInstance(Context context)
	{
		return new UsbManager((android.hardware.usb.UsbManager) context.getSystemService(Context.USB_SERVICE));
	}

	/**
	 * The accessory an accessory intent carries, or null.
	 */
	public static UsbAccessory getAccessory(Intent intent)
	{
		android.hardware.usb.UsbAccessory accessory = intent.getParcelableExtra(android.hardware.usb.UsbManager.EXTRA_ACCESSORY);
		return accessory == null ? null : new UsbAccessory(accessory);
	}

	/**
	 * The attached accessories, or null when there is none.
	 */
	public UsbAccessory[] getAccessoryList()
	{
		android.hardware.usb.UsbAccessory[] accessories = manager.getAccessoryList();
		if (accessories == null)
		{
			return null;
		}
		UsbAccessory[] wrapped = new UsbAccessory[accessories.length];
		for (int i = 0; i < accessories.length; i++)
		{
			wrapped[i] = new UsbAccessory(accessories[i]);
		}
		return wrapped;
	}

	public boolean hasPermission(UsbAccessory accessory)
	{
		return manager.hasPermission(accessory.accessory);
	}

	public void requestPermission(UsbAccessory accessory, PendingIntent pendingIntent)
	{
		manager.requestPermission(accessory.accessory, pendingIntent);
	}

	public ParcelFileDescriptor openAccessory(UsbAccessory accessory)
	{
		return manager.openAccessory(accessory.accessory);
	}
}
