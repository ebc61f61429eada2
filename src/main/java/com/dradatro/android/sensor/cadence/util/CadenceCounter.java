package com.dradatro.android.sensor.cadence.util;

/**
 * Turns the cumulative revolutions and the last event time (1/1024 s, 16 bits) of a Bluetooth
 * speed and cadence sensor into revolutions per minute.
 */
public class CadenceCounter {

    /**
     * While the event time stands still the last rate is kept this long, then it falls to 0.
     */
    private static final long STOP_DELAY = 3000;

    private boolean started = false;
    private int lastRevolutions;
    private int lastEventTime;
    private long lastChange;
    private int rpm = -1;

    /**
     * @return the revolutions per minute since the previous event, or -1 on the first call
     */
    public int calculateRpm(int cumulativeRevolutions, int lastEventTime) {
        long now = System.currentTimeMillis();
        if (!started) {
            started = true;
            lastChange = now;
        } else {
            // Both counters wrap; 16 bits of ticks are one minute and a bit.
            int ticks = (lastEventTime - this.lastEventTime) & 0xFFFF;
            if (ticks > 0) {
                int revolutions = cumulativeRevolutions - lastRevolutions;
                if (revolutions < 0) {
                    revolutions += 0x10000;
                }
                rpm = Math.round(revolutions * 60F * 1024F / ticks);
                lastChange = now;
            } else if (now - lastChange >= STOP_DELAY) {
                rpm = 0;
            }
        }
        lastRevolutions = cumulativeRevolutions;
        this.lastEventTime = lastEventTime;
        return rpm;
    }
}
