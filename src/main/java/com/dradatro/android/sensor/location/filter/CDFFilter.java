/*
 * Smooths incoming GPS fixes using a short window of recent speeds and positions. A fix at least
 * as fast as the recent average speed is stored in a history of up to three locations. A slower
 * fix is projected onto the mean line through that history. The result is then compared with the
 * previous output and, if it moved too little or too slowly, replaced by that previous output.
 * apply works on a copy of the incoming Location and writes it back into the same LocationData.
 * updateState clears all history on every session state change.
 */
package com.dradatro.android.sensor.location.filter;

import android.location.Location;

import com.dradatro.android.common.util.binding.SettingObservable;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.sensor.Filter;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CDFFilter implements Filter
{
    /**
     * Number of history points used for projection when both current and average speed exceed 0.8;
     * 0 with a good GPS module, 1 otherwise, fixed in the static block.
     */
    private static final int MAX_ACTUAL_SIZE;
    /**
     * Threshold for the squared east/north distance in square meters, used when the fix accuracy
     * is worse than 15; 100 or 200 correspond to about 10 m or 14.1 m.
     */
    private static final double ACCURACY_THRESHOLD;
    /**
     * Squared-distance threshold for fixes with accuracy 15 or better; 40 or 100 correspond to
     * about 6.3 m or 10 m.
     */
    private static final double DISTANCE_THRESHOLD;
    private static double degreesToRadians;
    private final SettingObservable<Boolean> enabled;
    /**
     * Up to three recent fast fixes, oldest first; apply only appends, so index 0 is always the
     * oldest.
     */
    private List<Location> locationHistory;
    /**
     * Last fix produced by apply, whether held, projected or passed; the reference for the
     * distance and hold checks.
     */
    private Location lastLocation;
    /**
     * When true, the next fast fix empties locationHistory before being added, so a projection
     * ends the current run of stored fixes.
     */
    private boolean clearHistory;
    /**
     * When true, the next fix is written back exactly as received, while its filtered copy still
     * becomes lastLocation.
     */
    private boolean skipNext;
    /**
     * Speed samples whose fix time lies within 10 s of the newest fix, used for the rolling
     * average.
     */
    private List<SpeedsAndTimestamp> speedHistory;
    private int sampleCount;
    /**
     * Counts held fixes; only after 30 of them does apply start blending new positions with the
     * last output.
     */
    private int filteredCount;
    /**
     * Set to 5 on each hold and lowered on each blend; reaching 0 restarts filteredCount.
     */
    private int holdCount;
    
    public CDFFilter()
    {
        this.enabled = new SettingObservable<>(Boolean.class, "CDFFilter", true);
        this.lastLocation = null;
        this.clearHistory = true;
        this.sampleCount = 0;
        this.filteredCount = 0;
        this.holdCount = 0;
        this.reset();
        // Set after reset so the very first fix after construction passes through unfiltered.
        this.skipNext = true;
    }
    
    /**
     * Replaces the lists rather than clearing them; lastLocation and skipNext are left to the
     * caller.
     */
    private void reset() {
        this.locationHistory = new Vector<Location>();
        this.speedHistory = new Vector<SpeedsAndTimestamp>();
        this.sampleCount = 0;
        this.filteredCount = 0;
        this.holdCount = 0;
        this.clearHistory = true;
    }
    
    /**
     * Returns null only when the data or its location is missing. Otherwise it returns the same
     * LocationData, whose location is replaced by the filtered copy, or left unchanged when the
     * "CDFFilter" setting is off.
     */
    @Override
    public final SensorData apply(final SensorData sensorData) {
        Location location = null;
        final LocationData locationData = (LocationData)sensorData;
        if (locationData != null && locationData.getLocation() != null) {
            if (this.enabled.get()) {
                location = locationData.getLocation();
                if (this.locationHistory != null && this.speedHistory != null && location != null) {
                    // The Location copy constructor gives an independent object, so every setter
                    // below leaves the caller's Location untouched.
                    final Location currentLocation = new Location(location);
                    this.speedHistory.add(new SpeedsAndTimestamp(currentLocation.getSpeed(), currentLocation.getTime()));
                    // The current sample has age 0 and is never removed, so the list keeps at
                    // least one entry and the division below never divides by zero.
                    while (!this.speedHistory.isEmpty() && currentLocation.getTime() - this.speedHistory.get(0).getTimestamp() > 10000L) {
                        this.speedHistory.remove(0);
                    }
                    double averageSpeed = 0.0;
                    final Iterator<SpeedsAndTimestamp> iterator = this.speedHistory.iterator();
                    while (iterator.hasNext()) {
                        averageSpeed += iterator.next().getSpeed();
                    }
                    // The average is clamped to [0.8, 6.0]; for example speeds 0.2 and 0.4 average
                    // 0.3, which becomes 0.8. The value 0.800000011920929 is 0.8f widened to
                    // double.
                    averageSpeed /= this.speedHistory.size();
                    if (averageSpeed > 6.0) {
                        averageSpeed = 6.0;
                    }
                    else if (averageSpeed < 0.800000011920929) {
                        averageSpeed = 0.800000011920929;
                    }
                    // A fix at least as fast as the clamped average is stored unchanged and later
                    // only checked against lastLocation.
                    if (currentLocation.getSpeed() >= averageSpeed) {
                        if (this.clearHistory) {
                            this.locationHistory.clear();
                        }
                        this.clearHistory = false;
                        this.locationHistory.add(currentLocation);
                        while (this.locationHistory.size() > 3) {
                            this.locationHistory.remove(0);
                        }
                    }
                    else if (!this.locationHistory.isEmpty()) {
                        int size = 0;
                        // Uses MAX_ACTUAL_SIZE points, capped by the history length, when both
                        // current and average speed exceed 0.8, and otherwise up to three. With a
                        // good GPS module, 2 m/s current and 1.5 m/s average, size is 0, so no
                        // projection happens.
                        selectSize: {
                            if (!(currentLocation.getSpeed() < 0.8f)) {
                                if (!(averageSpeed <= 0.800000011920929)) {
                                    size = ((CDFFilter.MAX_ACTUAL_SIZE > this.locationHistory.size()) ? this.locationHistory.size() : CDFFilter.MAX_ACTUAL_SIZE);
                                    Log.w("dradatroLocation", "MAX_ACTUAL_SIZE=" + size);
                                    break selectSize;
                                }
                            }
                            size = ((3 > this.locationHistory.size()) ? this.locationHistory.size() : 3);
                            Log.w("dradatroLocation", "HISTORY_SIZE=" + size);
                        }
                        // Takes the newest size entries of the history.
                        final int startIndex = this.locationHistory.size() - size;
                        double deltaEast = 0.0;
                        double deltaNorth = 0.0;
                        double sumEast = 0.0;
                        double sumNorth = 0.0;
                        Coordinate previous = null;
                        // The summed consecutive differences reduce to last minus first point of
                        // the window, giving the track direction; the summed positions give its
                        // mean.
                        for (int i = startIndex; i < this.locationHistory.size(); ++i) {
                            final Location historyLocation = this.locationHistory.get(i);
                            final Coordinate current = projectToMeters(historyLocation.getLongitude(), historyLocation.getLatitude(), null);
                            sumEast += current.getEastMeters();
                            sumNorth += current.getNorthMeters();
                            if (previous != null) {
                                deltaEast += current.getEastMeters() - previous.getEastMeters();
                                deltaNorth += current.getNorthMeters() - previous.getNorthMeters();
                            }
                            previous = current;
                        }
                        if (size > 0) {
                            // project the current point onto the mean direction of the recent track
                            final double inverseLength = 1.0 / Math.sqrt(deltaEast * deltaEast + deltaNorth * deltaNorth);
                            // With size 1 or identical points both deltas are 0, inverseLength is
                            // infinite and 0 × infinity is NaN. The NaN is replaced by 0 below, so
                            // the projection collapses onto the mean point, the single stored fix.
                            final double rawDirectionEast = deltaEast * inverseLength;
                            final double rawDirectionNorth = inverseLength * deltaNorth;
                            double directionEast = rawDirectionEast;
                            if (Double.isNaN(rawDirectionEast)) {
                                directionEast = 0.0;
                            }
                            double directionNorth = rawDirectionNorth;
                            if (Double.isNaN(rawDirectionNorth)) {
                                directionNorth = 0.0;
                            }
                            final double inverseSize = 1.0 / size;
                            final double meanEast = sumEast * inverseSize;
                            final double meanNorth = sumNorth * inverseSize;
                            final Coordinate currentCoordinate = new Coordinate();
                            projectToMeters(currentLocation.getLongitude(), currentLocation.getLatitude(), currentCoordinate);
                            // Signed distance in meters of the current point from the mean,
                            // measured along the track direction.
                            final double projection = (currentCoordinate.getEastMeters() - meanEast) * directionEast + (currentCoordinate.getNorthMeters() - meanNorth) * directionNorth;
                            this.clearHistory = true;
                            final Location projectedLocation = new Location("CDFFilter");
                            // 8.99067936962857e-06 is the reciprocal of the 111226.29991434248
                            // used in projectToMeters, so this turns meters back into degrees.
                            // Longitude is also divided by the cosine of the new latitude to undo
                            // the east scaling.
                            projectedLocation.setLatitude(8.99067936962857e-06 * (meanNorth + directionNorth * projection));
                            projectedLocation.setLongitude(8.99067936962857e-06 * (directionEast * projection + meanEast) / Math.cos(CDFFilter.degreesToRadians * projectedLocation.getLatitude()));
                            currentLocation.setLongitude(projectedLocation.getLongitude());
                            currentLocation.setLatitude(projectedLocation.getLatitude());
                        }
                        else if (this.lastLocation != null) {
                            // With size 0 the position stays as received and only the bearing is
                            // taken from the last output.
                            currentLocation.setBearing(this.lastLocation.getBearing());
                        }
                    }
                    // The first fix after a reset has no reference, so it is neither held nor
                    // blended.
                    if (this.lastLocation != null) {
                        final Coordinate coordinate = new Coordinate();
                        projectToMeters(currentLocation.getLongitude(), currentLocation.getLatitude(), coordinate);
                        final double eastMeters = coordinate.getEastMeters();
                        final double northMeters = coordinate.getNorthMeters();
                        projectToMeters(this.lastLocation.getLongitude(), this.lastLocation.getLatitude(), coordinate);
                        final double differenceEast = eastMeters - coordinate.getEastMeters();
                        final double differenceNorth = northMeters - coordinate.getNorthMeters();
                        final double squaredDistance = differenceEast * differenceEast + differenceNorth * differenceNorth;
                        double distanceThreshold;
                        // Less accurate fixes get the larger squared threshold, so they must move
                        // farther before being accepted.
                        if (currentLocation.getAccuracy() > 15.0f) {
                            distanceThreshold = CDFFilter.ACCURACY_THRESHOLD;
                        }
                        else {
                            distanceThreshold = CDFFilter.DISTANCE_THRESHOLD;
                        }
                        // too close to the last point or too slow: hold the last position
                        if (squaredDistance < distanceThreshold || currentLocation.getSpeed() <= 0.8f || averageSpeed <= 0.800000011920929) {
                            ++this.filteredCount;
                            this.holdCount = 5;
                            // Every field of the last output is copied, but the new time and speed
                            // are kept, so downstream consumers see time advance and the live
                            // speed.
                            final long time = currentLocation.getTime();
                            final float speed = currentLocation.getSpeed();
                            if (this.lastLocation != null) {
                                currentLocation.setAccuracy(this.lastLocation.getAccuracy());
                                currentLocation.setAltitude(this.lastLocation.getAltitude());
                                currentLocation.setBearing(this.lastLocation.getBearing());
                                currentLocation.setLatitude(this.lastLocation.getLatitude());
                                currentLocation.setLongitude(this.lastLocation.getLongitude());
                                currentLocation.setSpeed(this.lastLocation.getSpeed());
                                currentLocation.setTime(this.lastLocation.getTime());
                            }
                            currentLocation.setTime(time);
                            currentLocation.setSpeed(speed);
                        }
                        else if (this.filteredCount >= 30) {
                            // Example: last bearing 350, current 10 gives ((340 % 360 + 540) %
                            // 360) − 180 = −20, so the new bearing is 10 − 10 = 0.
                            final double bearingDelta = ((this.lastLocation.getBearing() - currentLocation.getBearing()) % 360.0 + 540.0) % 360.0 - 180.0;
                            currentLocation.setBearing((float)(((currentLocation.getBearing() + bearingDelta / 2.0) % 360.0 + 360.0) % 360.0));
                            currentLocation.setLatitude((currentLocation.getLatitude() + this.lastLocation.getLatitude()) / 2.0);
                            currentLocation.setLongitude((currentLocation.getLongitude() + this.lastLocation.getLongitude()) / 2.0);
                            --this.holdCount;
                        }
                        // This happens after five blends with no hold in between; filteredCount
                        // then starts counting holds from 0 again.
                        if (this.holdCount == 0) {
                            this.filteredCount = 0;
                        }
                    }
                    // The held or projected copy becomes the reference even when skipNext writes
                    // back the raw fix.
                    this.lastLocation = currentLocation;
                    if (this.skipNext) {
                        this.skipNext = false;
                    }
                    else {
                        location = currentLocation;
                    }
                }
                else {
                    // Without history lists the location is cleared from the data.
                    location = null;
                }
                locationData.setLocation(location);
            }
            return locationData;
        }
        return null;
    }
    
    @Override
    public final void setSessionType(final int sportType) {
    }
    
    /**
     * Converts degrees to meters with an equirectangular projection: north = latitude × 111226.3
     * and east = longitude × 111226.3 × cos(latitude). Latitude is clamped to ±85 so the cosine
     * stays away from zero. The result is written into the given Coordinate, or a new one when
     * null, which is returned. Example: latitude 0, longitude 1 gives east 111226.3 and north 0.
     */
    private static Coordinate projectToMeters(final double longitude, final double latitude, final Coordinate coordinate) {
        Coordinate result;
        if ((result = coordinate) == null) {
            result = new Coordinate();
        }
        double clampedLatitude;
        if (Math.abs(latitude) > 85.0) {
            final double latitudeLimit = 85.0;
            clampedLatitude = latitudeLimit;
            if (latitude < 0.0) {
                clampedLatitude = -latitudeLimit;
            }
        }
        else {
            clampedLatitude = latitude;
        }
        result.setNorthMeters(clampedLatitude * 111226.29991434248);
        result.setEastMeters(Math.cos(clampedLatitude * CDFFilter.degreesToRadians) * (longitude * 111226.29991434248));
        return result;
    }
    
    @Override
    public final void updateState(final boolean sessionRunning, final boolean sessionPaused) {
        if (!sessionRunning || sessionPaused) {
            this.skipNext = true;
        }
        this.reset();
        this.lastLocation = null;
    }
    
    static {
        // The GPS quality setting is read once when the class loads, so the view model must exist
        // by then, and later changes to the setting do not affect these thresholds.
        if (DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().goodGpsModuleQuality.get()) {
            MAX_ACTUAL_SIZE = 0;
        }
        else {
            MAX_ACTUAL_SIZE = 1;
        }
        if (DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().goodGpsModuleQuality.get()) {
            ACCURACY_THRESHOLD = 100.0;
        }
        else {
            ACCURACY_THRESHOLD = 200.0;
        }
        if (DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().goodGpsModuleQuality.get()) {
            DISTANCE_THRESHOLD = 40.0;
        }
        else {
            DISTANCE_THRESHOLD = 100.0;
        }
        CDFFilter.degreesToRadians = Math.PI / 180.0;
    }
    
    /**
     * Immutable pair of a fix speed and its fix time in milliseconds, used for the 10 s averaging
     * window.
     */
    private class SpeedsAndTimestamp
    {
        private final double speed;
        private final long timestamp;
        
        public SpeedsAndTimestamp(final double speed, final long timestamp) {
            this.speed = speed;
            this.timestamp = timestamp;
        }
        
        public final double getSpeed() {
            return this.speed;
        }
        
        public final long getTimestamp() {
            return this.timestamp;
        }
    }
}
