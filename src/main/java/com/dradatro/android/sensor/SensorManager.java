/*
 * Builds one controller per sensor category along with the sensors that feed it, and supervises
 * those sensors with Android Handler messages. Four handlers share one daemon looper thread and
 * handle quality transitions, reconnects and timeouts. A fifth handler runs a repeating flush loop
 * on a second daemon thread. When a source's timeout fires without fresh data, the sensor is
 * disconnected, a reconnect is queued and the controller falls back to the previous type in its
 * supported list; sensorAvailable moves it forward to a later type in that list. connectSensors
 * and disconnectSensors start and stop sensors by connect moment, and shutdown disconnects every
 * moment before quitting both threads.
 */
package com.dradatro.android.sensor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.sensor.SensorAvailableEvent;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.events.sensor.SensorStatusEvent;
import com.dradatro.android.events.sensor.WeatherEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionPausedEvent;
import com.dradatro.android.events.system.SessionResumedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.sensor.altitude.AltitudeController;
import com.dradatro.android.sensor.altitude.CachedTileElevationSensor;
import com.dradatro.android.sensor.altitude.GpsAltitudeSensor;
import com.dradatro.android.sensor.cadence.SpeedAndCadenceController;
import com.dradatro.android.sensor.cadence.SpeedAndCadenceSensor;
import com.dradatro.android.sensor.heartrate.AntHeartRateSensor;
import com.dradatro.android.sensor.heartrate.HeadSetHeartRateSensor;
import com.dradatro.android.sensor.heartrate.HeartRateController;
import com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensor;
import com.dradatro.android.sensor.heartrate.bluetooth.BluetoothHeartRateSensorNew;
import com.dradatro.android.sensor.lifeFitness.distance.LifeFitnessController;
import com.dradatro.android.sensor.lifeFitness.distance.LifeFitnessSensor;
import com.dradatro.android.sensor.location.GpsLocationSensor;
import com.dradatro.android.sensor.location.LocationController;
import com.dradatro.android.sensor.location.NetworkLocationSensor;
import com.dradatro.android.sensor.speed.AutoPauseController;
import com.dradatro.android.sensor.speed.AutoPauseGpsSpeedSensor;
import com.dradatro.android.sensor.speed.AutoPauseSpeedAndCadenceSensor;
import com.dradatro.android.sensor.weather.WeatherController;
import com.dradatro.android.sensor.weather.WundergroundWeatherSensor;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements SensorStatusListener, so sensors given this manager through setListener report
 * quality updates and value deliveries to onSensorUpdated and onSensorDelivered.
 */
public class SensorManager implements SensorStatusListener {
    /**
     * Timestamp from the most recent onSensorDelivered call, from any sensor. The timeout handler
     * uses it in place of the wall clock for exclusive sensors and compares it with the last
     * location timestamp.
     */
    long lastTimestamp = 0;

    /**
     * delay for the quality transition of a sensor after it has timed out
     */
    static final Integer QUALITY_TRANSITION_DELAY = 1000;
    /**
     * Delay before qualityHandler publishes an improved quality. LONG_QUALITY_TRANSITION_DELAY
     * applies to every other change, so a drop must wait 10000 ms, while an improvement is applied
     * after 100 ms.
     */
    private static final Integer SHORT_QUALITY_TRANSITION_DELAY = 100;
    private static final Integer LONG_QUALITY_TRANSITION_DELAY = 10000;

    /**
     * Looper for the quality, automatic reconnect, reconnect and timeout handlers. Their
     * handleMessage calls therefore run one at a time on this thread and never interleave with
     * each other.
     */
    private final HandlerThread mainThread;
    /**
     * Separate looper for flushHandler, so cleanup tasks posted there do not hold up timeout or
     * quality handling.
     */
    private final HandlerThread flushingThread;

    /**
     * Flush messages carry what 0 and the sensor as obj. disconnectSensor removes them by that
     * pair, and flushRemainingSensorValues removes them by what alone.
     */
    final Handler flushHandler;
    final Handler qualityHandler;
    final Handler automaticReconnectHandler;
    final Handler reconnectHandler;
    /**
     * Timeout messages encode the sensor's index in its controller's list as what, the controller
     * as obj, an interrupted flag as arg1 (1 means interrupted) and a reconnect interval index as
     * arg2. This lets removeMessages(index, controller) cancel the pending timeout of one sensor.
     */
    final Handler timeoutHandler;
    private final Context context;

    /**
     * Maps each category to a map from controller to the sensors feeding it. Every category map
     * built here holds exactly one controller, which is why lookups take
     * keySet().iterator().next(). List order fixes the what value of timeout messages, so the
     * lists must not be reordered after construction.
     */
    Map<Sensor.SourceCategory, Map<SensorController<?, ?, ?>, List<Sensor<?>>>> controllersByCategory;

    /**
     * Set to null by shutdown. flushRemainingSensorValues and the exclusive-sensor timeout check
     * dereference it, so they must not run after shutdown.
     */
    LocationController locationController;
    private AltitudeController altitudeController;

