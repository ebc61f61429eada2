/*
 * Accumulates statistics for one gradient zone (down, flat or up), whose bottom and top borders in
 * degrees come from GradientData when the zone is created. The average is either set directly or
 * derived from a running sum and count of grade splits. The min, max and average can be reported
 * as percent grade. isValid tells whether the collected values are complete enough to use, and the
 * nested GradientZone enum maps each zone to the string key it is stored under.
 */
package com.dradatro.android.data;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class GradientZoneData {
    private float average;
    private float bottomLevel;
    private int duration;
    private float gradeSplitSum;
    private int gradeSplitCount;
    private float max;
    private float min;
    private float distance;
    private float topLevel;
    private GradientZone zoneType;

    /**
     * Keys are not in declaration order: TYPE_UP maps to zone2 and TYPE_FLAT to zone3.
     */
    public enum GradientZone {
        TYPE_DOWN("zone1"),
        TYPE_UP("zone2"),
        TYPE_FLAT("zone3"),
        TYPE_NA("NA");
        
        private static Map<String, GradientZone> lookup;
        private String name;

        static {
            lookup = new HashMap();
            for (GradientZone zone : EnumSet.allOf(GradientZone.class)) {
                lookup.put(zone.getName(), zone);
            }
        }

        private GradientZone(String name) {
            this.name = name;
        }

        public final String getName() {
            return this.name;
        }

        /**
         * Returns null for any name that is not one of the four keys.
         */
        public static GradientZone getZone(String name) {
            return lookup.get(name);
        }

        public final String toString() {
            return this.name;
        }
    }

    public GradientZoneData() {
        this(GradientZone.TYPE_NA);
    }

    /**
     * Min starts at the top of the range and max at the bottom, so any gradient inside -90..90
     * degrees lies below min and above max. Reading GradientData's borders here triggers its
     * static initialisation, which reads the app settings. A null type makes the switch throw
     * NullPointerException.
     */
    public GradientZoneData(GradientZone type) {
        this.zoneType = type;
        this.average = -1.0f;
        this.gradeSplitCount = 0;
        this.gradeSplitSum = 0.0f;
        this.distance = 0.0f;
        this.duration = 0;
        this.min = GradientData.GRADIENT_ZONE_END;
        this.max = GradientData.GRADIENT_ZONE_BEGIN;
        switch (type) {
            case TYPE_DOWN:
                this.bottomLevel = GradientData.GRADIENT_ZONE_BEGIN;
                this.topLevel = GradientData.GRADIENT_ZONE_12;
                return;
            case TYPE_FLAT:
                this.bottomLevel = GradientData.GRADIENT_ZONE_12;
                this.topLevel = GradientData.GRADIENT_ZONE_23;
                return;
            case TYPE_UP:
                this.bottomLevel = GradientData.GRADIENT_ZONE_23;
                this.topLevel = GradientData.GRADIENT_ZONE_END;
                return;
            case TYPE_NA:
                this.bottomLevel = GradientData.GRADIENT_INVALID;
                this.topLevel = GradientData.GRADIENT_INVALID;
                return;
            default:
                return;
        }
    }

    public GradientZone getZoneType() {
        return this.zoneType;
    }

    public void setZoneType(GradientZone zoneType) {
        this.zoneType = zoneType;
    }

    /**
     * -1 marks an average that was never set, and the split sum and count are used instead. For
     * example, a sum of 12 over 4 splits gives 3; with no splits the result stays -1.
     */
    public float getAverage() {
        float result = -1.0f;
        if (this.average != -1.0f) {
            result = this.average;
        } else if (this.gradeSplitCount > 0) {
            result = this.gradeSplitSum / ((float) this.gradeSplitCount);
        }
        return result;
    }

    /**
     * Every negative average, not only the -1 marker, is reported as -1.
     */
    public float getAveragePercent() {
        float gradient = getAverage();
        if (gradient < 0.0f) {
            return -1.0f;
        }
        return (float) degreeToPercent(gradient);
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public float getMin() {
        return this.min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMinPercent() {
        return (float) degreeToPercent(this.min);
    }

    public float getMax() {
        return this.max;
    }

    public float getMaxPercent() {
        return (float) degreeToPercent(this.max);
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getDistance() {
        return this.distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getBottomLevel() {
        return this.bottomLevel;
    }

    public float getTopLevel() {
        return this.topLevel;
    }

    public String toString() {
        return "[" + this.zoneType + ": distance=" + this.distance + ", duration=" + this.duration + "]";
    }

    public void setTopLevel(float topLevel) {
        this.topLevel = topLevel;
    }

    public void setBottomLevel(float bottomLevel) {
        this.bottomLevel = bottomLevel;
    }

    /**
     * Valid only for a real zone type with positive distance, a non-negative average and both
     * borders set. When the flag is true, a zero duration also makes the zone invalid.
     */
    public boolean isValid(boolean treatZeroDurationAsInvalid) {
        boolean valid = false;
        boolean validDuration = !treatZeroDurationAsInvalid || this.duration > 0;
        if (this.zoneType != GradientZone.TYPE_NA && this.distance > 0.0f && validDuration && getAverage() >= 0.0f && this.bottomLevel != GradientData.GRADIENT_INVALID && this.topLevel != GradientData.GRADIENT_INVALID) {
            valid = true;
        }
        return valid;
    }

    public void setGradeSplitCount(int gradeSplitCount) {
        this.gradeSplitCount = gradeSplitCount;
    }

    public void setGradeSplitSum(float gradeSplitSum) {
        this.gradeSplitSum = gradeSplitSum;
    }

    public float getGradeSplitSum() {
        return this.gradeSplitSum;
    }

    public int getGradeSplitCount() {
        return this.gradeSplitCount;
    }

    /**
     * Percent grade is 100 times the tangent of the angle, with degrees turned into radians by
     * pi/180: 45 degrees gives 100, and about 5.71 degrees gives 10.
     */
    private double degreeToPercent(double degree) {
        return 100.0d * Math.tan(0.017453292519943295d * degree);
    }
}
