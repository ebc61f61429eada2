package com.dradatro.android.data;

/**
 * What a heart rate zone change carries.
 */
public class HeartRateZoneChangedData {
}
