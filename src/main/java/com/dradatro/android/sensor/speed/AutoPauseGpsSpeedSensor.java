/*
 * Builds AutoPauseEvents from the location events of the sensor it depends on. Each accepted fix
 * becomes an AutoPauseData with the fix's timestamps and speed, the flag set to false, and the
 * distance to the previously accepted fix; it is published through set. Fixes are processed only
 * when the configuration, the general autoPause setting and the app setting autoPauseAllowed all
 * allow it. Fixes with accuracy above 40 while running or 100 while paused are dropped by default.
 * onCreate clears the previous fix.
 */
package com.dradatro.android.sensor.speed;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.ComputationUtil;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.sensor.AutoPauseEvent;
import com.dradatro.android.events.sensor.LocationEvent;
import com.dradatro.android.sensor.DependentSensor;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import gueei.binding.IObservable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AutoPauseGpsSpeedSensor extends DependentSensor<AutoPauseEvent, LocationEvent>
{
    /**
     * Accuracy limits chosen by whether the current session is paused; the setters change them.
     */
    private int accuracyLimitRunning;
    private int accuracyLimitPaused;
    private LocationData lastLocationData;
    private final DradatroSettingsViewModel settingsViewModel;
    
    public AutoPauseGpsSpeedSensor(final Sensor<LocationEvent> sensor) {
        super(Sensor.SourceCategory.SPECIAL, Sensor.SourceType.AUTOPAUSE, Sensor.SensorConnectMoment.SESSION_START, AutoPauseEvent.class, sensor);
        this.accuracyLimitRunning = 40;
        this.accuracyLimitPaused = 100;
        this.settingsViewModel = DradatroViewModel.getInstance().getSettingsViewModel();
    }
    
    public final void setAccuracyLimitRunning(final int accuracyLimitRunning) {
        this.accuracyLimitRunning = accuracyLimitRunning;
    }
    
    public final void setAccuracyLimitPaused(final int accuracyLimitPaused) {
        this.accuracyLimitPaused = accuracyLimitPaused;
    }
    
    @Override
    public final int getTimeout() {
        // 10000 when autopause is allowed in the app settings, 600000 otherwise.
        if (this.settingsViewModel.getAppSettings().autoPauseAllowed.get()) {
            return 10000;
        }
        return 600000;
    }
    
    @Override
    public final Sensor.SourceType getType() {
        return Sensor.SourceType.AUTOPAUSE;
    }
    
    @Override
    public final boolean isExclusive() {
        return true;
    }
    
    protected void onLocationReceived(final LocationEvent locationEvent) {
        if (((DradatroConfiguration)ApplicationStatus.getInstance().getConfiguration()).hasAutoPause() && this.settingsViewModel.getGeneralSettings().autoPause.get() && this.settingsViewModel.getAppSettings().autoPauseAllowed.get() && locationEvent != null && locationEvent.getLocationData() != null) {
            final LocationData locationData = locationEvent.getLocationData();
            int accuracyLimit;
            if (DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionPaused()) {
                accuracyLimit = this.accuracyLimitPaused;
            }
            else {
                accuracyLimit = this.accuracyLimitRunning;
            }
            // A dropped fix does not become lastLocationData, so the next distance is measured
            // from the last accepted fix.
            if (locationData.getLocation().getAccuracy() > accuracyLimit) {
                Log.e("autopause", "AutoPauseGpsSpeedSensor::onLocationReceived, too bad accuracy");
                return;
            }
            Log.d("autopause", "AutoPauseGpsSpeedSensor::onLocationReceived");
            // For the first fix after creation the distance is measured from the fix to itself.
            if (this.lastLocationData == null) {
                this.lastLocationData = locationData;
            }
            // The flag starts false; AutoPauseFilter decides it from the speed.
            final AutoPauseData autoPauseData = new AutoPauseData(locationEvent.getLocationData().getTimestamp(), locationEvent.getLocationData().getSensorTimestamp(), false, locationEvent.getLocationData().getSpeed());
            autoPauseData.setDistance(ComputationUtil.getDistance(locationData.getLocation(), this.lastLocationData.getLocation()));
            final AutoPauseEvent autoPauseEvent = new AutoPauseEvent(autoPauseData);
            // Updated only after the distance is taken, so the distance always spans two
            // consecutive accepted fixes.
            this.lastLocationData = locationData;
            this.set(autoPauseEvent);
        }
    }
    
    @Override
    public void onPropertyChanged(final IObservable<?> observable, final Collection<Object> collection) {
        // Expects the observable to hold a LocationEvent; onLocationReceived ignores a null event.
        this.onLocationReceived((LocationEvent)observable.get());
    }
    
    @Override
    public final List<Integer> getReconnectIntervals() {
        final ArrayList<Integer> list = new ArrayList<Integer>();
        // A single reconnect interval of 0.
        list.add(0);
        return list;
    }
    
    @Override
    public final int getPriority() {
        return 0;
    }
    
    @Override
    public final int getSampleRate() {
        return 0;
    }
    
    @Override
    public final void onCreate() {
        super.onCreate();
        this.lastLocationData = null;
    }
}
