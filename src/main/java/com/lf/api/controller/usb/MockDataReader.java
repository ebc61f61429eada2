package com.lf.api.controller.usb;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Replays recorded frames instead of reading a console; what is written goes nowhere without an
 * output stream.
 */
public class MockDataReader extends DeviceReaderWriter {

	public MockDataReader(FileInputStream in, FileOutputStream out) {
		super(in, out);
	}
}
