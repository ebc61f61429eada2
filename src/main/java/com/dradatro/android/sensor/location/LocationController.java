/*
 * Filters and publishes location fixes. processEvent takes each GPS fix, runs it through the
 * filter chain while a session runs unpaused, and fires the survivor as a ProcessedSensorEvent; a
 * fix the filters reject or that adds nothing is kept as pendingLocation, which
 * flushRemainingValues can publish later, while onStart can replay the last accepted fix.
 * stopSources falls back to the platform's best last-known location. lastLocation and
 * pendingLocation are shared by all these paths, and resetFilters clears them only while not
 * running.
 */
package com.dradatro.android.sensor.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dradatro.android.common.util.ComputationUtil;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.sensor.LocationEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.RemainingSensorValuesReceivedEvent;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.events.sensor.SensorEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorController;
import com.dradatro.android.sensor.location.filter.CDFFilter;
import com.dradatro.android.sensor.location.filter.GeneralLocationFilter;
import com.dradatro.android.sensor.speed.DynamicAverageFilter;
import com.dradatro.android.sensor.speed.MedianSpeedFilter;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.List;

public class LocationController extends SensorController {

    private Context context;
    /**
     * Copy of the previous GPS fix, updated even while stopped or paused.
     */
    private Location lastGpsLocation;
    /**
     * Last fix accepted by the filters during an unpaused session; cleared on any GPS fix that
     * arrives while stopped or paused.
     */
    private LocationData lastLocation;
    /**
     * Unfiltered data of the latest GPS fix that was held back instead of published; cleared once
     * a fix is published.
     */
    private LocationData pendingLocation;
    private boolean isLFSession = false;

    @Override
    protected final long processEvent(SensorEvent aSensorEvent, Sensor.SourceType aSourceType, Sensor.SourceCategory aSourceCategory) {
        LocationEvent sensorEvent = (LocationEvent) aSensorEvent;
        // Held-back fixes and sources other than GPS return the previous lastTimestamp unchanged.
        long returnValue = lastTimestamp;

        // Works on the value from getClone rather than the event's own data; a held-back fix
        // stores the event's own data in pendingLocation.
        LocationData locationDataClone = sensorEvent.getLocationData().getClone();

        switch (aSourceType) {
            case LOCATION_GPS:
                if (lastGpsLocation != null) {
                    long timeDelta = locationDataClone.getLocation().getTime() - lastGpsLocation.getTime();
                    String.valueOf((ComputationUtil.calculateDistance(locationDataClone.getLocation(), lastGpsLocation) * 1000f) / Math.abs(timeDelta));
                }
                lastGpsLocation = new Location(locationDataClone.getLocation());
                if (running && !paused) {
                    locationDataClone = (LocationData) this.applyFilters(locationDataClone);
                    // A fix is held back when the filters drop it (null), or when it equals the
                    // last accepted fix and its speed is no lower; equals against a null
                    // lastLocation is false, so the speed check never runs then. Breaking here
                    // skips the default branch, so nothing is fired.
                    if (locationDataClone == null || (locationDataClone.equals(lastLocation) && locationDataClone.getSpeed() >= lastLocation.getSpeed())) {
                        pendingLocation = sensorEvent.getLocationData();
                        break;
                    }
                    lastLocation = locationDataClone;
                } else {
                    // Outside an unpaused session the unfiltered clone is published and
                    // lastLocation is cleared, so onStart has nothing to replay.
                    lastLocation = null;
                }
                // Reached only for a fix about to be published, so the return value advances to
                // its timestamp.
                returnValue = locationDataClone.getTimestamp();
                pendingLocation = null;
                // falls through

            default:
                ProcessedSensorEvent aProcessedSensorEvent = new ProcessedSensorEvent(aSourceType, aSourceCategory, locationDataClone, Integer.valueOf(3), true);
                EventManager.getInstance().fire(aProcessedSensorEvent);
                this.set(aProcessedSensorEvent);
                break;
        }
        return returnValue;
    }

    public LocationController(Context context) {
        super(Sensor.SourceCategory.LOCATION, ProcessedSensorEvent.class);

        // With a null context no filters are added and context stays null.
        if (context != null) {
            this.context = context;

            GeneralLocationFilter generalLocationFilter = new GeneralLocationFilter();
            this.addFilter(generalLocationFilter);

            // Filters are registered in the order general, median speed, dynamic average, CDF;
            // 3000L is the median filter's constructor argument.
            MedianSpeedFilter medianSpeedFilter = new MedianSpeedFilter(3000L);
            this.addFilter(medianSpeedFilter);

            DynamicAverageFilter dynamicAverageFilter = new DynamicAverageFilter();
            dynamicAverageFilter.shortenLongWindow(12000);
            dynamicAverageFilter.shortenMidWindow(7000);
            dynamicAverageFilter.shortenShortWindow(4000);
            dynamicAverageFilter.shortenAverageWindow(3000);
            dynamicAverageFilter.tightenLowRatio(10.0f);
            dynamicAverageFilter.tightenHighRatio(40.0f);
            dynamicAverageFilter.relaxMinSpeed(1.0f);
            this.addFilter(dynamicAverageFilter);

            CDFFilter cDFFilter = new CDFFilter();
            this.addFilter(cDFFilter);

            pendingLocation = null;
        }

    }

    @Override
    public final List<Sensor.SourceType> getSupportedTypes() {
        List<Sensor.SourceType> supportedTypes = new ArrayList<>();
        supportedTypes.add(Sensor.SourceType.LOCATION_GPS);
        return supportedTypes;
    }

    @Override
    public final void startSources() {
    }

