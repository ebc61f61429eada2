/*
 * Base for heart-rate sources: subclasses hand each raw sample to onDataReceived, which appends it
 * to the buffer, marks primary quality EXCELLENT, asks getLatestData for a result and, when one
 * comes back, clears the buffer and publishes it as a HeartRateSampleEvent through set(). Because
 * the buffer is cleared after each non-null result, the default average normally spans a single
 * sample. start() and stop() only toggle the active flag, and start() also resets secondary
 * quality. resetQuality publishes a placeholder sample with heart rate -1.
 */
package com.dradatro.android.sensor.heartrate;

import com.dradatro.android.events.heartrate.HeartRateSampleEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;
import com.dradatro.android.util.tracking.DradatroTrackingHelper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class HeartRateSensor extends Sensor<HeartRateSampleEvent> {

    /**
     * Reconnect intervals of 10, 20 and 30 seconds, in milliseconds.
     */
    private static final Integer[] timeoutOptions = new Integer[]{10000, 20000, 30000};
    protected List<RawHeartRateData> heartRateBuffer;
    private SourceType lastSourceType;

    public HeartRateSensor(SourceType sourceType) {
        super(SourceCategory.HEART_RATE, sourceType, Sensor.SensorConnectMoment.CONFIGURATION, HeartRateSampleEvent.class);

        active = false;
        heartRateBuffer = new LinkedList<RawHeartRateData>();
        // Primary quality begins INVALID and becomes EXCELLENT on the first received sample.
        quality = new SensorQuality(SensorQuality.SourceQuality.INVALID, SensorQuality.SourceQuality.EXCELLENT);
    }

    @Override
    public void start() {
        quality.setSecondaryQuality(SensorQuality.SourceQuality.EXCELLENT);
        active = true;
    }

    @Override
    public void stop() {
        active = false;
    }

    @Override
    public final List<Integer> getReconnectIntervals() {
        return Arrays.asList(timeoutOptions);
    }

    @Override
    public int getTimeout() {
        return 30000;
    }

    @Override
    public final int getSampleRate() {
        return 1000;
    }

    protected abstract SourceType getSourceType();

    // Copy of the newest sample, carrying the average of all positive heart rates in the buffer
    protected RawHeartRateData getLatestData() {
        if (heartRateBuffer.isEmpty()) {
            return null;
        }

        int HRSum = 0;
        int HRNumSamples = 0;
        RawHeartRateData heartRateData = heartRateBuffer.get(heartRateBuffer.size() - 1).copy();
        Iterator<RawHeartRateData> iterator = heartRateBuffer.iterator();
        while (iterator.hasNext()) {
            RawHeartRateData data = iterator.next();
            int HRValue = data.getHeartRate();
            if (HRValue > 0) {
                HRNumSamples++;
                HRSum += HRValue;
            }
        }
        // Integer division: rates 70, 0 and 74 give (70+74)/2 = 72. With no positive rate the copy
        // keeps the newest sample's own value, such as 0 or -1.
        if (HRNumSamples > 0)
            heartRateData.setHeartRate(HRSum / HRNumSamples);

        return heartRateData;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    public final void onDataReceived(RawHeartRateData heartRateData) {
        // Compared by reference; lastSourceType starts null, so the first sample always reports a
        // source change.
        if (heartRateData.getSourceType() != lastSourceType)
            DradatroTrackingHelper.getInstance().reportHeartRateSourceChanged();

        lastSourceType = heartRateData.getSourceType();
        heartRateBuffer.add(heartRateData);
        quality.setPrimaryQuality(SensorQuality.SourceQuality.EXCELLENT);
        updateQuality(quality.getPrimaryQuality(), 100.0f);
        RawHeartRateData latestData = getLatestData();
        // The buffer was just added to, so the default getLatestData never returns null here; the
        // null check covers overrides.
        if (latestData != null) {
            heartRateBuffer.clear();
            set(new HeartRateSampleEvent(getType(), latestData));
        }
    }

    @Override
    public final void resetQuality() {
        set(new HeartRateSampleEvent(getType(), new RawHeartRateData(0, -1, 0, System.currentTimeMillis(), getSourceType())));
    }

    @Override
    public final boolean isRecording() {
        return true;
    }
}
