package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.binding.SettingObservable;

/**
 * Settings of the road-bike app that tune its sensors and its server use.
 */
public class DradatroAppSettings
{
	public final SettingObservable<Boolean> autoPauseAllowed = new SettingObservable<Boolean>(Boolean.class, "autoPauseAllowed", true);

	/**
	 * Metres of GPS accuracy needed to enter and to leave an auto-pause.
	 */
	public final SettingObservable<Integer> autoPauseAccuracyEnter = new SettingObservable<Integer>(Integer.class, "autoPauseAccuracyEnter", 20);

	public final SettingObservable<Integer> autoPauseAccuracyExit = new SettingObservable<Integer>(Integer.class, "autoPauseAccuracyExit", 30);

	public final SettingObservable<Boolean> loginRequiredForPromoCode = new SettingObservable<Boolean>(Boolean.class, "loginRequiredForPromoCode", true);

	public final SettingObservable<Boolean> startedFromMyFitnessPal = new SettingObservable<Boolean>(Boolean.class, "startedFromMyFitnessPal", false);

	/**
	 * 1 while a fitness-equipment accessory has started the app.
	 */
	public final SettingObservable<Integer> lifeFitnessAccessory = new SettingObservable<Integer>(Integer.class, "lifeFitnessAccessory", 0);

	public final SettingObservable<Boolean> useDradatroElevationService = new SettingObservable<Boolean>(Boolean.class, "useDradatroElevationService", true);

	public final SettingObservable<Boolean> goodGpsModuleQuality = new SettingObservable<Boolean>(Boolean.class, "goodGpsModuleQuality", true);

	/**
	 * Degrees of slope between the down and the flat zone, and between the flat and the up zone.
	 */
	public final SettingObservable<Float> gradientFlatZoneBorderLow = new SettingObservable<Float>(Float.class, "gradientFlatZoneBorderLow", -1.5f);

	public final SettingObservable<Float> gradientFlatZoneBorderHigh = new SettingObservable<Float>(Float.class, "gradientFlatZoneBorderHigh", 1.5f);

	public final SettingObservable<Integer> hrmDongleNoiseThreshold = new SettingObservable<Integer>(Integer.class, "hrmDongleNoiseThreshold", 100);

	public final SettingObservable<Boolean> initialOnlineHistorySync = new SettingObservable<Boolean>(Boolean.class, "initialOnlineHistorySync", false);

	/**
	 * Server time of the last routes list sync.
	 */
	public final SettingObservable<Long> routesListUpdatedAt = new SettingObservable<Long>(Long.class, "routesListUpdatedAt", 0L);

	/**
	 * Metres; a fix that is less accurate is not used.
	 */
	public final SettingObservable<Integer> maxValidGpsAccuracy = new SettingObservable<Integer>(Integer.class, "maxValidGpsAccuracy", 50);

	/**
	 * m/s²; a speed change faster than this is dropped.
	 */
	public final SettingObservable<Float> speedFilterForInvalidAcceleration = new SettingObservable<Float>(Float.class, "speedFilterForInvalidAcceleration", 10f);

	private final WeatherCache weatherCache = new WeatherCache();

	public WeatherCache getWeatherCache()
	{
		return weatherCache;
	}
}
