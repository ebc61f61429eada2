package com.lf.api.controller.usb;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * The logging worker: records each command it is sent (what 0) and ends when the accessory is
 * disconnected (what 1).
 */
public class DataRecorder extends HandlerThread {

	private Handler handler;

	public DataRecorder(ContentResolver contentResolver) {
		super("DataRecorder");
	}

	public synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						ProtocolCommand command = (ProtocolCommand) msg.obj;
						LogWriter.getInstance(null).log("Received command " + command.type + " with " + command.data.length + " bytes");
					} else {
						quit();
					}
				}
			};
		}
		return handler;
	}
}
