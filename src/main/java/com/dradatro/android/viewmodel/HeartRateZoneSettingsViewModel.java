package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.binding.SettingObservable;

/**
 * The borders of the five heart-rate zones (level1 is the lowest beat of zone 1, level6 the highest
 * of zone 5), with the maximum and resting heart rate.
 */
public class HeartRateZoneSettingsViewModel
{
	public final SettingObservable<Integer> level1 = new SettingObservable<Integer>(Integer.class, "HrZoneLevel1", 95);

	public final SettingObservable<Integer> level2 = new SettingObservable<Integer>(Integer.class, "HrZoneLevel2", 114);

	public final SettingObservable<Integer> level3 = new SettingObservable<Integer>(Integer.class, "HrZoneLevel3", 133);

	public final SettingObservable<Integer> level4 = new SettingObservable<Integer>(Integer.class, "HrZoneLevel4", 152);

	public final SettingObservable<Integer> level5 = new SettingObservable<Integer>(Integer.class, "HrZoneLevel5", 171);

	public final SettingObservable<Integer> level6 = new SettingObservable<Integer>(Integer.class, "HrZoneLevel6", 190);

	public final SettingObservable<Integer> maxHr = new SettingObservable<Integer>(Integer.class, "HrMax", 190);

	public final SettingObservable<Integer> restHr = new SettingObservable<Integer>(Integer.class, "HrRest", 60);
}