    @Override
    public final void stopSources() {
        // Picks one last-known fix across all providers: a smaller accuracy value always wins; a
        // fix that is not more accurate still replaces the best one if that one is worse than 20,
        // the newcomer is within 10 of it and newer. Example: best 25 at time 100, candidate 30 at
        // time 200 gives 25 > 20, 30 < 35 and 200 > 100, so the candidate is taken while the
        // stored accuracy stays 25.
        Location locationLastKnown = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            long locationLastKnownTime = Long.MIN_VALUE;
            float locationLastKnownAccuracy = Float.MAX_VALUE;
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    float accuracy = location.getAccuracy();
                    long time = location.getTime();
                    if (accuracy < locationLastKnownAccuracy) {
                        locationLastKnownAccuracy = accuracy;
                        locationLastKnownTime = time;
                        locationLastKnown = location;
                    } else if (locationLastKnownAccuracy > 20.0F && accuracy < 10.0F + locationLastKnownAccuracy && time > locationLastKnownTime) {
                        // a newer fix with only slightly worse accuracy replaces a poor one
                        locationLastKnownTime = time;
                        locationLastKnown = location;
                    }
                }
            }
        }

        // When no provider has a last-known fix, nothing is published.
        if (locationLastKnown == null) {
            return;
        }

        // The chosen fix is labelled LOCATION_NETWORK whatever provider produced it, and is handed
        // only to set, not fired through EventManager.
        ProcessedSensorEvent LocationEventNew = new ProcessedSensorEvent(
                Sensor.SourceType.LOCATION_NETWORK,
                Sensor.SourceCategory.LOCATION,
                new LocationData(0L, locationLastKnown, Sensor.SourceType.LOCATION_NETWORK),
                Integer.valueOf(3),
                false
        );

        this.set(LocationEventNew);
    }

    @Override
    public final void resetFilters() {
        // While running, the held fixes survive a reset, so the session keeps its last accepted
        // and pending values.
        if (!running) {
            lastLocation = null;
            pendingLocation = null;
        }

        super.resetFilters();
    }

    @Override
    public final void onStart() {
        // Replays the last accepted fix only when it is newer than the controller's last timestamp
        // and its accuracy is below the maxValidGpsAccuracy setting, wrapped in a
        // RemainingSensorValuesReceivedEvent and also stored through set.
        if (lastLocation != null && lastLocation.getTimestamp() > this.getLastTimestamp() && lastLocation.getLocation().getAccuracy() < DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().maxValidGpsAccuracy.get().intValue()) {
            ProcessedSensorEvent event = new ProcessedSensorEvent(Sensor.SourceType.LOCATION_GPS, Sensor.SourceCategory.LOCATION, lastLocation, Integer.valueOf(3), true);
            RemainingSensorValuesReceivedEvent remainingSensorValuesReceivedEvent = new RemainingSensorValuesReceivedEvent(event);
            EventManager.getInstance().fire(remainingSensorValuesReceivedEvent);
            set(event);
        }
    }

    /**
     * The timestamp of the last fix accepted in a session, or null before the first one.
     */
    public final Long getLastLocationTimestamp() {
        return lastLocation != null ? Long.valueOf(lastLocation.getTimestamp()) : null;
    }

    /**
     * Publishes the fix held back last, as onStart does with the last accepted one.
     */
    public final synchronized void flushRemainingValues() {
        if (pendingLocation != null) {
            ProcessedSensorEvent event = new ProcessedSensorEvent(Sensor.SourceType.LOCATION_GPS, Sensor.SourceCategory.LOCATION, pendingLocation, Integer.valueOf(3), true);
            // Cleared before firing, so a second call, or one made while the event is handled,
            // finds nothing to publish.
            pendingLocation = null;
            EventManager.getInstance().fire(new RemainingSensorValuesReceivedEvent(event));
            set(event);
        }
    }

    @Override
    public synchronized void onSessionStarted(SessionStartedEvent event) {
        Log.v("LifeFitness", "LocationController::onSessionStarted: isLFSession: " + event.isLiveTracking());
        super.onSessionStarted(event);
        // Unlike LifeFitnessController, any live-tracking session sets the flag here, whatever its
        // name; the start event carries true and the completion events for GPS and network carry
        // false.
        isLFSession = event.isLiveTracking();
        if (isLFSession) {
            SensorConfigurationChangedEvent sensorConfigurationChangedEvent = new SensorConfigurationChangedEvent(Sensor.SourceType.NOT_SET, Sensor.SourceCategory.LOCATION, true, Sensor.SensorConnectMoment.APPLICATION_START);
            EventManager.getInstance().fire(sensorConfigurationChangedEvent);
        }
    }

    @Override
    public synchronized void onSessionCompleted(SessionCompletedEvent event) {
        Log.v("LifeFitness", "LocationController::onSessionCompleted: isLFSession: " + isLFSession);
        super.onSessionCompleted(event);
        if (isLFSession) {
            SensorConfigurationChangedEvent sensorConfigurationChangedEvent = new SensorConfigurationChangedEvent(Sensor.SourceType.LOCATION_GPS, Sensor.SourceCategory.LOCATION, false, Sensor.SensorConnectMoment.APPLICATION_START);
            EventManager.getInstance().fire(sensorConfigurationChangedEvent);

            sensorConfigurationChangedEvent = new SensorConfigurationChangedEvent(Sensor.SourceType.LOCATION_NETWORK, Sensor.SourceCategory.LOCATION, false, Sensor.SensorConnectMoment.APPLICATION_START);
            EventManager.getInstance().fire(sensorConfigurationChangedEvent);
        }
        isLFSession = false;
    }

}
