/*
 * Pairs an Android Location with the system and sensor timestamps of SensorData, built either from
 * a live Location or from stored session GPS data. Speed is exchanged in km/h while the Location
 * keeps m/s. Equality treats samples with the same timestamp or the same position as duplicates,
 * and getClone produces an independent copy.
 */
package com.dradatro.android.data;

import android.location.Location;

import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.util.DradatroUtils;

public class LocationData extends SensorData {
    private Location location;

    /**
     * The sensor timestamp is the fix time of the Location. The Location is copied, so later
     * changes to the caller's object do not reach this sample.
     */
    public LocationData(long timestamp, Location location, Sensor.SourceType sourceType) {
        super(timestamp, location.getTime(), sourceType);
        this.location = new Location(location);
    }

    public LocationData(SessionGpsData sessionGpsData, Sensor.SourceType sourceType) {
        super(sessionGpsData.getSystemTimestamp(), sessionGpsData.getLocationTimestamp(), sourceType);
        this.location = DradatroUtils.toLocation(sessionGpsData);
    }

    /**
     * Leaves location null, so setSpeed and getSpeed throw NullPointerException until setLocation
     * is called.
     */
    public LocationData() {
    }

    public Location getLocation() {
        return this.location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Converts km/h to m/s: 36 km/h is stored as 10.
     */
    public void setSpeed(float speed) {
        this.location.setSpeed(speed / 3.6f);
    }

    public float getSpeed() {
        return this.location.getSpeed() * 3.6f;
    }

    public boolean equals(Object o) {
        boolean result = false;
        // Samples of the same time or the same place are equal: the location filter and the
        // controller hold such repeated fixes back.
        if (!(o == null || !(o instanceof LocationData) || (getTimestamp() != ((LocationData) o).getTimestamp() && !samePosition(getLocation(), ((LocationData) o).getLocation())))) {
            result = true;
        }
        return result;
    }

    /**
     * Two null locations count as the same position; coordinates are compared exactly, with no
     * tolerance.
     */
    private static boolean samePosition(Location a, Location b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getLatitude() == b.getLatitude() && a.getLongitude() == b.getLongitude();
    }

    /**
     * Copies provider, accuracy, altitude, bearing, coordinates, speed and time into a new
     * Location; other Location fields are not carried over.
     */
    protected Object clone() throws CloneNotSupportedException {
        super.clone();
        LocationData clonedData = new LocationData();
        clonedData.setDistance(getDistance());
        clonedData.setDuration(getDuration());
        clonedData.setSensorTimestamp(getSensorTimestamp());
        clonedData.setTimestamp(getTimestamp());
        clonedData.setSourceType(getSourceType());
        Location location = getLocation();
        if (location != null) {
            Location clonedLocation = new Location(location.getProvider());
            clonedLocation.setAccuracy(location.getAccuracy());
            clonedLocation.setAltitude(location.getAltitude());
            clonedLocation.setBearing(location.getBearing());
            clonedLocation.setLatitude(location.getLatitude());
            clonedLocation.setLongitude(location.getLongitude());
            clonedLocation.setSpeed(location.getSpeed());
            clonedLocation.setTime(location.getTime());
            clonedData.setLocation(clonedLocation);
        }
        return clonedData;
    }

    /**
     * Returns null if cloning fails.
     */
    public LocationData getClone() {
        try {
            return (LocationData) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toString() {
        return DradatroUtils.locationToString(getLocation());
    }
}
