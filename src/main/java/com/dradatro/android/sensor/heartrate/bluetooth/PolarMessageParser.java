/*
 * Parses 16 byte heart rate messages that start with a checked four byte header. The heart rate is
 * byte 5 after the header, and two bits of byte 4 give a coarse battery level. When parse finds no
 * header it returns a decayed copy of the previous heart rate, so the parser keeps state between
 * calls.
 */
package com.dradatro.android.sensor.heartrate.bluetooth;

import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;

public class PolarMessageParser implements MessageParser {
    private int lastHeartRate = 0;

    /**
     * Example: FE 08 F7 05 passes, because 0xFF - 0x08 = 0xF7 and 0x05 < 0x10.
     */
    private static boolean isValidHeaderAt(byte[] data, int offset) {
        boolean valid = (data[offset + 0] & 0xFF) == 0xFE;
        valid = valid && ((data[offset + 2] & 0xFF) == (0xFF - (data[offset + 1] & 0xFF)));
        valid = valid && ((data[offset + 3] & 0xFF) < 0x10);
        return valid;
    }

    @Override
    public final RawHeartRateData parse(byte[] data) {
        boolean headerFound = false;
        int heartRate = 0;
        int batteryStatus = 0;
        // Tries start positions 0 to length - 9, which leaves room for the bytes read at offsets
        // up to 5.
        for (int i = 0; i < data.length - 8; i++) {
            headerFound = isValidHeaderAt(data, i);
            if (headerFound == false) {
                continue;
            }

            heartRate = data[i + 5] & 0xFF;
            final int flags = data[i + 4] & 0xFF;

            // Bits 0x60 map as follows: 0x60 gives 90, 0x40 gives 50 and 0x20 gives 10. With both
            // bits clear, batteryStatus stays 0.
            if ((flags & 0x60) != 0) {
                batteryStatus = -1;
            }

            if ((flags & 0x60) == 0x60) {
                batteryStatus = 90;
            }
            if ((flags & 0x60) == 0x40) {
                batteryStatus = 50;
            }
            if ((flags & 0x60) == 0x20) {
                batteryStatus = 10;
            }

            break;
        }

        // No valid header found: let the last heart rate decay
        if (headerFound == false) {
            // Example: a last value of 100 gives 80, then 64, 51, 40, 32, and then 25, which
            // becomes -1.
            batteryStatus = -1;
            heartRate = (int) (lastHeartRate * 0.8);
            if (heartRate < 30) {
                heartRate = -1;
            }
        }

        lastHeartRate = heartRate;

        return new RawHeartRateData(batteryStatus, heartRate, -1, System.currentTimeMillis(), Sensor.SourceType.HEART_RATE_BLUETOOTH_POLAR);
    }

    @Override
    public final boolean isValid(byte[] data) {
        return isValidHeaderAt(data, 0);
    }

    @Override
    public final int getMessageLength() {
        return 16;
    }

    @Override
    public final int findMessageStart(byte[] data) {
        // Uses the same bound as parse, so a header starting in the last eight bytes is not found.
        for (int i = 0; i < data.length - 8; i++) {
            if (isValidHeaderAt(data, i)) {
                return i;
            }
        }
        return -1;
    }
}
