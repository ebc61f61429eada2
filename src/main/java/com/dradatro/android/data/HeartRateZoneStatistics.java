/*
 * Splits a session's distance and duration across five heart rate zones, plus buckets below and
 * above them. Zone borders come from the heart rate settings view model, either at construction or
 * through updateZones. Samples are fed in order through addHeartRateData, which credits the
 * interval since the previous sample to the zone of the new heart rate. autoCorrectSessionTime
 * then adds the time before the first sample and after the last one, and hasValidValues reports
 * whether any of the five main zones collected time.
 */
package com.dradatro.android.data;

import at.dradatro.server.comm.resources.data.sportsession.part.Zone;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.viewmodel.HeartRateZoneSettingsViewModel;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class HeartRateZoneStatistics {
    private Zone aboveZone5;
    private Zone belowZone1;
    /**
     * The first and the most recent sample fed in; their cumulative distance and duration bound
     * the stretches credited by addHeartRateData and autoCorrectSessionTime.
     */
    private HeartRateDataNew firstHrData;
    private HeartRateDataNew lastHrData;
    private int maxHr;
    /**
     * Cumulative distance and duration of the latest sample, overwritten by each addHeartRateData
     * call rather than summed.
     */
    private int overallDistance = 0;
    private int overallDuration = 0;
    private int restHr;
    private Zone zone1;
    private Zone zone2;
    private Zone zone3;
    private Zone zone4;
    private Zone zone5;

    /**
     * Each constant carries a numeric code: 1 to 5 for the real zones, 0 and 6 for the buckets
     * below and above them, and -1 for Invalid. Declaration order differs from code order, so
     * compare codes, not ordinals.
     */
    public enum HrZone {
        RedLine(5),
        Anaerobic(4),
        Aerobic(3),
        FatBurning(2),
        Easy(1),
        Invalid(-1),
        TooHigh(6),
        TooLow(0);
        
        private static final Map<Integer, HrZone> lookup;
        private int code = -1;

        static {
            lookup = new HashMap();
            for (HrZone zone : EnumSet.allOf(HrZone.class)) {
                lookup.put(Integer.valueOf(zone.getCode()), zone);
            }
        }

        private HrZone(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }

        /**
         * Unknown codes fall back to Invalid instead of null.
         */
        public static HrZone getZone(int code) {
            HrZone result = lookup.get(Integer.valueOf(code));
            return result == null ? Invalid : result;
        }

        public final String toString() {
            return this.code + ", " + name();
        }
    }

    /**
     * maxHr and restHr are read here and read again by updateZones, so both end up holding the
     * current settings.
     */
    public HeartRateZoneStatistics(HeartRateZoneSettingsViewModel viewModel) {
        this.zone1 = initZone("zone1");
        this.zone2 = initZone("zone2");
        this.zone3 = initZone("zone3");
        this.zone4 = initZone("zone4");
        this.zone5 = initZone("zone5");
        this.belowZone1 = initZone("belowZone1");
        this.aboveZone5 = initZone("aboveZone5");
        this.maxHr = viewModel.maxHr.get().intValue();
        this.restHr = viewModel.restHr.get().intValue();
        updateZones(viewModel);
    }

    /**
     * Leaves maxHr, restHr and every zone border at 0. Until updateZones runs, getHeartRateZone
     * maps a heart rate of 0 to Easy and any positive one to TooHigh.
     */
    public HeartRateZoneStatistics() {
        this.zone1 = initZone("zone1");
        this.zone2 = initZone("zone2");
        this.zone3 = initZone("zone3");
        this.zone4 = initZone("zone4");
        this.zone5 = initZone("zone5");
        this.belowZone1 = initZone("belowZone1");
        this.aboveZone5 = initZone("aboveZone5");
    }

    /**
     * Every bucket starts with zero distance and duration, which addHeartRateData and
     * autoCorrectSessionTime add onto.
     */
    private Zone initZone(String name) {
        Zone result = new Zone();
        result.setDistance(Integer.valueOf(0));
        result.setDuration(Integer.valueOf(0));
        result.setMax(Float.valueOf(0.0f));
        result.setMin(Float.valueOf(0.0f));
        result.setName(name);
        return result;
    }

    public Zone getBelowZone1() {
        return this.belowZone1;
    }

    public void setBelowZone1(Zone belowZone1) {
        this.belowZone1 = belowZone1;
    }

    public Zone getZone1() {
        return this.zone1;
    }

    public void setZone1(Zone zone1) {
        this.zone1 = zone1;
    }

    public Zone getZone2() {
        return this.zone2;
    }

    public void setZone2(Zone zone2) {
        this.zone2 = zone2;
    }

    public Zone getZone3() {
        return this.zone3;
    }

    public void setZone3(Zone zone3) {
        this.zone3 = zone3;
    }

    public Zone getZone4() {
        return this.zone4;
    }

    public void setZone4(Zone zone4) {
        this.zone4 = zone4;
    }

    public Zone getZone5() {
        return this.zone5;
    }

    public void setZone5(Zone zone5) {
        this.zone5 = zone5;
    }

    public Zone getAboveZone5() {
        return this.aboveZone5;
    }

    public void setAboveZone5(Zone aboveZone5) {
        this.aboveZone5 = aboveZone5;
    }

    public void setOverallDistance(int overallDistance) {
        this.overallDistance = overallDistance;
    }

    public void setOverallDuration(int overallDuration) {
        this.overallDuration = overallDuration;
    }

    public String toString() {
        return "distance: " + this.overallDistance + ", duration: " + this.overallDuration + ", " + this.belowZone1 + ", " + this.zone1 + ", " + this.zone2 + ", " + this.zone3 + ", " + this.zone4 + ", " + this.zone5 + ", " + this.aboveZone5;
    }

    public int getDistance() {
        return this.overallDistance;
    }

    public long getOverallDuration() {
        return (long) this.overallDuration;
    }

    /**
     * Each zone runs from its level up to one below the next level, so with ascending levels every
     * integer heart rate falls into exactly one zone; zone5 ends at level6 inclusive. For example,
     * levels 100, 120, 140, 160, 180 and 200 give zone1 100..119 and zone5 180..200.
     */
    public void updateZones(HeartRateZoneSettingsViewModel viewModel) {
        this.zone1.setMin(Float.valueOf((float) viewModel.level1.get().intValue()));
        this.zone1.setMax(Float.valueOf((float) (viewModel.level2.get().intValue() - 1)));
        this.zone2.setMin(Float.valueOf((float) viewModel.level2.get().intValue()));
        this.zone2.setMax(Float.valueOf((float) (viewModel.level3.get().intValue() - 1)));
        this.zone3.setMin(Float.valueOf((float) viewModel.level3.get().intValue()));
        this.zone3.setMax(Float.valueOf((float) (viewModel.level4.get().intValue() - 1)));
        this.zone4.setMin(Float.valueOf((float) viewModel.level4.get().intValue()));
        this.zone4.setMax(Float.valueOf((float) (viewModel.level5.get().intValue() - 1)));
        this.zone5.setMin(Float.valueOf((float) viewModel.level5.get().intValue()));
        this.zone5.setMax(Float.valueOf((float) viewModel.level6.get().intValue()));
        this.maxHr = viewModel.maxHr.get().intValue();
        this.restHr = viewModel.restHr.get().intValue();
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public int getMaxHr() {
        return this.maxHr;
    }

    public void setRestHr(int restHr) {
        this.restHr = restHr;
    }

    public int getRestHr() {
        return this.restHr;
    }

    /**
     * Checks run in order: a positive rate below zone1 is TooLow, a rate above zone5's max is
     * TooHigh, then zones 1 to 4 are tested by range. A value that fits none of them becomes
     * Invalid, such as 0 or a negative rate with positive borders, or a rate in a gap left by
     * unordered levels. With the borders in the updateZones example, 125 gives FatBurning and 0
     * gives Invalid.
     */
    public HrZone getHeartRateZone(int heartRate) {
        if (heartRate < this.zone1.getMin().floatValue() && heartRate > 0) {
            return HrZone.TooLow;
        }
        if (heartRate > this.zone5.getMax().floatValue()) {
            return HrZone.TooHigh;
        }
        if (heartRate >= this.zone1.getMin().floatValue() && heartRate <= this.zone1.getMax().floatValue()) {
            return HrZone.Easy;
        }
        if (heartRate >= this.zone2.getMin().floatValue() && heartRate <= this.zone2.getMax().floatValue()) {
            return HrZone.FatBurning;
        }
        if (heartRate >= this.zone3.getMin().floatValue() && heartRate <= this.zone3.getMax().floatValue()) {
            return HrZone.Aerobic;
        }
        if (heartRate >= this.zone4.getMin().floatValue() && heartRate <= this.zone4.getMax().floatValue()) {
            return HrZone.Anaerobic;
        }
        if (heartRate < this.zone5.getMin().floatValue() || heartRate > this.zone5.getMax().floatValue()) {
            return HrZone.Invalid;
        }
        return HrZone.RedLine;
    }

    /**
     * Invalid has no bucket and yields null, so callers skip time whose heart rate maps to no
     * zone.
     */
    private Zone getZone(HrZone zone) {
        switch (zone) {
            case Easy:
                return this.zone1;
            case FatBurning:
                return this.zone2;
            case Aerobic:
                return this.zone3;
            case Anaerobic:
                return this.zone4;
            case RedLine:
                return this.zone5;
            case TooHigh:
                return this.aboveZone5;
            case TooLow:
                return this.belowZone1;
            default:
                return null;
        }
    }

    /**
     * Samples must arrive in order with cumulative distance and duration. The first sample only
     * seeds first and last; each later one adds its difference from the previous sample to the
     * zone of its own heart rate. For example, a previous sample at 10000 ms and 50 m, followed by
     * one at 15000 ms and 70 m with rate 125, adds 5000 ms and 20 m to zone2.
     */
    public void addHeartRateData(HeartRateDataNew data) {
        if (this.lastHrData == null) {
            this.lastHrData = data;
            this.firstHrData = data;
            return;
        }
        Zone currentZone = getZone(getHeartRateZone(data.getHeartRate()));
        if (currentZone != null) {
            currentZone.setDistance(Integer.valueOf(currentZone.getDistance().intValue() + (data.getDistance() - this.lastHrData.getDistance())));
            currentZone.setDuration(Integer.valueOf(currentZone.getDuration().intValue() + (data.getDuration() - this.lastHrData.getDuration())));
        }
        this.overallDistance = data.getDistance();
        this.overallDuration = data.getDuration();
        this.lastHrData = data;
    }

    /**
     * Adds two stretches: from the start to the first sample, and from the last sample to endTime
     * and endDistance. Each goes to the zone of the bordering sample's heart rate when the stretch
     * is under 30000 ms. Otherwise it goes to the zone of rate 0, which is Invalid with positive
     * borders and so is dropped. Each call adds these stretches again, so it belongs after the
     * last addHeartRateData call and should run once.
     */
    public void autoCorrectSessionTime(int endTime, int endDistance) {
        int hr;
        int useLastHr = 0;
        if (this.firstHrData != null) {
            int beginHr;
            // the measured heart rate only counts for gaps shorter than 30 seconds
            if (this.firstHrData.getDuration() < 30000) {
                beginHr = this.firstHrData.getHeartRate();
            } else {
                beginHr = 0;
            }
            Zone currentZone = getZone(getHeartRateZone(beginHr));
            if (currentZone != null) {
                currentZone.setDistance(Integer.valueOf(currentZone.getDistance().intValue() + this.firstHrData.getDistance()));
                currentZone.setDuration(Integer.valueOf(currentZone.getDuration().intValue() + this.firstHrData.getDuration()));
            }
            Log.log("HeartRateZoneStatistics", "Added begin time: " + this.firstHrData.getDuration() + " distance: " + this.firstHrData.getDistance());
        }
        if (this.lastHrData != null && this.lastHrData.getDuration() < endTime) {
            if (endTime - this.lastHrData.getDuration() < 30000) {
                useLastHr = 1;
            }
            if (useLastHr != 0) {
                hr = this.lastHrData.getHeartRate();
            } else {
                hr = 0;
            }
            Zone currentZone = getZone(getHeartRateZone(hr));
            if (currentZone != null) {
                currentZone.setDistance(Integer.valueOf(currentZone.getDistance().intValue() + (endDistance - this.lastHrData.getDistance())));
                currentZone.setDuration(Integer.valueOf(currentZone.getDuration().intValue() + (endTime - this.lastHrData.getDuration())));
            }
            Log.log("HeartRateZoneStatistics", "Added end time: " + (endTime - this.lastHrData.getDuration()) + " distance: " + (endDistance - this.lastHrData.getDistance()));
        }
    }

    /**
     * Only the five main zones count; time in the below-zone and above-zone buckets alone still
     * yields false.
     */
    public boolean hasValidValues() {
        boolean valid;
        if (this.zone1 == null || (this.zone1.getDuration().intValue() <= 0 && this.zone2.getDuration().intValue() <= 0 && this.zone3.getDuration().intValue() <= 0 && this.zone4.getDuration().intValue() <= 0 && this.zone5.getDuration().intValue() <= 0)) {
            valid = false;
        } else {
            valid = true;
        }
        Log.log("HeartRateZoneStatistics", "Valid Heart Rate Zone Statistic: " + valid);
        return valid;
    }
}
