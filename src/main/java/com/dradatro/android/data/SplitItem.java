/*
 * Describes one split of a session for data-bound display. The constructor wraps distance,
 * duration and elevation totals in observables, then derives speed, pace, slope, a gradient zone
 * and a duration scaled to a common split length. The unit-system flag is read once from the
 * settings held by the DradatroViewModel singleton, so it reflects the setting at construction
 * time. Lap flags, heart rate, elevation and the trace index start at defaults and are set by
 * callers through the public fields. The GpsSplitItem getters read from the same observables.
 */
package com.dradatro.android.data;

import com.dradatro.android.util.GradientCalculator;
import com.dradatro.android.viewmodel.DradatroViewModel;

import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.FloatObservable;
import gueei.binding.observables.IntegerObservable;
import gueei.binding.observables.LongObservable;

public class SplitItem implements GpsSplitItem {
    /**
     * Converts speed back to pace: with speed = 3600 · distance / duration, pace works out to 1000
     * · duration / distance.
     */
    private static final float PACE_SPEED_FACTOR = 3600000f;
    public IntegerObservable splitdistance;
    public IntegerObservable generalSplitDistance;
    public IntegerObservable overallDistance;
    public IntegerObservable overallDuration;
    public FloatObservable elevationGain;
    public FloatObservable elevationLoss;
    public LongObservable duration;
    public FloatObservable generalizedDuration;
    /**
     * Not set by the constructor, so it stays 0 until a caller assigns it.
     */
    public int gpsTraceIndex;
    public BooleanObservable isFastestLap = new BooleanObservable(false);
    public BooleanObservable isSlowestLap = new BooleanObservable(false);
    public FloatObservable elevation = new FloatObservable();
    public IntegerObservable heartRate = new IntegerObservable(0);
    public IntegerObservable heartRateZone = new IntegerObservable(
            HeartRateZoneStatistics.HrZone.Invalid.getCode());
    public FloatObservable pace;
    public FloatObservable speed;
    public FloatObservable slope;
    public BooleanObservable metric;
    private DradatroGeoPoint referenceLocation;
    private GradientZoneData.GradientZone gradientZone;

    public SplitItem(final int splitdistance,
                     final int generalSplitDistance,
                     final int overallDistance,
                     final int overallDuration,
                     final long splitDuration,
                     final float elevationGain,
                     final float elevationLoss,
                     final DradatroGeoPoint referenceLocation) {
        this.splitdistance = new IntegerObservable(splitdistance);
        this.generalSplitDistance = new IntegerObservable(
                generalSplitDistance);
        this.overallDistance = new IntegerObservable(overallDistance);
        this.overallDuration = new IntegerObservable(overallDuration);
        this.duration = new LongObservable(splitDuration);
        this.elevationGain = new FloatObservable(elevationGain);
        this.elevationLoss = new FloatObservable(elevationLoss);
        setReferenceLocation(referenceLocation);
        // Must run after the observables above are assigned, since every derived value reads them.
        calculateValues();
    }

    private void calculateValues() {
        // unit system 1 is metric
        metric = new BooleanObservable(
                DradatroViewModel.getInstance().getSettingsViewModel()
                        .getUserSettings().unitSystemDistance.get() == 1);
        // Float division means zero inputs raise no exception: a zero duration makes speed
        // Infinity and pace 0, and a zero distance makes speed 0 and pace and slope non-finite.
        // Example: distance 1000 over duration 240000 gives speed 15 and pace 240000.
        speed = new FloatObservable(3600f
                * this.splitdistance.get() / this.duration.get());
        pace = new FloatObservable(PACE_SPEED_FACTOR / speed.get());
        // Net elevation change as a percentage of split length: gain 15 and loss 5 over 500 give
        // 2.
        slope = new FloatObservable(
                (100 * (this.elevationGain.get() - this.elevationLoss.get()) / this.splitdistance
                        .get()));
        // The zone is fixed here from the slope; setGradientZone can replace it later without
        // touching slope.
        this.gradientZone = GradientCalculator.getGradientZone(slope.get());
        // Scales the duration linearly to the general split distance: 200000 over 800, normalised
        // to 1000, gives 250000.
        generalizedDuration = new FloatObservable(1f * duration.get()
                * generalSplitDistance.get() / splitdistance.get());
    }

    public DradatroGeoPoint getReferenceLocation() {
        return referenceLocation;
    }

    public void setReferenceLocation(final DradatroGeoPoint referenceLocation) {
        this.referenceLocation = referenceLocation;
    }

    @Override
    public String toString() {
        return "SplitItem [splitdistance=" + splitdistance
                + ", generalSplitDistance=" + generalSplitDistance
                + ", overallDistance=" + overallDistance
                + ", overallDuration=" + overallDuration + ", elevationGain="
                + elevationGain + ", elevationLoss=" + elevationLoss
                + ", duration=" + duration + ", generalizedDuration="
                + generalizedDuration + ", gpsTraceIndex=" + gpsTraceIndex
                + ", isFastestLap=" + isFastestLap + ", isSlowestLap="
                + isSlowestLap + ", elevation=" + elevation + ", heartRate="
                + heartRate + ", heartRateZone=" + heartRateZone + ", pace="
                + pace + ", speed=" + speed + ", slope=" + slope + ", slopeDeg="
                + getSlopeDegree() + ", metric=" + metric + ", gradeZone="
                + gradientZone + ", referenceLocation=" + referenceLocation
                + "]";
    }

    @Override
    public int getGpsTraceIndex() {
        return gpsTraceIndex;
    }

    @Override
    public int getDistance() {
        return splitdistance.get();
    }

    @Override
    public int getOverallDistance() {
        return overallDistance.get();
    }

    @Override
    public void setGradientZone(final GradientZoneData.GradientZone gradientZone) {
        this.gradientZone = gradientZone;
    }

    @Override
    public GradientZoneData.GradientZone getGradientZone() {
        return gradientZone;
    }

    @Override
    public float getSlopeDegree() {
        // Converts the percentage slope to an angle by taking atan of the rise ratio and
        // multiplying by 180/π, so a 2% slope gives about 1.15 degrees.
        return (float) (Math.atan(slope.get() / 100) * 57.29577951308232);
    }

    @Override
    public int getDuration() {
        // intValue keeps only the low 32 bits of the long duration.
        return duration.get().intValue();
    }

    // elevation
    @Override
    public float getElevationGain() {
        return elevationGain.get();
    }

    @Override
    public float getElevationLoss() {
        return elevationLoss.get();
    }

    @Override
    public float getSlope() {
        return slope.get();
    }
}
