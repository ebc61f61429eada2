package com.dradatro.android.data;

import com.dradatro.android.viewmodel.DradatroViewModel;

public class GradientData {
    /**
     * It marks zone borders that are not set.
     */
    public static final float GRADIENT_INVALID = -Float.MAX_VALUE;
    public static final float GRADIENT_ZONE_BEGIN = -90.0f;
    public static final float GRADIENT_ZONE_END = 90.0f;
    /**
     * Both borders are read from app settings once, when the class initialises, and
     * DradatroViewModel must be available by then. GRADIENT_ZONE_12 separates the down zone from
     * the flat zone; GRADIENT_ZONE_23 separates flat from up.
     */
    public static float GRADIENT_ZONE_12 = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().gradientFlatZoneBorderLow.get().floatValue();
    public static float GRADIENT_ZONE_23 = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().gradientFlatZoneBorderHigh.get().floatValue();
    /**
     * Instance fields initialise after the static borders, so each zone takes the border values
     * current at construction.
     */
    private GradientZoneData downwardZone = new GradientZoneData(GradientZoneData.GradientZone.TYPE_DOWN);
    private GradientZoneData flatZone = new GradientZoneData(GradientZoneData.GradientZone.TYPE_FLAT);
    private GradientZoneData upwardZone = new GradientZoneData(GradientZoneData.GradientZone.TYPE_UP);

    public GradientZoneData getDownwardZone() {
        return this.downwardZone;
    }

    public void setDownwardZone(GradientZoneData downwardZone) {
        this.downwardZone = downwardZone;
    }

    public GradientZoneData getFlatZone() {
        return this.flatZone;
    }

    public void setFlatZone(GradientZoneData flatZone) {
        this.flatZone = flatZone;
    }

    public GradientZoneData getUpwardZone() {
        return this.upwardZone;
    }

    public void setUpwardZone(GradientZoneData upwardZone) {
        this.upwardZone = upwardZone;
    }

    public String toString() {
        return "GradientData [downwardZone=" + this.downwardZone + ", flatZone=" + this.flatZone + ", upwardZone=" + this.upwardZone + "]";
    }
}
