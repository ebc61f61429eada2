package com.dradatro.android.data;

/**
 * Speed sample of a session's speed trace.
 */
public class SpeedData extends SensorData {
}
