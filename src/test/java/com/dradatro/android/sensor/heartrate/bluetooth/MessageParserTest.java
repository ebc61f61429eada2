/*
 * Unit tests of the two Bluetooth frame parsers on hand-built byte arrays. polarFrame writes the
 * header FE 08 F7 06 at a chosen offset in a 16-byte buffer, followed by flags and rate.
 * zephyrFrame builds a 60-byte frame that the socket test reuses. The tests cover validity,
 * finding where a frame starts, the battery taken from the Polar flags, the decay of the Polar
 * rate when headers stop, and the Zephyr check byte.
 */
package com.dradatro.android.sensor.heartrate.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;

import org.junit.Test;

public class MessageParserTest
{
	private static byte[] polarFrame(int offset, int flags, int heartRate)
	{
		byte[] frame = new byte[16];
		frame[offset] = (byte) 0xFE;
		frame[offset + 1] = 0x08;
		frame[offset + 2] = (byte) 0xF7;
		frame[offset + 3] = 0x06;
		frame[offset + 4] = (byte) flags;
		frame[offset + 5] = (byte) heartRate;
		return frame;
	}

	static byte[] zephyrFrame()
	{
		byte[] frame = new byte[60];
		frame[0] = 0x02;
		frame[11] = 87;
		// Battery 87 sits at index 11 and rate 150 at index 12, between start byte 0x02 and end
		// byte 0x03. Index 58 holds the check value that isValid tests.
		frame[12] = (byte) 150;
		frame[58] = 0x6D;
		frame[59] = 0x03;
		return frame;
	}

	@Test
	public void polarFramesGiveHeartRateAndBatteryWhereverTheHeaderStands()
	{
		PolarMessageParser parser = new PolarMessageParser();
		byte[] aligned = polarFrame(0, 0x60, 0x48);
		assertTrue(parser.isValid(aligned));
		assertEquals(0, parser.findMessageStart(aligned));
		assertEquals("Heart rate: 72, Battery status: 90, RR: -1", parser.parse(aligned).toString());

		byte[] shifted = polarFrame(2, 0x40, 0x50);
		// A frame not at index 0 is not valid as it stands, yet findMessageStart finds it at 2 and
		// parse still reads it.
		assertFalse(parser.isValid(shifted));
		assertEquals(2, parser.findMessageStart(shifted));
		RawHeartRateData data = parser.parse(shifted);
		assertEquals(80, data.getHeartRate());
		assertEquals(50, data.getBatteryStatus());
		// The flags set the battery: 0x60 gives 90, 0x40 gives 50, 0x20 gives 10 and 0 gives 0.
		assertEquals(10, parser.parse(polarFrame(0, 0x20, 0x50)).getBatteryStatus());
		assertEquals(0, parser.parse(polarFrame(0, 0, 0x50)).getBatteryStatus());
		assertEquals(-1, parser.findMessageStart(new byte[16]));
	}

	@Test
	public void polarHeartRateDecaysWhileNoHeaderComes()
	{
		PolarMessageParser parser = new PolarMessageParser();
		parser.parse(polarFrame(0, 0x60, 100));
		// The values match keeping 0.8 of the last rate, truncated: 100, 80, 64, 51.2 to 51, 40.8
		// to 40, 32. The next, 25.6, is reported as -1, as is the one after it.
		int[] expected = { 80, 64, 51, 40, 32, -1, -1 };
		for (int heartRate : expected)
		{
			RawHeartRateData data = parser.parse(new byte[16]);
			assertEquals(heartRate, data.getHeartRate());
			assertEquals(-1, data.getBatteryStatus());
		}
	}

	@Test
	public void zephyrFramesAreCheckedByTheirCrcAndRealignAfterTheEndByte()
	{
		ZephyrMessageParser parser = new ZephyrMessageParser();
		byte[] frame = zephyrFrame();
		assertTrue(parser.isValid(frame));
		RawHeartRateData data = parser.parse(frame);
		assertEquals(150, data.getHeartRate());
		assertEquals(87, data.getBatteryStatus());
		frame[58] = 0x6C;
		assertFalse(parser.isValid(frame));
		// A 59-byte array is one short of a frame and is rejected.
		assertFalse(parser.isValid(new byte[59]));

		// the tail of one frame, then the next one: its start byte is where reading resumes
		byte[] misaligned = new byte[60];
		misaligned[10] = 0x03;
		// Only the first 49 bytes fit after index 11, so the array holds a frame start but not a
		// whole frame.
		System.arraycopy(zephyrFrame(), 0, misaligned, 11, 49);
		assertEquals(11, parser.findMessageStart(misaligned));
	}
}
