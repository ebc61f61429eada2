package com.dradatro.android.sensor.speed;

import com.dradatro.android.data.LocationData;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.sensor.Filter;

import java.util.List;
import java.util.Vector;

/**
 * Smooths location speed with a time-weighted average. The window length adapts to how far the
 * recent 4 s average has moved from the last output speed. filterLocation is synchronized because
 * the sample list and last values are shared state.
 */
public class DynamicAverageFilter implements Filter {
    /**
     * Long averaging window
     */
    private int windowLongMs = 17000;
    /**
     * Window used when the speed changes moderately
     */
    private int windowMidMs = 9000;
    /**
     * Window used on a speed jump or when there is no previous speed
     */
    private int windowShortMs = 5000;
    /**
     * Lower threshold as a ratio of the last speed
     */
    private float lowSpeedRatio = 0.15f;
    /**
     * Speed changes at or above this ratio of the last speed use the short window
     */
    private float highSpeedRatio = 0.60f;
    /**
     * Window of the average that is compared against the last speed
     */
    private int averageWindowMs = 4000;
    /**
     * Averages below this speed are reported as 0, set to 0 to disable
     */
    private float minAverageSpeed = 2.0f;

    private long lastSampleTimestamp = -1;
    private float lastSpeed = 0;
    private final List<LocationData> samples = new Vector<LocationData>();

    @Override
    public final SensorData apply(SensorData data) {
        return filterLocation((LocationData) data);
    }

    public final void tightenLowRatio(float shortenRatio) {
        this.lowSpeedRatio = 0.1f;
    }

    public final void tightenHighRatio(float shortenRatio) {
        this.highSpeedRatio = 0.4f;
    }

    public final void shortenMidWindow(int amount) {
        this.windowMidMs = 7000;
    }

    public final void shortenLongWindow(int amount) {
        this.windowLongMs = 12000;
    }

    public final void shortenAverageWindow(int amount) {
        this.averageWindowMs = 3000;
    }

    public final void shortenShortWindow(int amount) {
        this.windowShortMs = 4000;
    }

    public final void relaxMinSpeed(float minAverageSpeed) {
        this.minAverageSpeed = 1.0f;
    }

    /**
     * @param windowMs is samples time interval used for cut
     * @param trim     actually remove samples from vector, use false if you need get average value only
     */
    private float averageSpeed(List<LocationData> samples, int windowMs, boolean trim) {
        // Returns 0 for a null or empty list. With windowMs <= 0 it returns the first sample's
        // speed, which is the newest when trim is true because trimming then keeps only the last
        // sample.
        float avgSpeed = 0;
        if (samples != null && !samples.isEmpty()) {
            if (windowMs > 0) {
                //now use time based window

                //update window start, using last sample time
                long windowStart = samples.get(samples.size() - 1).getSensorTimestamp() - windowMs;
                int validStartSample = -1;
                //find first sample inside the window
                for (int i = 0; i < samples.size(); i++) {
                    // Strictly newer than the window start: a sample exactly windowMs older than
                    // the newest is left out.
                    if (samples.get(i).getSensorTimestamp() > windowStart) {
                        //OK, first sample in window
                        validStartSample = i;
                        break;
                    }
                }

                //drop old samples
                if (trim) {
                    if (validStartSample == -1) {
                        //drop all samples
                        samples.clear();
                        //end
                        return avgSpeed;
                    } else {
                        //optimized case, remove already read samples
                        for (int i = 0; i < validStartSample; i++)
                            samples.remove(0);
                    }
                    //end if
                    if (samples.isEmpty())
                        return avgSpeed;
                }

                if (samples.size() == 1) {
                    //only one sample
                    return samples.get(0).getSpeed();
                }

                //after trimming the window starts at the first sample
                if (trim) {
                    validStartSample = 0;
                }

                //append currentDistance and currentTime
                long currentTime = 0;
                float currentDistance = 0;
                // Each speed is weighted by the gap to the previous sample, so the first sample in
                // the window only supplies a start time. Example: samples at 0, 1000 and 3000 ms
                // with speeds 2, 4 and 1 give (4*1000 + 1*2000) / 3000 = 2.0.
                for (int i = samples.size() - 1; i > validStartSample; i--) {
                    LocationData cursor = samples.get(i);
                    long time = cursor.getSensorTimestamp();
                    long prevTime = samples.get(i - 1).getSensorTimestamp();
                    long dt = time - prevTime;
                    float deltaDistance = cursor.getSpeed() * dt;
                    currentDistance += deltaDistance;
                    currentTime += dt;
                }

                // If every timestamp in the window is equal, this is 0/0 = NaN. NaN fails the
                // minimum check, so it reaches the NaN branch and falls back to the newest
                // sample's speed.
                avgSpeed = currentDistance / currentTime;
                //minimum average speed
                if (avgSpeed < minAverageSpeed) {
                    //OK, speed too low, adjust
                    avgSpeed = 0;
                } else if (Float.isNaN(avgSpeed)) {
                    //KO, division by zero
                    avgSpeed = samples.get(samples.size() - 1).getSpeed();
                }

            } else {
                if (trim) {
                    //old sample drop
                    //drop all but currentDistance
                    int len = samples.size();
                    for (int i = 0; i < len - 1; i++) {
                        samples.remove(0);
                    }
                }

                LocationData currentLocation = samples.get(0);
                //return current sample
                avgSpeed = currentLocation.getSpeed();
            }
        }

        return avgSpeed;
    }