    public SensorManager(Context context) {
        this.context = context;
        //create main thread and timeout handler
        mainThread = new HandlerThread("SensorManager-MainThread");
        // As daemon threads, these loopers do not keep the process alive; shutdown quits both
        // explicitly.
        mainThread.setDaemon(true);
        mainThread.start();

        flushingThread = new HandlerThread("SensorManager-FlushingThread");
        flushingThread.setDaemon(true);
        flushingThread.start();

        flushHandler = new Handler(flushingThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Sensor sensor = (Sensor) msg.obj;
                // A sensor that no longer requires permission ends its loop here, because no new
                // message is queued for it.
                if (sensor != null && sensor.requiresPermission()) {
                    Runnable cleanupTask = sensor.getCleanupTask();
                    if (cleanupTask != null) {
                        try {
                            // The cleanup task is queued on this same handler, so it runs on the
                            // flushing thread after the current message returns. The try only
                            // covers posting, not the task's own execution.
                            flushHandler.post(cleanupTask);
                        } catch (Exception e) {
                            Log.error("dradatro", "sensor flush exception", e);
                        }
                    }
                    // Re-queues the same sensor every getSampleRate ms. For example, a 1000 ms
                    // sample rate gives one cleanup per second until disconnectSensor or
                    // flushRemainingSensorValues removes the pending message.
                    Message repostMsg = flushHandler.obtainMessage(0, sensor);
                    flushHandler.sendMessageDelayed(repostMsg, sensor.getSampleRate());
                }
            }
        };

