/*
 * Checks 60 byte messages that begin with a 0x02 start byte and end with a 0x03 end byte, with a
 * checksum over bytes 3 to 57 stored in byte 58. The heart rate is read from byte 12 and the
 * battery value from byte 11. parse does no validation itself; the caller checks each message with
 * isValid first.
 */
package com.dradatro.android.sensor.heartrate.bluetooth;

import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;

public class ZephyrMessageParser implements MessageParser {
    private static final byte[] PREAMBLE = { 0x1A, 0, 0x31, 0x65, 0x50, 0, 0x31, 0x62 };

    @Override
    public final RawHeartRateData parse(byte[] data) {
        final int heartRate = data[12] & 0xFF;
        // Not masked, so a byte value above 127 becomes negative.
        final int batteryStatus = data[11];

        return new RawHeartRateData(batteryStatus, heartRate, -1, System.currentTimeMillis(), Sensor.SourceType.HEART_RATE_BLUETOOTH_ZEPHYR);
    }

    @Override
    public final boolean isValid(byte[] data) {
        // Arrays of 59 bytes or fewer are invalid.
        if (data.length > 59) {
            if (data[0] != 0x02 || data[59] != 0x03) {
                return false;
            }

            // A bitwise CRC-8, least significant bit first, with polynomial 0x8C; the 0xFF mask
            // keeps the right shift from copying the sign bit.
            byte crc = 0;
            for (int i = 3; i < 58; ++i) {
                crc ^= data[i];
                for (int b = 0; b < 8; ++b) {
                    if ((crc & 1) != 0) {
                        crc = (byte) ((crc & 0xFF) >> 1 ^ 0x8C);
                    } else {
                        crc = (byte) ((crc & 0xFF) >> 1);
                    }
                }
            }

            if (crc == data[58]) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final int getMessageLength() {
        return 60;
    }

    @Override
    public final int findMessageStart(byte[] data) {
        // Returns the index of a start byte 0x02 that directly follows an end byte 0x03.
        for (int i = 0; i < data.length - 1; ++i) {
            // The returned offset is always at least 1.
            if (data[i] == 0x03 && data[i + 1] == 0x02) {
                return i + 1;
            }
        }
        return -1;
    }
}
