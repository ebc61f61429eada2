/*
 * Decides for each speed sample whether the session should be auto-paused, changing the state only
 * after the new state has persisted. Samples within initialDelayMs of the first one pass
 * unchanged. A decision then needs at least minHistorySize stored samples, with the newest no more
 * than maxGapMs old. A raw per-sample flag is computed from the speed threshold. The stored state
 * flips only when the trailing run of samples with the new raw flag spans at least
 * historyWindowMs. reset, setSessionType and a full stop clear all state.
 */
package com.dradatro.android.sensor.speed;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.sensor.Filter;
import com.dradatro.android.util.DradatroUtils;

import java.util.LinkedList;
import java.util.List;

public class AutoPauseFilter implements Filter
{
    /**
     * Both the minimum span a new state must last and, plus 1500 ms, the history retention.
     */
    private int historyWindowMs;
    private float autoPauseSpeedThreshold;
    private int initialDelayMs;
    private int minHistorySize;
    private int maxGapMs;
    /**
     * Stored autopause state; null until the first decision after a reset.
     */
    private Boolean currentAutoPause;
    /**
     * First sample since the last reset; initialDelayMs is counted from its sensor timestamp.
     */
    private AutoPauseData firstData;
    private List<AutoPauseData> speedHistory;
    
    public AutoPauseFilter(final int historyWindowMs, final float autoPauseSpeedThreshold, final int initialDelayMs) {
        this();
        this.historyWindowMs = historyWindowMs;
        this.autoPauseSpeedThreshold = autoPauseSpeedThreshold;
        this.initialDelayMs = initialDelayMs;
    }
    
    public AutoPauseFilter() {
        this.historyWindowMs = 4000;
        this.autoPauseSpeedThreshold = 2.0f;
        this.initialDelayMs = 10000;
        this.minHistorySize = 2;
        this.maxGapMs = 3000;
        this.currentAutoPause = null;
        this.firstData = null;
        this.speedHistory = new LinkedList<AutoPauseData>();
    }
    
    /**
     * Removes entries from the front, the oldest since apply appends, whose sensor timestamp is
     * before currentTimestamp − window. For example, at 20000 ms with a window of 5500 every entry
     * before 14500 goes.
     */
    private static void trimHistory(final List<AutoPauseData> list, final long currentTimestamp, final long window) {
        if (list != null && !list.isEmpty()) {
            while (!list.isEmpty() && list.get(0).getSensorTimestamp() < currentTimestamp - window) {
                list.remove(0);
            }
        }
    }
    
    @Override
    public final SensorData apply(final SensorData sensorData) {
        final AutoPauseData currentSpeedData = (AutoPauseData)sensorData;
        if (currentSpeedData == null) {
            return null;
        }
        Log.v("autopause", "AutoPauseFilter::currentSpeedData:" + currentSpeedData);
        // The first sample only starts the delay clock and is not added to the history.
        if (this.firstData == null) {
            this.firstData = currentSpeedData;
            return currentSpeedData;
        }
        else if (this.firstData.getSensorTimestamp() + this.initialDelayMs > currentSpeedData.getSensorTimestamp()) {
            Log.i("autopause", "AutoPauseFilter::not enough time for autopause!");
            return currentSpeedData;
        }
        // The history stores a clone carrying the raw flag, while the returned object carries the
        // smoothed flag.
        final AutoPauseData autoPauseData = (AutoPauseData)currentSpeedData.clone();
        if (this.speedHistory.isEmpty()) {
            Log.i("autopause", "AutoPauseFilter::speedHistory is empty");
            if (this.currentAutoPause != null) {
                autoPauseData.setAutoPause(this.currentAutoPause);
            }
            this.speedHistory.add(autoPauseData);
            return autoPauseData;
        }
        // Trimming happens before the size and gap checks, so a long gap can shrink the history
        // below minHistorySize.
        trimHistory(this.speedHistory, autoPauseData.getSensorTimestamp(), this.historyWindowMs + 1500);
        Log.d("autopause", "AutoPauseFilter::elements in history: " + this.speedHistory.size());
        final AutoPauseData lastEntry = DradatroUtils.getLastElement(this.speedHistory);
        // Example: with the last entry at 10000 ms and the sample at 13001 ms the gap exceeds
        // 3000, so the sample is stored with the current state and no decision is made.
        if (this.speedHistory.size() < this.minHistorySize || lastEntry.getSensorTimestamp() + this.maxGapMs < autoPauseData.getSensorTimestamp()) {
            Log.i("autopause", "AutoPauseFilter::speedHistory too less values || timeDifference");
            if (this.currentAutoPause != null) {
                autoPauseData.setAutoPause(this.currentAutoPause);
            }
            this.speedHistory.add(autoPauseData);
            return autoPauseData;
        }
        // Raw decision for this sample alone; it is what later runs are built from.
        final boolean autoPause = autoPauseData.getSpeed() < this.autoPauseSpeedThreshold;
        autoPauseData.setAutoPause(autoPause);
        if (this.currentAutoPause == null) {
            this.currentAutoPause = autoPause;
        }
        if (autoPause != this.currentAutoPause) {
            // oldest timestamp of the trailing run of entries with the new state
            long sensorTimestamp = autoPauseData.getSensorTimestamp();
            // Walks back from the newest entry while entries share the new raw flag, ending at the
            // oldest of that run.
            for (int i = this.speedHistory.size() - 1; i >= 0; --i) {
                final AutoPauseData entry = this.speedHistory.get(i);
                if (entry.isAutoPause() != autoPause) {
                    break;
                }
                sensorTimestamp = entry.getSensorTimestamp();
            }
            // Example with a 4000 ms window: slow samples at 10000 to 13000 ms and now 14000 give
            // a run starting at 10000; since 14000 ≥ 14000 the pause is accepted, while at 13000
            // it would be refused.
            if (autoPauseData.getSensorTimestamp() >= this.historyWindowMs + sensorTimestamp) {
                Log.e("autopause", "AutoPauseFilter::autopause change detected: " + autoPause);
                currentSpeedData.setAutoPause(autoPause);
                this.currentAutoPause = autoPause;
            }
            else {
                Log.v("autopause", "AutoPauseFilter::guard refuses autoPauseChange: currentSensorTimeStamp: " + autoPauseData.getSensorTimestamp() + ", oldestValidTimeStamp: " + sensorTimestamp + ", difference: " + (autoPauseData.getSensorTimestamp() - (sensorTimestamp + this.historyWindowMs)));
                currentSpeedData.setAutoPause(this.currentAutoPause);
            }
        }
        else {
            currentSpeedData.setAutoPause(autoPause);
        }
        // The sample is appended after the decision, so it counts toward the run only for later
        // samples.
        this.speedHistory.add(autoPauseData);
        return currentSpeedData;
    }
    
    /**
     * Also restarts the initial delay, since firstData is cleared.
     */
    public final void reset() {
        this.speedHistory.clear();
        this.currentAutoPause = null;
        this.firstData = null;
    }
    
    @Override
    public final void setSessionType(final int sportType) {
        this.speedHistory.clear();
        this.currentAutoPause = null;
        this.firstData = null;
    }
    
    @Override
    public final void updateState(final boolean sessionRunning, final boolean sessionPaused) {
        // Only a full stop clears state; pausing or resuming keeps the history.
        if (!sessionPaused && !sessionRunning) {
            Log.e("autopause", "resetFilter");
            this.reset();
        }
    }
}
