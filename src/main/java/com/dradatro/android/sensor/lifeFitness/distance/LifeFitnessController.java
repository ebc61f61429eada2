/*
 * Turns Life Fitness sensor events into ProcessedSensorEvents and fires them asynchronously, and
 * tells listeners through SensorConfigurationChangedEvents when a Life Fitness session starts and
 * ends. startSources seeds the stream with a placeholder reading whose distance is -1, which
 * processEvent recognises and answers with -1 instead of a timestamp. isLFSession is set in
 * onSessionStarted and read and cleared in onSessionCompleted; both methods are synchronized, so
 * the flag changes under the instance lock.
 */
package com.dradatro.android.sensor.lifeFitness.distance;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.LifeFitnessData;
import com.dradatro.android.events.sensor.LifeFitnessEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.events.sensor.SensorEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorController;

import java.util.ArrayList;
import java.util.List;

public class LifeFitnessController extends SensorController {

    private static final String TAG = LifeFitnessController.class.getSimpleName();
    private boolean isLFSession = false;

    @Override
    protected final long processEvent(SensorEvent aSensorEvent, Sensor.SourceType aSourceType, Sensor.SourceCategory aSourceCategory) {
        // The cast assumes only LifeFitnessEvents reach this controller; any other SensorEvent
        // raises ClassCastException.
        LifeFitnessEvent lfEvent = (LifeFitnessEvent) aSensorEvent;
        Log.d(TAG, "LifeFitnessController::onSensorValueReceived: " + lfEvent);

        // The incoming event's data object is passed on as is, not copied.
        ProcessedSensorEvent processedSensorEvent = new ProcessedSensorEvent(aSourceType, aSourceCategory, lfEvent.getLifeFitnessData(), Integer.valueOf(3), true);
        EventManager.getInstance().fireAsync(processedSensorEvent);

        // a distance of -1 marks the placeholder value sent by startSources
        return (-1f == lfEvent.getLifeFitnessData().getDistance() ? -1 : lfEvent.getLifeFitnessData().getTimestamp());
    }

    public LifeFitnessController() {
        super(Sensor.SourceCategory.LIFE_FITNESS, ProcessedSensorEvent.class);
        this.sourceType = Sensor.SourceType.NOT_SET;
    }


    @Override
    public final List<Sensor.SourceType> getSupportedTypes() {
        // Returns a new empty list on each call, so no concrete source type is reported as
        // supported.
        return new ArrayList();
    }

    @Override
    public final void startSources() {
        // The placeholder carries only a distance of -1 and the current time; when it comes back
        // to processEvent, that distance makes the return value -1.
        LifeFitnessData calibrationLFData = new LifeFitnessData();
        calibrationLFData.setDistance(-1f);
        calibrationLFData.setTimestamp(System.currentTimeMillis());

        ProcessedSensorEvent processedSensorEvent = new ProcessedSensorEvent(getSourceType(), Sensor.SourceCategory.LIFE_FITNESS, calibrationLFData, Integer.valueOf(3), true);
        EventManager.getInstance().fireAsync(processedSensorEvent);
    }

    @Override
    public final void stopSources() {
    }

    @Override
    public synchronized void onSessionStarted(SessionStartedEvent event) {
        super.onSessionStarted(event);

        // A session counts only when it is live tracking and its name matches lifeFitness ignoring
        // case; otherwise the flag is false and nothing is fired. The start event carries false
        // here, the completion event true.
        isLFSession = event.isLiveTracking() && "lifeFitness".equalsIgnoreCase(event.getName());
        if (isLFSession) {
            SensorConfigurationChangedEvent sensorConfigurationChangedEvent = new SensorConfigurationChangedEvent(Sensor.SourceType.NOT_SET, Sensor.SourceCategory.LIFE_FITNESS, false, Sensor.SensorConnectMoment.CONFIGURATION);
            EventManager.getInstance().fire(sensorConfigurationChangedEvent);
        }
    }

    @Override
    public synchronized void onSessionCompleted(SessionCompletedEvent event) {
        Log.v("LifeFitness", "LocationController::onSessionCompleted: isLFSession: " + isLFSession);
        super.onSessionCompleted(event);
        if (isLFSession) {
            SensorConfigurationChangedEvent sensorConfigurationChangedEvent = new SensorConfigurationChangedEvent(Sensor.SourceType.NOT_SET, Sensor.SourceCategory.LIFE_FITNESS, true, Sensor.SensorConnectMoment.CONFIGURATION);
            EventManager.getInstance().fire(sensorConfigurationChangedEvent);
        }
        // Cleared after every completion so a later session that is not a Life Fitness one does
        // not inherit the flag.
        isLFSession = false;
    }
}
