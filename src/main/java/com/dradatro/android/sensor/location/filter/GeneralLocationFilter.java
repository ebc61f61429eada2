/*
 * Drops location fixes that are too inaccurate, equal to the last accepted one, not newer than it,
 * or at most one second newer, or that imply an acceleration above maxAcceleration; all other
 * fixes are returned unchanged. It keeps a clone of the last accepted fix and the speed computed
 * between the last two accepted fixes, which updateState clears when the session stops.
 * setSessionType sets both limits; until it runs they are 0. While a session runs unpaused,
 * reported speed above the sport's maximum for over 30 s fires an InvalidSessionEvent.
 */
package com.dradatro.android.sensor.location.filter;

import android.location.Location;

import com.dradatro.android.common.data.SportType;
import com.dradatro.android.common.util.ComputationUtil;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.events.system.InvalidSessionEvent;
import com.dradatro.android.sensor.Filter;
import com.dradatro.android.util.tracking.DradatroTrackingHelper;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class GeneralLocationFilter implements Filter
{
    /**
     * Compared with the Location speed multiplied by 3.6.
     */
    private float maxSpeed;
    private float maxAcceleration;
    private float previousSpeed;
    private LocationData lastData;
    /**
     * -1 means no overspeed run is in progress; otherwise the sensor timestamp at which the
     * current run began.
     */
    private long invalidSpeedStartTimestamp;
    private boolean sessionRunning;
    private boolean sessionPaused;
    
    public GeneralLocationFilter() {
        this.previousSpeed = Float.NaN;
        this.invalidSpeedStartTimestamp = -1L;
    }
    
    private LocationData filterLocation(final LocationData data) {
        if (data != null && data.getLocation() != null) {
            final Location location = data.getLocation();
            // Fixes whose accuracy value is at or above the configured maximum are dropped, even
            // before any reference fix exists.
            if (location.getAccuracy() >= DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().maxValidGpsAccuracy.get().intValue()) {
                return null;
            }
            if (this.lastData != null) {
                if (this.lastData.equals(data)) {
                    return null;
                }
                if (this.lastData.getLocation().getTime() >= location.getTime()) {
                    return null;
                }
                // This also covers the previous check: a fix at 12000 ms after one at 11000 ms is
                // dropped, while one at 12001 ms passes.
                if (this.lastData.getLocation().getTime() + 1000L >= location.getTime()) {
                    return null;
                }
                if (this.sessionRunning && !this.sessionPaused) {
                    if (location.getSpeed() * 3.6f > this.maxSpeed) {
                        // The first overspeed fix starts the run. Once more than 30000 ms of
                        // sensor time pass, the event fires and the run restarts, so a continuing
                        // overspeed fires again after another 30 s.
                        if (this.invalidSpeedStartTimestamp <= 0L) {
                            this.invalidSpeedStartTimestamp = data.getSensorTimestamp();
                        }
                        else if (data.getSensorTimestamp() - this.invalidSpeedStartTimestamp > 30000L) {
                            EventManager.getInstance().fire(new InvalidSessionEvent(1));
                            this.invalidSpeedStartTimestamp = -1L;
                        }
                    }
                    else {
                        this.invalidSpeedStartTimestamp = -1L;
                    }
                }
                final float distance = ComputationUtil.getDistance(data.getLocation(), this.lastData.getLocation());
                final long timeDelta = location.getTime() - this.lastData.getLocation().getTime();
                // The distance is truncated to a whole number before the speed is computed.
                final float calculatedSpeed = ComputationUtil.calculateSpeed((float)(long)distance, timeDelta);
                // Any failure in tracking is swallowed so filtering continues.
                try {
                    if (calculatedSpeed > this.maxSpeed || data.getSpeed() > this.maxSpeed) {
                        float speed;
                        if (calculatedSpeed > data.getSpeed()) {
                            speed = calculatedSpeed;
                        }
                        else {
                            speed = data.getSpeed();
                        }
                        DradatroTrackingHelper.getInstance().trackMaxSpeedExceeded(speed - this.maxSpeed);
                    }
                }
                catch (Throwable t) {}
                // reject implausible acceleration between two consecutive fixes
                if (!Float.isNaN(this.previousSpeed) && Math.abs((calculatedSpeed - this.previousSpeed) / 3.6f / (timeDelta / 1000.0f)) > this.maxAcceleration) {
                    // A rejected fix updates neither previousSpeed nor lastData, so the next fix
                    // is compared with the last accepted one.
                    return null;
                }
                this.previousSpeed = calculatedSpeed;
            }
            // The accepted fix becomes the reference for the duplicate, time and acceleration
            // checks.
            this.lastData = data.getClone();
            return data;
        }
        return null;
    }
    
    @Override
    public final SensorData apply(final SensorData sensorData) {
        return filterLocation((LocationData)sensorData);
    }
    
    @Override
    public final void updateState(final boolean sessionRunning, final boolean sessionPaused) {
        // Pausing keeps the reference fix; only a stop clears it, along with the speed.
        if (!sessionRunning) {
            this.lastData = null;
            this.previousSpeed = Float.NaN;
        }
        this.sessionRunning = sessionRunning;
        this.sessionPaused = sessionPaused;
        this.invalidSpeedStartTimestamp = -1L;
    }
    
    @Override
    public final void setSessionType(final int sportType) {
        this.maxSpeed = SportType.getMaxSpeed(sportType);
        this.maxAcceleration = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().speedFilterForInvalidAcceleration.get().floatValue();
    }
}
