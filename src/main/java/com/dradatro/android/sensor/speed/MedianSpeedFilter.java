/*
 * Replaces the speed of each incoming location with the median speed over a sliding time window,
 * which is 10000 milliseconds unless set in the constructor. apply clones the sample, appends the
 * clone, drops samples that fell out of the window and takes the median of the rest. updateState
 * and setSessionType empty the history, so a new run or session starts with no earlier samples.
 */
package com.dradatro.android.sensor.speed;

import com.dradatro.android.data.LocationData;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.sensor.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class MedianSpeedFilter implements Filter {
    protected long windowMs = 10000;

    private List<LocationData> samples = new LinkedList<LocationData>();

    public MedianSpeedFilter() {
        super();
    }

    /**
     * Create median speed filter with the given median window in milliseconds
     */
    public MedianSpeedFilter(long windowMs) {
        this();
        this.windowMs = windowMs;
    }

    @Override
    public final void updateState(boolean running, boolean paused) {
        samples.clear();
    }

    @Override
    public final void setSessionType(int sessionType) {
        samples.clear();
    }

    /**
     * Returns 0 for an empty list and the lone speed for a single sample; otherwise it collects
     * samples from the newest backwards while they are no more than windowMs older than the
     * newest, then sorts them by speed.
     */
    private float median(List<LocationData> samples) {
        int len = samples.size();
        if (len == 0) {
            return 0;
        } else if (len == 1) {
            return samples.get(0).getSpeed();
        }

        //copy and sort
        List<LocationData> medTemp = new ArrayList<LocationData>();

        long maxTime = samples.get(len - 1).getSensorTimestamp();
        for (int i = len - 1; i >= 0; i--) {
            long sampleTimestamp = samples.get(i).getSensorTimestamp();
            if (maxTime - sampleTimestamp > windowMs) {
                //end
                break;
            }
            //load
            medTemp.add(samples.get(i));
        }

        Collections.sort(medTemp, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                LocationData location0 = (LocationData) arg0;
                LocationData location1 = (LocationData) arg1;

                return new Float(location0.getSpeed()).compareTo(location1.getSpeed());
            }
        });


        float median = 0;
        // Speeds 2, 3, 7 give index (3 + 1) / 2 - 1 = 1, hence 3; speeds 2, 3, 7, 9 average
        // indices 1 and 2, giving (3 + 7) / 2 = 5.
        if (medTemp.size() % 2 == 1) {
            //odd case
            median = medTemp.get((medTemp.size() + 1) / 2 - 1).getSpeed();

        } else {
            //avg
            median = (float) (((double) medTemp.get(medTemp.size() / 2 - 1).getSpeed() + medTemp.get(medTemp.size() / 2).getSpeed()) / 2.0);
        }
        return median;
    }

    @Override
    public final SensorData apply(SensorData data) {
        LocationData locationData = (LocationData) data;
        //reset timed out speed values

        if (locationData == null) {
            return null;
        }

        // The clone, not the caller's object, is stored and returned, so the caller's sample keeps
        // its own speed.
        locationData = locationData.getClone();
        samples.add(locationData);

        //time management
        while (!samples.isEmpty() && samples.get(0).getSensorTimestamp() < locationData.getSensorTimestamp() - windowMs) {
            // Head samples strictly older than the new timestamp minus windowMs are removed: with
            // a 10000 window and a new sample at 25000, one at 14999 goes and one at 15000 stays.
            samples.remove(0);
        }

        float median = median(samples);
        locationData.setSpeed(median);

        return locationData;
    }
}
