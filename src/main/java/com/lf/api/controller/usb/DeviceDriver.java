package com.lf.api.controller.usb;

import android.os.Handler;

import java.io.IOException;

/**
 * Reads the accessory's frames on its own thread and posts each to the handler (what 0, the
 * command as obj); the end of the stream or a read error posts what 1.
 */
public class DeviceDriver extends Thread {

	private final DeviceReaderWriter readerWriter;

	private final Handler handler;

	public DeviceDriver(DeviceReaderWriter readerWriter, Handler handler) {
		super("DeviceDriver");
		this.readerWriter = readerWriter;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			for (ProtocolCommand command = readerWriter.read(); command != null; command = readerWriter.read()) {
				handler.obtainMessage(0, command).sendToTarget();
			}
		} catch (IOException e) {
			LogWriter.getInstance(null).log("Accessory read failed: " + e);
		}
		handler.obtainMessage(1).sendToTarget();
	}

	public void sendCommand(ProtocolCommand command) {
		try {
			readerWriter.write(command);
		} catch (IOException e) {
			LogWriter.getInstance(null).log("Accessory write failed: " + e);
		}
	}
}
