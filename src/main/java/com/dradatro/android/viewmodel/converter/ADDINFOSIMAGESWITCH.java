/*
 * Converts an additional-info value into a drawable resource id for a binding. args[1] picks the
 * category (feelings, surface or weather, matching the TYPE constants) and args[0] picks one of
 * five drawables within that category.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.roadbike.lite.R;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class ADDINFOSIMAGESWITCH extends Converter<Integer> {

	/**
	 * Values expected in args[1]; any other category makes calculateValue return null.
	 */
	public static final int TYPE_FEELINGS = 1;
	public static final int TYPE_SURFACE = 2;
	public static final int TYPE_WEATHER = 3;

	public ADDINFOSIMAGESWITCH(IObservable<?>[] dependents) {
		super(Integer.class, dependents);
	}

	@Override
	public Integer calculateValue(Object... args) throws Exception {

		// No image id is produced when CommonUtils.isValid rejects the arguments.
		if (!CommonUtils.isValid(args)) {
			return null;
		}

		switch ((Integer) args[1]) {
		case TYPE_FEELINGS:
			return getFeelingsImage((Integer) args[0]);
		case TYPE_SURFACE:
			return getSurfaceImage((Integer) args[0]);
		case TYPE_WEATHER:
			return getWeatherImage((Integer) args[0]);
		default:
			return null;
		}
	}

	/**
	 * Values 1 to 5 each map to one drawable; any other value returns 0 rather than a resource id.
	 * The surface and weather lookups below follow the same rule.
	 */
	private int getFeelingsImage(int value) {

		switch (value) {
		case 1:
			return R.drawable.ic_add_info_feeling_awesome_on;
		case 2:
			return R.drawable.ic_add_info_feeling_soso_on;
		case 3:
			return R.drawable.ic_add_info_feeling_sluggish_on;
		case 4:
			return R.drawable.ic_add_info_feeling_injured_on;
		case 5:
			return R.drawable.ic_add_info_feeling_good_on;
		default:
			return 0;
		}
	}

	private int getSurfaceImage(int value) {
		switch (value) {
		case 1:
			return R.drawable.ic_add_info_surface_road_on;
		case 2:
			return R.drawable.ic_add_info_surface_trail_on;
		case 3:
			return R.drawable.ic_add_info_surface_offroad_on;
		case 4:
			return R.drawable.ic_add_info_surface_mixed_on;
		case 5:
			return R.drawable.ic_add_info_surface_sand_on;
		default:
			return 0;
		}
	}

	private int getWeatherImage(int value) {
		switch (value) {
		case 1:
			return R.drawable.ic_add_info_weather_sunny_on;
		case 2:
			return R.drawable.ic_add_info_weather_cloudy_on;
		case 3:
			return R.drawable.ic_add_info_weather_rainy_on;
		case 4:
			return R.drawable.ic_add_info_weather_snowy_on;
		case 5:
			return R.drawable.ic_add_info_weather_night_on;
		default:
			return 0;
		}
	}

}
