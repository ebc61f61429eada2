package com.lf.api.controller.usb;

import android.util.Log;
import android.widget.EditText;

/**
 * The protocol log; its lines go to logcat.
 */
public class LogWriter {

	private static final LogWriter instance = new LogWriter();

	public static LogWriter getInstance(EditText editText) {
		return instance;
	}

	public void log(String line) {
		Log.d("LFopen", line);
	}

	public void logData(String data) {
		log(data);
	}
}