        // Applies a quality transition queued by onSensorUpdated or by the timeout path. The dirty
        // flag marks a transition as pending, and neither producer queues a second one while it is
        // set.
        qualityHandler = new Handler(mainThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Sensor sensor = (Sensor) msg.obj;
                if (sensor != null) {
                    Sensor.SensorQuality quality = sensor.getQuality();
                    // The transition is applied only if the quality still reports a change when
                    // the delay ends; otherwise the message only clears the pending flag.
                    if (quality.hasChanged() && quality.isDirty()) {
                        // The old secondary value is kept so the event can report both the
                        // previous and the new quality. Promoting primary to secondary produces
                        // the new published state.
                        Sensor.SensorQuality.SourceQuality previousQuality = quality.getSecondaryQuality();
                        quality.setSecondaryQuality(quality.getPrimaryQuality());
                        SensorStatusEvent event = new SensorStatusEvent(sensor.getCategory(), quality.getSecondaryQuality(), quality.getValue(), previousQuality);
                        EventManager.getInstance().fireAsync(event);
                        Log.info("dradatro", "SensorManager::handleMessage. Disable sensor quality transition detection. type: " + sensor.getType() + " current state " + sensor.getQuality().getSecondaryQuality().toString());
                    } else {
                        Log.info("dradatro", "SensorManager::handleMessage. Disable sensor quality transition detection. quality has not changed. type: " + sensor.getType() + " current state " + sensor.getQuality().getSecondaryQuality().toString());
                    }
                    // Cleared in both branches so the next update or timeout can queue a new
                    // transition.
                    quality.setDirty(false);
                }
            }
        };

        // Each message stops the sensor if it is active, starts it again and re-queues itself
        // after getPriority() ms. The cycle repeats for as long as the main looper runs.
        automaticReconnectHandler = new Handler(mainThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Sensor sensor = (Sensor) msg.obj;
                if (sensor != null) {
                    Log.info("dradatro", "automaticReconnectHandler. SourceType: " +  sensor.getType().toString());
                    if (sensor.isActive()) {
                        sensor.stop();
                    }
                    sensor.start();
                    Message repostMsg = automaticReconnectHandler.obtainMessage(0, sensor);
                    automaticReconnectHandler.sendMessageDelayed(repostMsg, sensor.getPriority());
                }
            }
        };

        // Queued by the timeout path after a disconnect. Passing the sensor's own connect moment
        // means the connect-moment check in connectSensor always matches, and restart false
        // selects start().
        reconnectHandler = new Handler(mainThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Sensor sensor = (Sensor) msg.obj;
                if (sensor != null) {
                    Log.info("dradatro", "reconnect sensor. SourceType: " +  sensor.getType().toString());
                    // Each category map holds a single controller, so next() yields the controller
                    // of this sensor's category.
                    SensorController<?, ?, ?> controller = controllersByCategory.get(sensor.getCategory()).keySet().iterator().next();
                    List<Sensor<?>> sensors = controllersByCategory.get(sensor.getCategory()).get(controller);
                    connectSensor(sensor.getConnectMoment(), controller, sensors, sensor, false);
                }
            }
        };

        timeoutHandler = new Handler(mainThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                SensorController<?, ?, ?> controller = (SensorController<?, ?, ?>) msg.obj;
                List<Sensor<?>> sensors = controllersByCategory.get(controller.getCategory()).get(controller);
                // what is the sensor's index in the controller's list, as encoded by
                // scheduleTimeout and connectSensor.
                Sensor<?> sensor = sensors.get(msg.what);
                // arg1 of 1 marks an interrupted timeout; every message sent in this class carries
                // 0.
                boolean interrupted = msg.arg1 == 1;


                Log.e("timeout", "handle message is called for source type: " + sensor.getType());

                if (interrupted) {
                    Log.e("timeout", "interrupted timeout");
                    // An interrupted timeout restarts the full wait without checking for a
                    // timeout. Older pending messages for the sensor are removed, and a new one
                    // with arg1 0 is queued.
                    timeoutHandler.removeMessages(sensors.indexOf(sensor), controller);
                    Message repostMessage = timeoutHandler.obtainMessage(sensors.indexOf(sensor), 0, 0, controller);
                    timeoutHandler.sendMessageDelayed(repostMessage, sensor.getTimeout());
                } else {
                    long timestamp = System.currentTimeMillis();
                    // Exclusive sensors are checked against the time of the latest delivery from
                    // onSensorDelivered rather than against now.
                    if (sensor.isExclusive()) {
                        timestamp = lastTimestamp;
                    }

                    if (controller.isTimedOut(timestamp)) {
                        Log.e("timeout", "Sensor has timed out: " + sensor.getType());
                        // This branch runs for an exclusive sensor when no location timestamp
                        // exists, or when the last location plus the timeout is earlier than
                        // lastTimestamp. With a timeout of 5000, a last location at 10000 and
                        // lastTimestamp 16000, 15000 < 16000 takes this branch. With lastTimestamp
                        // 14000, the sensor is handled as timed out below instead.
                        if (sensor.isExclusive() && !(sensor.isExclusive() && locationController.getLastLocationTimestamp() != null && (locationController.getLastLocationTimestamp() + sensor.getTimeout() >= lastTimestamp))) {
                            Log.e("timeout", "Sensor is location dependent or location is not available: " + sensor.getType());
                            // Sources are restarted and the wait is renewed. The sensor stays
                            // connected and its quality is left untouched, with no failover.
                            controller.startSources();
                            scheduleTimeout(controller, sensors, sensor);
                            return;
                        } else {
                            // After the quality reset, a transition is queued only if none is
                            // pending. It uses the fixed 1000 ms delay rather than the 100 ms or
                            // 10000 ms delays of onSensorUpdated.
                            SensorController.resetSensorQuality(sensor);
                            if (sensor.getQuality().hasChanged() && !sensor.getQuality().isDirty()) {
                                Log.info("dradatro", "Sensor has timed out. start quality transition. type: " + sensor.getType() + " state: " + sensor.getQuality().getSecondaryQuality().toString() +
                                        " , observation state: " + sensor.getQuality().getPrimaryQuality().toString() + " delay: " + QUALITY_TRANSITION_DELAY);
                                sensor.getQuality().setDirty(true);
                                qualityHandler.sendMessageDelayed(qualityHandler.obtainMessage(0, sensor), QUALITY_TRANSITION_DELAY);
                            }

                            // Stops the sensor and cancels its pending timeout and flush messages
                            // before the reconnect is queued.
                            disconnectSensor(sensor.getConnectMoment(), controller, sensors, sensor);

                            // arg2 selects the reconnect delay from getReconnectIntervals. Every
                            // message sent in this class carries 0, and larger values are clamped
                            // to the last entry, so 5 with three entries uses index 2. The list
                            // must not be empty, or the clamp yields -1.
                            int reconnectIndex = msg.arg2;
                            List<Integer> reconnectIntervals = sensor.getReconnectIntervals();
                            if (reconnectIndex >= reconnectIntervals.size()) {
                                reconnectIndex = reconnectIntervals.size() - 1;
                            }

                            // After the chosen interval, reconnectHandler calls connectSensor for
                            // this sensor. For example, intervals [5000, 30000] with arg2 0 wait
                            // 5000 ms.
                            Message reconnectMsg = reconnectHandler.obtainMessage(0, sensor);
                            reconnectHandler.sendMessageDelayed(reconnectMsg, reconnectIntervals.get(reconnectIndex));
                            Log.warn("dradatro", "post reconnect message with interval for " + reconnectIntervals.get(reconnectIndex) + " for sensorType:" + sensor.getType().toString());

                            Sensor.SourceType currentType = controller.getSourceType();
                            List<Sensor.SourceType> supportedTypes = controller.getSupportedTypes();
                            // Fallback steps one position back in the supported list, while
                            // sensorAvailable only accepts later positions, so later entries are
                            // treated as preferred. With [A, B, C] and C timing out, B becomes the
                            // source. With A at index 0, or a current type missing from the list
                            // (index -1), controller.restart() runs instead.
                            int typeIndex = supportedTypes.indexOf(currentType);
                            if (typeIndex > 0) {
                                Sensor.SourceType newType = supportedTypes.get(typeIndex - 1);
                                // The timeout is read straight from findSensorByType's result, so
                                // every supported type before the current one needs a sensor in
                                // this controller's list.
                                controller.setSourceType(newType, findSensorByType(newType, sensors).getTimeout());

                                for (Sensor<?> nextSensor : sensors) {
                                    if (nextSensor.getType() == newType) {
                                        // Only the first sensor of the new type is connected.
                                        // connectSensor also queues its timeout, because the
                                        // sensor now matches the controller's source type.
                                        connectSensor(nextSensor.getConnectMoment(), controller, sensors, nextSensor, false);
                                        break;
                                    }
                                }
                            } else {
                                controller.restart();
                            }
                        }
                    } else {
                        Log.e("timeout", "Sensor value is available: " + sensor.getType());
                        // Data is still arriving, so only the wait is renewed with the sensor's
                        // timeout.
                        scheduleTimeout(controller, sensors, sensor);
                    }
                }
            }
        };

        // After location, each category gets a freshly created map, so every category ends up with
        // its own single-controller map.
        Map<SensorController<?, ?, ?>, List<Sensor<?>>> sensorsByController = new HashMap<SensorController<?, ?, ?>, List<Sensor<?>>>();
        controllersByCategory = new HashMap<Sensor.SourceCategory, Map<SensorController<?, ?, ?>, List<Sensor<?>>>>();
        List<Sensor<?>> sensors;
        Sensor.SourceType sourceType;

        ////////////////////////// LOCATION SENSORS //////////////////////////
        //Initialization of the controller must be done in a specific order.
        //Specifically, the location controller have to be initialized first as it observed dpendencies for various other sensors.

        sensors = new ArrayList<Sensor<?>>();

        NetworkLocationSensor netLocSensor = new NetworkLocationSensor(context);
        sensors.add(netLocSensor);

        GpsLocationSensor gpsLocSensor = new GpsLocationSensor(context);
        sensors.add(gpsLocSensor);

        locationController = new LocationController(context);

        //subscribe to all location sensors
        netLocSensor.subscribe(locationController);
        gpsLocSensor.subscribe(locationController);

        // Of the two location sensors, only the GPS one reports to this manager's listener
        // callbacks.
        gpsLocSensor.setListener(this);

        sourceType = gpsLocSensor.getType();
        // GPS is the initial location source, so the timeout path watches it. The network sensor
        // runs without a timeout watch until it becomes the source.
        locationController.setSourceType(sourceType, gpsLocSensor.getTimeout());

        sensorsByController.put(locationController, sensors);
        controllersByCategory.put(Sensor.SourceCategory.LOCATION, sensorsByController);


        ////////////////////////// ALTITUDE SENSORS //////////////////////////

        //Currently, we have two ways to obtain altitude information. One is from LocationSensors, the other from an external elevation source.
        boolean useExternalAltitudeSource = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().useDradatroElevationService.get();
        sensors = new ArrayList<Sensor<?>>();

        altitudeController = new AltitudeController();
        // This default stays in place when the external elevation service is on. The lookup at the
        // end of this block then relies on the tile sensor reporting this type, since getTimeout
        // is read from the result.
        sourceType = Sensor.SourceType.ALTITUDE_CANYON20;

        if (!useExternalAltitudeSource) {
            GpsAltitudeSensor gpsAltSensor = new GpsAltitudeSensor(locationController);
            gpsAltSensor.subscribe(altitudeController);
            sensors.add(gpsAltSensor);

            sourceType = Sensor.SourceType.ALTITUDE_GPS;
        } else {
            CachedTileElevationSensor tileElevationSensor = new CachedTileElevationSensor(locationController, context);
            tileElevationSensor.subscribe(altitudeController);
            sensors.add(tileElevationSensor);
        }

        altitudeController.setSourceType(sourceType, findSensorByType(sourceType, sensors).getTimeout());

        sensorsByController = new HashMap<SensorController<?, ?, ?>, List<Sensor<?>>>();
        sensorsByController.put(altitudeController, sensors);

        controllersByCategory.put(Sensor.SourceCategory.ALTITUDE, sensorsByController);

        ////////////////////////// CADENCE SENSORS //////////////////////////
        sensors = new ArrayList<Sensor<?>>();

        // The cadence, heart rate and life fitness controllers get no setSourceType call here;
        // sensorAvailable and sensorConfigurationChanged can set one later.
        final SpeedAndCadenceController cadenceController = new SpeedAndCadenceController();
        final SpeedAndCadenceSensor speedAndCadenceSensor = new SpeedAndCadenceSensor(context);
        sensors.add(speedAndCadenceSensor);
        speedAndCadenceSensor.subscribe(cadenceController);
        speedAndCadenceSensor.setListener(this);

        sensorsByController = new HashMap<SensorController<?, ?, ?>, List<Sensor<?>>>();
        sensorsByController.put(cadenceController, sensors);

        controllersByCategory.put(Sensor.SourceCategory.CADENCE, sensorsByController);

        ////////////////////////// AUTO PAUSE SENSORS //////////////////////////
        if (DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autoPauseAllowed.get()) {
            // The SPECIAL category exists only when auto pause is allowed at construction;
            // otherwise controllersByCategory has no entry for it.
            sensors = new ArrayList<Sensor<?>>();
            Map<SensorController<?, ?, ?>, List<Sensor<?>>> specialSensorsByController = new HashMap<SensorController<?, ?, ?>, List<Sensor<?>>>();
            // Auto pause reads from the GPS location sensor and from the speed and cadence sensor
            // instead of opening sources of its own.
            final AutoPauseGpsSpeedSensor autoPauseGpsSpeedSensor = new AutoPauseGpsSpeedSensor(gpsLocSensor);
            // The enter and exit accuracy settings are read once, at construction, and become the
            // running and paused limits.
            autoPauseGpsSpeedSensor.setAccuracyLimitRunning(DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autoPauseAccuracyEnter.get());
            autoPauseGpsSpeedSensor.setAccuracyLimitPaused(DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autoPauseAccuracyExit.get());

            final AutoPauseController autoPauseController = new AutoPauseController();
            // The GPS speed sensor is the initial auto pause source. The speed and cadence variant
            // shares the controller without a timeout watch until it becomes the source.
            autoPauseController.setSourceType(autoPauseGpsSpeedSensor.getType(), autoPauseGpsSpeedSensor.getTimeout());

            autoPauseGpsSpeedSensor.subscribe(autoPauseController);
            sensors.add(autoPauseGpsSpeedSensor);

            final AutoPauseSpeedAndCadenceSensor autoPauseSpeedCadenceSensor = new AutoPauseSpeedAndCadenceSensor(speedAndCadenceSensor);
            autoPauseSpeedCadenceSensor.subscribe(autoPauseController);
            sensors.add(autoPauseSpeedCadenceSensor);


            specialSensorsByController.put(autoPauseController, sensors);
            controllersByCategory.put(Sensor.SourceCategory.SPECIAL, specialSensorsByController);
        }

        ////////////////////////// HEART RATE SENSORS //////////////////////////
        sensors = new ArrayList<Sensor<?>>();

        // All four heart rate sensors feed one controller and report to this manager. Their list
        // order fixes the what value of their timeout messages.
        final HeartRateController heartrateController = new HeartRateController();
        BluetoothHeartRateSensorNew bluetoothHeartRateSensor = new BluetoothHeartRateSensorNew(context);
        bluetoothHeartRateSensor.setListener(this);
        sensors.add(bluetoothHeartRateSensor);
        bluetoothHeartRateSensor.subscribe(heartrateController);

        HeadSetHeartRateSensor headsetHeartRateSensor = new HeadSetHeartRateSensor(context);
        sensors.add(headsetHeartRateSensor);
        headsetHeartRateSensor.subscribe(heartrateController);
        headsetHeartRateSensor.setListener(this);

        AntHeartRateSensor antHeartRateSensor = new AntHeartRateSensor(context);
        sensors.add(antHeartRateSensor);
        antHeartRateSensor.subscribe(heartrateController);
        antHeartRateSensor.setListener(this);

        BLEHeartRateSensor bleHeartRateSensor = new BLEHeartRateSensor(context);
        sensors.add(bleHeartRateSensor);
        bleHeartRateSensor.subscribe(heartrateController);
        bleHeartRateSensor.setListener(this);

        sensorsByController = new HashMap<SensorController<?, ?, ?>, List<Sensor<?>>>();
        sensorsByController.put(heartrateController, sensors);

        controllersByCategory.put(Sensor.SourceCategory.HEART_RATE, sensorsByController);

        ////////////////////////// LIFE FITNESS SENSORS //////////////////////////
        sensors = new ArrayList<Sensor<?>>();

        final LifeFitnessController lifeFitnessController = new LifeFitnessController();
        // The life fitness sensor is given neither a listener nor a source type here.
        final LifeFitnessSensor lifeFitnessSensor = new LifeFitnessSensor();
        sensors.add(lifeFitnessSensor);
        lifeFitnessSensor.subscribe(lifeFitnessController);

        sensorsByController = new HashMap<SensorController<?, ?, ?>, List<Sensor<?>>>();
        sensorsByController.put(lifeFitnessController, sensors);

        controllersByCategory.put(Sensor.SourceCategory.LIFE_FITNESS, sensorsByController);


        ////////////////////////// WEATHER SENSORS //////////////////////////
        sensors = new ArrayList<Sensor<?>>();

        Sensor<WeatherEvent> weatherUndergroundSensor = new WundergroundWeatherSensor(context, locationController);
        WeatherController weatherController = new WeatherController();
        weatherController.setSourceType(weatherUndergroundSensor.getType(), weatherUndergroundSensor.getTimeout());

        weatherUndergroundSensor.subscribe(weatherController);
        sensors.add(weatherUndergroundSensor);

        sensorsByController = new HashMap<SensorController<?, ?, ?>, List<Sensor<?>>>();
        sensorsByController.put(weatherController, sensors);

        controllersByCategory.put(Sensor.SourceCategory.WEATHER, sensorsByController);

        // Runs last because it walks controllersByCategory. A category added after this call would
        // get no session events and no filter reset.
        subscribeToEvents();
    }

    /**
     * Queues a plain timeout (arg1 0, arg2 0) after getTimeout() ms. It does not remove an
     * existing one, so callers that restart a wait remove the pending message first, as
     * onSensorDelivered does.
     */
    final void scheduleTimeout(SensorController<?, ?, ?> controller, List<Sensor<?>> sensors, Sensor<?> sensor) {
        Message timeoutMessage = timeoutHandler.obtainMessage(sensors.indexOf(sensor), 0, 0, controller);
        timeoutHandler.sendMessageDelayed(timeoutMessage, sensor.getTimeout());
    }

    /**
     * Registers this manager's sensorAvailable and sensorConfigurationChanged methods by name. It
     * then registers each controller's session start, complete, pause and resume methods with the
     * SUPERCLASS call type and resets that controller's filters.
     */
    private void subscribeToEvents() {
        EventManager.getInstance().registerObserver(this, "sensorAvailable", SensorAvailableEvent.class);
        EventManager.getInstance().registerObserver(this, "sensorConfigurationChanged", SensorConfigurationChangedEvent.class);
        for (Sensor.SourceCategory key : controllersByCategory.keySet()) {
            for (SensorController<?, ?, ?> controller : controllersByCategory.get(key).keySet()) {
                EventManager
                        .getInstance()
                        .registerObserver(controller, EventMethod.SESSION_STARTED.getName(), SessionStartedEvent.class,
                                EventManager.EventMethodCallType.SUPERCLASS);

                EventManager
                        .getInstance()
                        .registerObserver(controller, EventMethod.SESSION_COMPLETED.getName(), SessionCompletedEvent.class,
                                EventManager.EventMethodCallType.SUPERCLASS);

                EventManager
                        .getInstance()
                        .registerObserver(controller, EventMethod.SESSION_PAUSED.getName(), SessionPausedEvent.class,
                                EventManager.EventMethodCallType.SUPERCLASS);

                EventManager
                        .getInstance()
                        .registerObserver(controller, EventMethod.SESSION_RESUMED.getName(), SessionResumedEvent.class,
                                EventManager.EventMethodCallType.SUPERCLASS);

                controller.resetFilters();
            }
        }
    }

    /**
     * Stops every sensor regardless of connect moment and resets each controller's filters. Unlike
     * disconnectSensor, it leaves queued timeout and flush messages in place.
     */
    public final void stopSensors() {
        for (Sensor.SourceCategory key : controllersByCategory.keySet()) {
            Map<SensorController<?, ?, ?>, List<Sensor<?>>> controllers = controllersByCategory.get(key);
            for (SensorController<?, ?, ?> controller : controllers.keySet()) {
                controller.resetFilters();
                for (Sensor<?> sensor : controllers.get(controller)) {
                    sensor.stop();
                }
            }
        }
    }

    /**
     * Connects every sensor whose connect moment matches and that is not recording, then calls
     * stopSources on each controller visited. disconnectSensors is its counterpart for the same
     * moment.
     */
    public final void connectSensors(final Sensor.SensorConnectMoment connectMoment) {
        Log.info("dradatro", "sensorMeasurementService::connectSensors");
        Set<Map.Entry<Sensor.SourceCategory, Map<SensorController<?, ?, ?>, List<Sensor<?>>>>> sensorConnections = controllersByCategory.entrySet();

        List<SensorController<?, ?, ?>> controllers = new ArrayList<SensorController<?, ?, ?>>();

        for (Map.Entry<Sensor.SourceCategory, Map<SensorController<?, ?, ?>, List<Sensor<?>>>> connection : sensorConnections) {
            Map<SensorController<?, ?, ?>, List<Sensor<?>>> connectors = connection.getValue();
            Set<Map.Entry<SensorController<?, ?, ?>, List<Sensor<?>>>> cons = connectors.entrySet();
            for (Map.Entry<SensorController<?, ?, ?>, List<Sensor<?>>> conn : cons) {
                SensorController<?, ?, ?> controller = conn.getKey();
                controllers.add(controller);

                List<Sensor<?>> sensors = conn.getValue();
                for (Sensor<?> sensor : sensors) {
                    // Sensors that are already recording are skipped entirely, so no extra flush
                    // or timeout message is queued for them.
                    if (!sensor.isRecording()) {
                        connectSensor(connectMoment, controller, sensors, sensor, false);
                    }
                }
            }
        }

        // stopSources runs once per controller, only after all categories have been walked.
        for (SensorController<?, ?, ?> controller : controllers) {
            Log.info("dradatro", "after properties set for controller: " + controller.getCategory().toString());
            controller.stopSources();
        }

        Log.info("dradatro", "sensorMeasurementService::connectSensorsFinished");
    }

    /**
     * restart selects connect() over start(). sensorConfigurationChanged passes the event's forced
     * flag, and the other callers pass false.
     */
    final void connectSensor(final Sensor.SensorConnectMoment connectMoment, SensorController<?, ?, ?> controller, List<Sensor<?>> sensors,
                             Sensor<?> sensor, boolean restart) {
        // A mismatching connect moment makes the whole call a no-op.
        if (sensor.getConnectMoment() == connectMoment) {
            if (!sensor.isActive()) {
                try {
                    if (!restart)
                        sensor.start();
                    else
                        sensor.connect();
                } catch (Exception e) {
                    // A failed start is only logged. The timeout message below is still queued
                    // when the sensor is the controller's source, so the timeout path handles it
                    // later.
                    Log.error("dradatro", "Exception during connection of Sensor -> try again after timeout interval", e);
                }
            } else {
                Log.info("dradatro", "sensor is connected so reconnect is ignored for sensor type: " + sensor.getType().toString());
            }

            if (sensor.requiresPermission()) {
                Message flushMessage = flushHandler.obtainMessage(0, sensor);
                flushHandler.sendMessageDelayed(flushMessage, sensor.getSampleRate());
            }

            // Only the controller's current source is watched for a timeout; other connected
            // sensors in the list run without one.
            if (sensor.getType() == controller.getSourceType()) {
                Message timeoutMessage = timeoutHandler.obtainMessage(sensors.indexOf(sensor), 0, 0, controller);
                timeoutHandler.sendMessageDelayed(timeoutMessage, sensor.getTimeout());
                Log.info("dradatro", "sensor is connected and timeout: " + sensor.getTimeout() + " is set for sensor type: " + sensor.getType().toString());
            }
            Log.info("dradatro", "sensor is connected. type: " + sensor.getType());
        }
    }

    /**
     * Disconnects every sensor, across all categories, whose connect moment equals the argument.
     */
    public final void disconnectSensors(Sensor.SensorConnectMoment connectMoment) {
        Set<Map.Entry<Sensor.SourceCategory, Map<SensorController<?, ?, ?>, List<Sensor<?>>>>> sensorConnections = controllersByCategory.entrySet();


        for (Map.Entry<Sensor.SourceCategory, Map<SensorController<?, ?, ?>, List<Sensor<?>>>> connection : sensorConnections) {
            Map<SensorController<?, ?, ?>, List<Sensor<?>>> connectors = connection.getValue();
            Set<Map.Entry<SensorController<?, ?, ?>, List<Sensor<?>>>> cons = connectors.entrySet();
            for (Map.Entry<SensorController<?, ?, ?>, List<Sensor<?>>> conn : cons) {
                SensorController<?, ?, ?> controller = conn.getKey();
                List<Sensor<?>> sensors = conn.getValue();
                for (Sensor<?> sensor : sensors) {
                    disconnectSensor(connectMoment, controller, sensors, sensor);
                }
            }
        }
    }

    /**
     * When the connect moment matches, stops the sensor and cancels its queued timeout and flush
     * messages. A failure in stop is logged and the cleanup continues.
     */
    final void disconnectSensor(Sensor.SensorConnectMoment connectMoment, SensorController<?, ?, ?> controller, List<Sensor<?>> sensors, Sensor<?> sensor) {
        if (sensor.getConnectMoment() == connectMoment) {
            try {
                sensor.stop();
            } catch (Exception e) {
                Log.error("dradatro", "Excpetion while disconnecting -> system will try again", e);
            }

            // Removal matches the sensor's list index as what and the controller as obj, the same
            // pair used when the timeout was queued.
            timeoutHandler.removeMessages(sensors.indexOf(sensor), controller);
            Log.info("dradatro", "sensor timeout is removed for sensor type: " + sensor.getType());

            if (sensor.requiresPermission()) {
                // The message is obtained only to read its what value (0) and is never sent.
                // Removal matches the sensor by identity.
                Message flushMessage = flushHandler.obtainMessage(0, sensor);
                flushHandler.removeMessages(flushMessage.what, sensor);
            }
        }
    }

    public final void shutdown() {
        disconnectSensors(Sensor.SensorConnectMoment.APPLICATION_START);
        disconnectSensors(Sensor.SensorConnectMoment.SESSION_START);
        disconnectSensors(Sensor.SensorConnectMoment.CONFIGURATION);

        // Looper.quit stops the loop without processing the remaining queue, so no queued
        // reconnect, timeout or flush runs after this point.
        mainThread.quit();
        flushingThread.quit();

        locationController = null;
    }

    /**
     * These are the events registered in subscribeToEvents.
     */
    public final void unsubscribeFromEvents() {
        EventManager.getInstance().unregisterObserver(this, SensorAvailableEvent.class);
        EventManager.getInstance().unregisterObserver(this, SensorConfigurationChangedEvent.class);
        for (Sensor.SourceCategory key : controllersByCategory.keySet()) {
            Map<SensorController<?, ?, ?>, List<Sensor<?>>> controllers = controllersByCategory.get(key);
            for (SensorController<?, ?, ?> controller : controllers.keySet()) {
                EventManager.getInstance().unregisterObserver(controller, SessionStartedEvent.class);
                EventManager.getInstance().unregisterObserver(controller, SessionCompletedEvent.class);
                EventManager.getInstance().unregisterObserver(controller, SessionPausedEvent.class);
                EventManager.getInstance().unregisterObserver(controller, SessionResumedEvent.class);
            }
        }
    }

    /**
     * Returns the first sensor whose type equals the given one, or null if the list has none.
     * Callers read getTimeout on the result directly.
     */
    private static Sensor<?> findSensorByType(Sensor.SourceType type, List<Sensor<?>> sensors) {
        for (Sensor<?> sensor : sensors) {
            if (sensor.getType().equals(type))
                return sensor;
        }
        return null;
    }

    /**
     * Switches a category's controller to the announced source type when that type sits later in
     * the controller's supported list than the current one; otherwise the event is ignored. A null
     * event does nothing.
     */
    public void sensorAvailable(SensorAvailableEvent event) {
        if (event != null) {
            final Sensor.SourceType type = event.getSourceType();
            final Sensor.SourceCategory category = event.getSourceCategory();

            // The event's category must be present in the map for this lookup to yield a
            // controller map.
            Map<SensorController<?, ?, ?>, List<Sensor<?>>> conns = controllersByCategory.get(category);
            Set<Map.Entry<SensorController<?, ?, ?>, List<Sensor<?>>>> connections = conns.entrySet();
            for (Map.Entry<SensorController<?, ?, ?>, List<Sensor<?>>> conn : connections) {
                SensorController<?, ?, ?> controller = conn.getKey();
                List<Sensor.SourceType> supportedTypes = controller.getSupportedTypes();
                boolean found = false;
                for (Sensor.SourceType supportedType : supportedTypes) {
                    if (type == supportedType) {
                        found = true;
                        break;
                    }
                }
                // An unsupported type skips this controller; with one controller per category, the
                // event then has no effect.
                if (!found)
                    continue;

                Sensor.SourceType currentType = controller.getSourceType();
                int currentTypeIndex = supportedTypes.indexOf(currentType);
                int newTypeIndex = supportedTypes.indexOf(type);

                // With supported [A, B, C], current A (index 0) and announced C (index 2), C
                // becomes the source. Announcing A while C is current gives 0 > 2, which is false,
                // so the method returns. A current type missing from the list has index -1, so any
                // supported type replaces it.
                if (newTypeIndex > currentTypeIndex) {
                    List<Sensor<?>> sensors = controllersByCategory.get(category).get(controller);
                    Sensor<?> sensor = findSensorByType(type, sensors);

                    // The new sensor is not started here. Only the controller's source type
                    // changes, and a timeout wait for the new sensor is queued below.
                    controller.setSourceType(type, sensor.getTimeout());

                    for (Sensor<?> nextSensor : sensors) {
                        if (nextSensor.getType() == currentType) {
                            // An available previous source is fully disconnected. An unavailable
                            // one only loses its pending timeout, so it no longer reaches the
                            // timeout path.
                            if (nextSensor.isAvailable()) {
                                Log.info("dradatro", "sensor disconnect due better sensor, sensor type: " + nextSensor.getType());
                                disconnectSensor(nextSensor.getConnectMoment(), controller, sensors, nextSensor);
                            } else {
                                Log.info("dradatro", "sensor timeout removed due better sensor, sensor type: " + nextSensor.getType());
                                timeoutHandler.removeMessages(sensors.indexOf(nextSensor), controller);
                            }
                            break;
                        }
                    }

                    Message timeoutMessage = timeoutHandler.obtainMessage(sensors.indexOf(sensor), 0, 0, controller);
                    timeoutHandler.sendMessageDelayed(timeoutMessage, sensor.getTimeout());
                    Log.info("dradatro", "setting source: " + type + " for sensor category: " + category);
                    Log.info("dradatro", "sensor is connected and timeout: " + sensor.getTimeout() + " is set for sensor type: " + sensor.getType().toString());
                    return;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Applies a configuration event to the single controller of the event's category. The
     * connect-only form disconnects each active sensor; otherwise the sensor of the event's type
     * becomes the source and is connected if idle, and other active, recording sensors are
     * disconnected.
     */
    public void sensorConfigurationChanged(SensorConfigurationChangedEvent event) {
        SensorController<?, ?, ?> controller = controllersByCategory.get(event.getSourceCategory()).keySet().iterator().next();
        List<Sensor<?>> sensors = controllersByCategory.get(event.getSourceCategory()).get(controller);
        Sensor.SensorConnectMoment connectMoment = event.getConnectMoment();

        if (event.isConnectOnly()) {
            for (Sensor<?> unsubscribeSensor : sensors) {
                if (unsubscribeSensor.isActive()) {
                    disconnectSensor(connectMoment, controller, sensors, unsubscribeSensor);
                    Log.info("dradatro", "sensor is disconnected. category: " + unsubscribeSensor.getCategory().toString() + " sourceType: " + unsubscribeSensor.getType().toString());
                }
            }
        } else {
            for (Sensor<?> sensor : sensors) {
                if (sensor.getType() == event.getSourceType()) {
                    // Setting the source type before connectSensor makes connectSensor queue a
                    // timeout for this sensor.
                    controller.setSourceType(event.getSourceType(), sensor.getTimeout());
                    if (!sensor.isActive()) {
                        // A forced event makes connectSensor call connect() instead of start().
                        // Like disconnectSensor, it acts only if the sensor's connect moment
                        // equals the event's.
                        connectSensor(connectMoment, controller, sensors, sensor, event.isForced());
                        Log.info("dradatro", "sensor is connected. category: " + sensor.getCategory().toString() + " sourceType: " + sensor.getType().toString());
                    }
                } else if (sensor.isActive() && sensor.isRecording()) {
                    disconnectSensor(connectMoment, controller, sensors, sensor);
                    Log.info("dradatro", "sensor is disconnected. category: " + sensor.getCategory().toString() + " sourceType: " + sensor.getType().toString());
                }
            }
        }
    }

    /**
     * Flushes the location controller, then removes every what-0 message on flushHandler, which
     * ends the flush loop of all sensors at once. A later connectSensor starts a new loop.
     */
    public final void flushRemainingSensorValues() {
        locationController.flushRemainingValues();

        Log.info("dradatro", "SensorManager:flushRemainingSensorValues");
        flushHandler.removeMessages(0);
    }

    /**
     * Queues a quality transition unless one is already pending. An improvement is confirmed after
     * 100 ms and any other change after 10000 ms; qualityHandler then applies it only if the
     * quality still reports a change.
     */
    @Override
    public final void onSensorUpdated(Sensor<?> sensor) {
        if (!sensor.getQuality().isDirty()) {
            Sensor.SensorQuality quality = sensor.getQuality();
            long delay = quality.isImproved() ? SHORT_QUALITY_TRANSITION_DELAY : LONG_QUALITY_TRANSITION_DELAY;
            // Both delay constants are positive, so with the current values this check always
            // passes.
            if (delay > 0) {
                Log.info("dradatro", "SensorManager::onSensorValueReceived. Enable sensor quality transition detection. type: " + sensor.getType() +
                        " state: " + sensor.getQuality().getSecondaryQuality().toString() +
                        " , observation state: " + sensor.getQuality().getPrimaryQuality().toString() + " delay: " + delay);
                quality.setDirty(true);

                //the sensor quality is changed after delay ms
                Message qualityMessage = qualityHandler.obtainMessage(0, sensor);
                qualityHandler.sendMessageDelayed(qualityMessage, delay);
            }
        }
    }

    /**
     * Records the delivery time for the exclusive-sensor timeout check and restarts this sensor's
     * timeout wait. A sensor that delivers again within getTimeout() ms therefore never reaches
     * the timeout handler.
     */
    @Override
    public final void onSensorDelivered(Sensor<?> sensor, long timestamp) {
        lastTimestamp = timestamp;
        SensorController<?, ?, ?> controller = controllersByCategory.get(sensor.getCategory()).keySet().iterator().next();
        List<Sensor<?>> sensors = controllersByCategory.get(sensor.getCategory()).get(controller);

        // Removal must come before scheduling; otherwise each delivery would add another queued
        // timeout for the same sensor.
        timeoutHandler.removeMessages(sensors.indexOf(sensor), controller);
        scheduleTimeout(controller, sensors, sensor);
    }
}
