/*
 * Turns raw AutoPauseEvents into pause and resume transitions. While the session runs and the
 * sport allows autopause, each event's data is cloned and run through the registered
 * AutoPauseFilter (4000 ms window, speed threshold 2.0, 20000 ms initial delay). A
 * ProcessedSensorEvent is fired asynchronously only when the filtered flag differs from
 * autoPauseActive. A manual pause blocks all processing until a manual resume, which also clears
 * the filter state. Session start recomputes whether the sport allows autopause.
 */
package com.dradatro.android.sensor.speed;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.events.sensor.AutoPauseEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorEvent;
import com.dradatro.android.events.system.SessionPausedEvent;
import com.dradatro.android.events.system.SessionResumedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorController;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AutoPauseController extends SensorController
{
    /**
     * Registered through addFilter and also kept here so a manual resume can reset it.
     */
    AutoPauseFilter autoPauseFilter;
    /**
     * Last autopause state fired; a new event is fired only when the filtered flag differs from
     * it.
     */
    private boolean autoPauseActive;
    private boolean autoPauseAllowedForSport;
    private boolean manuallyPaused;
    
    public AutoPauseController() {
        super(Sensor.SourceCategory.SPECIAL, ProcessedSensorEvent.class);
        this.autoPauseAllowedForSport = true;
        this.autoPauseFilter = new AutoPauseFilter(4000, 2.0f, 20000);
        this.addFilter(this.autoPauseFilter);
        this.sourceType = Sensor.SourceType.AUTOPAUSE;
        this.autoPauseActive = false;
        this.manuallyPaused = false;
    }
    
    @Override
    protected final long processEvent(final SensorEvent sensorEvent, final Sensor.SourceType sourceType, final Sensor.SourceCategory sourceCategory) {
        // -1 signals that no filtered sample was produced.
        long result = -1L;
        final AutoPauseEvent autoPauseEvent = (AutoPauseEvent)sensorEvent;
        // A manual pause blocks processing even while the base class reports the session as
        // paused.
        if ((this.paused || this.running) && !this.manuallyPaused) {
            final AutoPauseData eventData = (AutoPauseData)autoPauseEvent.getSensorData().clone();
            switch (sourceType) {
                case AUTOPAUSE: {
                    Log.d("autopause", "AutoPauseController::onSensorvalueReceived, event: " + eventData + ", isAutoPause: " + this.autoPauseActive);
                    // Events arriving while not running skip filtering, reach the log below and
                    // return -1.
                    if (this.running) {
                        if (!this.autoPauseAllowedForSport) {
                            Log.d("autopause", "AutoPauseController::onSensorvalueReceived, autopause not allowed in this sportType");
                            return result;
                        }
                        final AutoPauseData filteredData = (AutoPauseData)this.applyFilters(eventData);
                        Log.v("autopause", "AutoPauseController::onSensorvalueReceived, event filtered: " + filteredData);
                        if (filteredData != null) {
                            AutoPauseData changeData = null;
                            // Only transitions are fired, so a long series of paused samples
                            // produces a single pause event.
                            if (filteredData.isAutoPause() && !this.autoPauseActive) {
                                Log.i("autopause", "AutoPauseController::autopause start detected");
                                changeData = new AutoPauseData(filteredData.getTimestamp(), filteredData.getSensorTimestamp(), true, filteredData.getSpeed());
                                this.autoPauseActive = true;
                            }
                            else if (!filteredData.isAutoPause() && this.autoPauseActive) {
                                Log.i("autopause", "AutoPauseController::autopause end detected");
                                changeData = new AutoPauseData(filteredData.getTimestamp(), filteredData.getSensorTimestamp(), false, filteredData.getSpeed());
                                this.autoPauseActive = false;
                            }
                            if (changeData != null) {
                                final long currentTimeMillis = System.currentTimeMillis();
                                Log.w("autopause", "AutoPauseController::fire event (pause): " + changeData.isAutoPause() + ", SystemTime: " + currentTimeMillis + " (" + new Date(currentTimeMillis).toLocaleString() + ")");
                                EventManager.getInstance().fireAsync(new ProcessedSensorEvent<>(Sensor.SourceType.AUTOPAUSE, sourceCategory, changeData, 3, true));
                            }
                            // The sample's timestamp is returned whenever the filter produced
                            // data, whether or not a transition was fired.
                            return filteredData.getTimestamp();
                        }
                        break;
                    }
                    Log.v("dradatro", "SpeedFilter:speedIsNull");
                    break;
                }
                default:
                    break;
            }
            result = -1L;
        }
        return result;
    }
    
    @Override
    public final List<Sensor.SourceType> getSupportedTypes() {
        final ArrayList<Sensor.SourceType> list = new ArrayList<Sensor.SourceType>();
        list.add(Sensor.SourceType.AUTOPAUSE);
        return list;
    }
    
    @Override
    public final void resetFilters() {
        super.resetFilters();
    }
    
    @Override
    public final void startSources() {
    }
    
    @Override
    public final void stopSources() {
    }
    
    @Override
    public void onSessionStarted(final SessionStartedEvent sessionStartedEvent) {
        super.onSessionStarted(sessionStartedEvent);
        this.autoPauseActive = false;
        this.manuallyPaused = false;
        int autoPauseAllowedForSport = 0;
        // Only the listed sport type codes allow autopause; any other code disables it for the
        // whole session.
        switch (DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get()) {
            case 1:
            case 3:
            case 4:
            case 6:
            case 8:
            case 11:
            case 22:
            case 36: {
                autoPauseAllowedForSport = 1;
                break;
            }
        }
        this.autoPauseAllowedForSport = (autoPauseAllowedForSport != 0);
    }
    
    @Override
    public void onSessionPaused(final SessionPausedEvent sessionPausedEvent) {
        super.onSessionPaused(sessionPausedEvent);
        Log.i("autopause", "AutoPauseController::onSessionPaused, manual: " + sessionPausedEvent.isPaused());
        // Only a manual pause sets the block; other pause events only reach the base class.
        if (sessionPausedEvent.isPaused()) {
            this.manuallyPaused = true;
        }
    }
    
    @Override
    public void onSessionResumed(final SessionResumedEvent sessionResumedEvent) {
        super.onSessionResumed(sessionResumedEvent);
        Log.i("autopause", "AutoPauseController::onSessionResumed, manual: " + sessionResumedEvent.isResumed());
        // A manual resume also drops any pending autopause state and filter history, so detection
        // restarts with a fresh initial delay.
        if (sessionResumedEvent.isResumed()) {
            this.manuallyPaused = false;
            this.autoPauseActive = false;
            this.autoPauseFilter.reset();
        }
    }
}
