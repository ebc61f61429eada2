package com.lf.api.controller.usb;

/**
 * One frame of the console protocol: its type and its data, one byte value per element.
 */
public class ProtocolCommand {

	public byte type;

	public int[] data;

	public ProtocolCommand(byte type, int[] data) {
		this.type = type;
		this.data = data;
	}

	/**
	 * The answer to the console's hello (type 2): the number of presets, as two bytes, high first.
	 */
	public static ProtocolCommand createPresetCount(int count) {
		return new ProtocolCommand((byte) 2, new int[] { (count >> 8) & 0xFF, count & 0xFF });
	}
}
