package com.dradatro.android.sensor.heartrate.bluetooth;

import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;

/**
 * ConnectedThread reads getMessageLength() bytes, checks them with isValid, and realigns with
 * findMessageStart when they fail.
 */
public interface MessageParser {
    /**
     * Return the message length used by this implementation
     */
    public int getMessageLength();

    /**
     * Parse the content of a message into a raw data object
     */
    public RawHeartRateData parse(byte[] data);

    /**
     * Checks if the content is valid
     */
    public boolean isValid(byte[] data);

    /**
     * Returns the offset of the message at the buffer, or -1 if none is found
     */
    public int findMessageStart(byte[] data);
}
