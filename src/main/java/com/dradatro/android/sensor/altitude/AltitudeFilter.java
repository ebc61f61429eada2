/*
 * Smooths GPS altitude samples with a short mean and holds back sudden jumps, while letting
 * elevation-service samples through. apply keeps recentAltitudes (up to three samples) and
 * lastAltitude across calls. A first GPS sample seeds them. Each later GPS sample goes through
 * decideAboutAltitude, which either flags a spike, so the previous altitude is reused, or lets the
 * sample be averaged with the buffered ones. An elevation-service sample that follows a GPS sample
 * clears that state, and updateState resets everything on any run-state change.
 */
package com.dradatro.android.sensor.altitude;

import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.sensor.Filter;
import com.dradatro.android.sensor.Sensor;

import java.util.Iterator;
import java.util.Vector;

/**
 * Smooths GPS altitude values and suppresses spikes.
 */
public class AltitudeFilter implements Filter {

    /**
     * Mean window size; apply also compares it with decideAboutAltitude's spike return code of 3.
     */
    private static final int MEAN_FILTER_BUFFER_SIZE = 3;
    private Vector<AltitudeData> recentAltitudes;
    /**
     * Most recent accepted GPS sample. Spike speed is measured against it, and its altitude is
     * reused on a spike.
     */
    private AltitudeData lastAltitude;
    /**
     * Consecutive spikes rejected so far, limited by maxSpikes in decideAboutAltitude.
     */
    private int spikeCount;

    /**
     * Creates a new altitude filter with an empty recent altitudes list and no last altitude.
     */
    public AltitudeFilter() {
        this.spikeCount = 0;
        this.reset();
    }

    private void reset() {
        this.recentAltitudes = new Vector<AltitudeData>();
        this.lastAltitude = null;
        this.spikeCount = 0;
    }

    private void add(AltitudeData altitudeData) {
        this.recentAltitudes.add(altitudeData);
        // Drops the oldest entry, so at most three samples are kept.
        if (this.recentAltitudes.size() > MEAN_FILTER_BUFFER_SIZE) {
            this.recentAltitudes.remove(0);
        }
    }

    @Override
    public final SensorData apply(SensorData sensorData) {
        float altitudeToUse;
        AltitudeData resultAltitudeData = (AltitudeData) sensorData;

        if (resultAltitudeData == null) {
            return null;
        }

        if (resultAltitudeData.getSourceType().equals(Sensor.SourceType.ALTITUDE_CANYON20)) {
            // A switch from GPS to elevation-service data discards the GPS history; the sample
            // itself is returned as given.
            if (this.lastAltitude != null && this.lastAltitude.getSourceType().equals(Sensor.SourceType.ALTITUDE_GPS)) {
                this.recentAltitudes.clear();
                this.lastAltitude = null;
            }
        } else {
            altitudeToUse = resultAltitudeData.getAltitude();

            final long currentTimestamp = resultAltitudeData.getSensorTimestamp();
            // With no history, the sample is stored and its own altitude is used.
            if (this.recentAltitudes.isEmpty() || this.lastAltitude == null) {
                this.lastAltitude = resultAltitudeData;
                this.add(resultAltitudeData);
            } else {
                long elapsedDuration = resultAltitudeData.getTimestamp() - this.lastAltitude.getTimestamp();
                int spikeDecision = this.decideAboutAltitude(resultAltitudeData, elapsedDuration);

                // On a spike the previous accepted altitude is output, and the spike is neither
                // buffered nor made the new lastAltitude.
                if (MEAN_FILTER_BUFFER_SIZE == spikeDecision) {
                    altitudeToUse = this.lastAltitude.getAltitude();
                } else {
                    // the mean filter
                    int singleSampleTimeWindow = 60000;
                    // drop values older than one minute
                    long maxAge = currentTimestamp - singleSampleTimeWindow;
                    Iterator<AltitudeData> i = this.recentAltitudes.iterator();
                    while (i.hasNext()) {
                        AltitudeData recentAltitude = i.next();

                        // Buffered samples whose sensor timestamp lies more than 60000 ms before
                        // the current one are removed before averaging.
                        if (maxAge > recentAltitude.getSensorTimestamp()) {
                            i.remove();
                        }
                    }

                    // take only the last values
                    int recentToUse = this.recentAltitudes.size() > MEAN_FILTER_BUFFER_SIZE ? this.recentAltitudes.size() - MEAN_FILTER_BUFFER_SIZE - 1 : 0;

                    // average the recent values together with the current one
                    int count = 0;
                    float sum = 0;
                    for (; recentToUse < this.recentAltitudes.size(); recentToUse++) {
                        sum += this.recentAltitudes.get(recentToUse).getAltitude();
                        count++;
                    }

                    // use the aggregation result as the altitude value
                    altitudeToUse = (sum + altitudeToUse) / (++count);
                    resultAltitudeData.setUncorrectedValue(altitudeToUse);
                    this.lastAltitude = resultAltitudeData;
                    this.add(resultAltitudeData);
                }
            }

            // The smoothed value is set on the object that clone() returns, and that object
            // becomes the result.
            resultAltitudeData = (AltitudeData) resultAltitudeData.clone();
            resultAltitudeData.setAltitude(altitudeToUse);
        }
        return resultAltitudeData;
    }

    private int decideAboutAltitude(AltitudeData data, long elapsedDuration) {
        int retCode = 0;

        double maxMetersPerSecond = 10;

        int maxSpikes = 5;

        // Elapsed milliseconds are cut to whole seconds before dividing; e.g. a 30 m rise over
        // 2000 ms gives 15 m/s.
        double metersperSecond = Math.abs((double) (data.getAltitude() - this.lastAltitude.getAltitude()) / (double) (elapsedDuration / 1000));

        // Anything above 10 m/s counts as a spike until five have occurred in a row. The sixth
        // sample is then accepted and the counter resets.
        if (metersperSecond > maxMetersPerSecond && this.spikeCount < maxSpikes) {
            retCode = 3;
            this.spikeCount++;
        } else {
            this.spikeCount = 0;
        }

        return retCode;
    }

    @Override
    public final void updateState(boolean running, boolean paused) {
        // Both flags are ignored; any state change empties the buffer, the last altitude and the
        // spike count.
        this.reset();
    }

    @Override
    public final void setSessionType(int sessionType) {
    }

}
