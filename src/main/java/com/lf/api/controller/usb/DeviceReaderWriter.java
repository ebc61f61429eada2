package com.lf.api.controller.usb;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes protocol frames on the accessory's streams. A frame is the command type, the
 * data length as two bytes (high first) and the data bytes.
 */
public class DeviceReaderWriter {

	private final DataInputStream in;

	private final FileOutputStream out;

	public DeviceReaderWriter(FileInputStream in, FileOutputStream out) {
		this.in = new DataInputStream(in);
		this.out = out;
	}

	/**
	 * The next frame, or null at the end of the stream.
	 */
	public ProtocolCommand read() throws IOException {
		try {
			byte type = in.readByte();
			int[] data = new int[in.readUnsignedShort()];
			for (int i = 0; i < data.length; i++) {
				data[i] = in.readUnsignedByte();
			}
			return new ProtocolCommand(type, data);
		} catch (EOFException e) {
			return null;
		}
	}

	public void write(ProtocolCommand command) throws IOException {
		if (out == null) {
			return;
		}
		byte[] frame = new byte[3 + command.data.length];
		frame[0] = command.type;
		frame[1] = (byte) (command.data.length >> 8);
		frame[2] = (byte) command.data.length;
		for (int i = 0; i < command.data.length; i++) {
			frame[3 + i] = (byte) command.data[i];
		}
		out.write(frame);
		out.flush();
	}
}
