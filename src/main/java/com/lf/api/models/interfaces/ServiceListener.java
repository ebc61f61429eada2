package com.lf.api.models.interfaces;

import com.lf.api.controller.usb.ProtocolCommand;

/**
 * Told of each command the accessory sends, and of its disconnection.
 */
public interface ServiceListener {

	void onCommandReceived(ProtocolCommand command);

	void onDeviceDisconnected();
}