    /**
     * The list keeps the caller's object, and the returned object is a clone with its speed
     * replaced. Timestamps must strictly increase across calls.
     */
    private synchronized LocationData filterLocation(LocationData locationData) {
        if (locationData == null) {
            return null;
        }

        // The sample is added before the order check, so a sample that is not newer clears the
        // whole history, itself included. It is returned unsmoothed, and lastSpeed and
        // lastSampleTimestamp are left unchanged.
        samples.add(locationData);
        locationData = locationData.getClone();

        //accept location
        if (lastSampleTimestamp >= locationData.getSensorTimestamp()) {
            //OK, location requested out of time
            samples.clear();
            return locationData;
        }


        //FSM to resume average from sampled speed
        int period = windowShortMs;

        //speed delta
        Float lastAverage = averageSpeed(samples, averageWindowMs, false);

        // Example: lastSpeed 5 gives boundaries 0.75 and 3.0. A 4 s average of 1.5 (delta 3.5)
        // picks the short 5 s window. An average of 4.5 (delta 0.5) picks the 17 s long window.
        // Small changes use windowLongMs and moderate changes use windowMidMs.
        Float speedDelta = Math.abs(lastSpeed - lastAverage);
        Float lowBoundary = lastSpeed * lowSpeedRatio;
        Float highBoundary = lastSpeed * highSpeedRatio;


        // lastSpeed is 0 after a reset or after an average was clamped below minAverageSpeed. The
        // short window lets the speed come back quickly.
        if (lastSpeed == 0) {
            //last speed equal zero / system or client restart
            period = windowShortMs;
        } else if (speedDelta >= highBoundary || Float.isNaN(speedDelta)) {
            //acceleration hysteresis OR division by zero
            period = windowShortMs;
        } else if (speedDelta <= lowBoundary) {
            //deceleration hysteresis
            //SLOW, wait, no hurry up
            period = windowLongMs;
        } else {
            //moderate change, use mid window
            period = windowMidMs;
        }

        //calc speed
        float avedist_speed = averageSpeed(samples, period, true);

        locationData.setSpeed(avedist_speed);

        //update for next pass
        if (locationData != null) {
            lastSpeed = locationData.getSpeed();
            lastSampleTimestamp = locationData.getSensorTimestamp();
        }

        return locationData;
    }

    @Override
    public final void updateState(boolean running, boolean paused) {
        clearState();
    }

    private void clearState() {
        samples.clear();
        // -1 lets the first sample after a reset pass the order check, as long as its timestamp is
        // at least 0.
        lastSampleTimestamp = -1;
        lastSpeed = 0;
    }

    @Override
    public final void setSessionType(int sessionType) {
        clearState();
    }
}
