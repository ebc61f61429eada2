/*
 * Formats one dashboard tile of the running session. The binding passes a tile model, a metric
 * flag and a selector, and formatValue returns the tile's icon, value text, unit, title, strip
 * colour or strip visibility. Value text comes from getFormatedValue, which switches on the tile
 * type and passes model.text and a ceiling string through MAX.formatValue into the matching
 * formatter such as PACEFORMAT or DISTANCEFORMAT. Interval, heart-rate and route tiles also read
 * live state from the DradatroViewModel singleton's current session, so that session and its
 * workout must exist before those tiles are formatted.
 */
package com.dradatro.android.viewmodel.converter;

import android.content.Context;
import android.view.View;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;
import com.dradatro.android.util.DradatroFormatter;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.RouteViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class MAINFORMAT extends Converter<Object> {

	/**
	 * Tile type ids matched against model.tileType. They serve as switch case labels, so each
	 * value must stay distinct.
	 */
	public static final int avgPaceTile = 1;
	public static final int paceTile = 2;
	public static final int speedTile = 3;
	public static final int avgSpeedTile = 4;
	public static final int elevationGainTile = 5;
	public static final int elevationLossTile = 6;
	public static final int elevationTile = 7;
	public static final int caloriesTile = 8;
	public static final int heartRateTile = 9;
	public static final int avgHeartRateTile = 10;
	public static final int distanceTile = 11;
	public static final int durationTile = 12;
	public static final int paceGoalTile = 13;
	public static final int distanceGoalTile = 14;
	public static final int currentTimeTile = 15;
	public static final int heartRateZoneTile = 16;
	public static final int intervalTile = 17;
	public static final int gradient = 18;
	public static final int rateOfClimb = 19;
	public static final int remainingRouteDurationGoalTile = 20;
	public static final int remainingRouteDistanceGoalTile = 21;
	public static final int storyRunningTile = 22;
	public static final int cadenceTile = 23;
	public static final int avgCadenceTile = 24;
	
	/**
	 * Selectors passed as the third binding argument to choose which aspect of the tile
	 * formatValue returns.
	 */
	public static final int VALUE_ICON = 1;
	public static final int VALUE_VALUE = 2;
	public static final int VALUE_UNIT = 3;
	public static final int VALUE_TITLE = 4;
	public static final int VALUE_COLOR = 5;
	public static final int VALUE_COLOR_VISIBILITY = 6;

	/**
	 * 3600 * 10000 is 36,000,000. Compared with a remaining time in milliseconds, it keeps the
	 * shown estimate under 10 hours.
	 */
	private static final float MAX_REMAINING_DURATION = 3600 * 10000;
	
	public MAINFORMAT(IObservable<?>[] dependents) {
		super(Object.class, dependents);
	}

	@Override
	public Object calculateValue(Object... args) throws Exception {
		// The argument order is fixed as tile model, metric flag, selector. A wrong type throws
		// from these casts, outside formatValue's catch.
		CurrentSessionViewModel.TileViewModel model = (CurrentSessionViewModel.TileViewModel) args[0];
		boolean isMetric = (Boolean) args[1];
		int valueToGet = (Integer) args[2];
		return MAINFORMAT.formatValue(getContext(), model, isMetric, valueToGet);
	}
	
	public static final Object formatValue(Context context, CurrentSessionViewModel.TileViewModel model, boolean isMetric, int valueToGet) throws Exception {
		// Any exception raised while formatting is logged, and the method falls through to return
		// "", which is the same result an unknown selector gets.
		try {
			switch(valueToGet) {
			case VALUE_ICON: 	return model.imageId;
			case VALUE_VALUE: 	
			{
				return getFormatedValue(context, model, isMetric);
			}
			case VALUE_UNIT: 
			{
				switch(model.tileType) {
				// An interval tile's unit depends on the current interval. A time-based interval
				// is shown as mm:ss and so gets no unit; other bases use unit1 or unit2 like any
				// tile.
				case MAINFORMAT.intervalTile: {
					DradatroViewModel viewModel = DradatroViewModel.getInstance();
					CurrentSessionViewModel sessionViewModel = viewModel.getCurrentSessionViewModel();
					// The current interval is found by the session's intervalWorkoutIndex in the
					// workout's interval list, the same lookup getFormatedValue and the colour
					// case do.
					Integer intervalIndex = sessionViewModel.intervalWorkoutIndex.get();
					WorkoutInterval workoutInterval = sessionViewModel.workout.get().intervals.get(intervalIndex);
					switch(workoutInterval.base) {
					case Workout.WorkoutIntervalItemBase.TIME : { // time-based interval
						return "";
					}
					default : {
						return isMetric ? model.unit1 : model.unit2;
					}
					}
				}
				default : return isMetric ? model.unit1 : model.unit2;
				}
				
			}
			case VALUE_TITLE: 	return model.textDesc;
			case VALUE_COLOR:
				{
					switch(model.tileType) {
					// The interval strip takes the colour of the current interval's intensity.
					case intervalTile: {
						Integer intervalIndex = DradatroViewModel.getInstance().getCurrentSessionViewModel().intervalWorkoutIndex.get();
						WorkoutInterval interval = DradatroViewModel.getInstance().getCurrentSessionViewModel().workout.get().intervals.get(intervalIndex);
						return WorkoutInterval.getIntensityColor(interval.intensity);
					}
					// Cadence, heart-rate zone and heart-rate tiles all take the colour of the
					// session's current heart-rate zone, not a value of their own.
					case cadenceTile:
					case heartRateZoneTile:
					case heartRateTile: 	return HRZONECOLORFORMAT.formatValue(DradatroViewModel.getInstance().getCurrentSessionViewModel().heartRateZone.get());
					// Other tiles get the transparent colour resource id.
					default: return android.R.color.transparent;
					}
				}
			case VALUE_COLOR_VISIBILITY:
				{
					switch(model.tileType) {
					// The colour strip is visible only for interval and heart-rate tiles.
					// Cadence gets a colour but stays hidden.
					case intervalTile: return View.VISIBLE;
					case heartRateZoneTile: return View.VISIBLE;
					case heartRateTile: return View.VISIBLE;
					default: return View.GONE;
					}
				}
			}
		}  catch (Exception e) {
			Log.e("exception::: ", e.getMessage(), e);
		}

		return "";
	}

	/**
	 * Returns the tile's value as text. Most cases pass model.text with a ceiling string to
	 * MAX.formatValue and then format the result for the unit system. An unknown tile type yields
	 * "".
	 */
	private static final String getFormatedValue(Context context, CurrentSessionViewModel.TileViewModel model, boolean isMetric) throws Exception {
		switch(model.tileType) {
		case speedTile:
		{
			return String.valueOf(SPEEDFORMAT.formatValue(MAX.formatValue(model.text, "999"), isMetric));
		}
		case avgPaceTile:
		{
			// Average pace and pace share the 5999000 ceiling. In metric mode PACEFORMAT reads
			// that as 5999 s, which its mm:ss form prints as "99:59".
			return String.valueOf(PACEFORMAT.formatValue(MAX.formatValue(model.text, "5999000"), isMetric, "mm:ss"));
		}
		case paceTile:
		{
			return String.valueOf(PACEFORMAT.formatValue(MAX.formatValue(model.text, "5999000"), isMetric, "mm:ss"));
		}
		case avgSpeedTile:
		{
			return String.valueOf(SPEEDFORMAT.formatValue(MAX.formatValue(model.text, "999"), isMetric));
		}
		case elevationGainTile:
		{
			return String.valueOf(ELEVATIONFORMAT.formatValue(MAX.formatValue(model.text, "32767"), isMetric));
		}
		case elevationLossTile:
		{
			return String.valueOf(ELEVATIONFORMAT.formatValue(MAX.formatValue(model.text, "32767"), isMetric));
		}
		case elevationTile:
		{
			return String.valueOf(ALTITUDEFORMAT.formatValue(MAX.formatValue(model.text, "32767"), isMetric));
		}
		case caloriesTile:
		{
			// Calories are printed as MAX returns them, with no unit formatter.
			return String.valueOf(MAX.formatValue(model.text, "99999"));
		}
		case avgHeartRateTile:
		{
			return String.valueOf(HRFORMAT.formatValue(context, MAX.formatValue(model.text, "250")));
		}
		case heartRateTile: {
			return String.valueOf(HRFORMAT.formatValue(context, MAX.formatValue(model.text, "250")));
		}
		case heartRateZoneTile : {
			return HRZONEFORMAT.formatValue(model.text);
		}
		case cadenceTile: {
			return String.valueOf(CADENCEFORMAT.formatValue(MAX.formatValue(model.text, "160"), isMetric));
		}
		case avgCadenceTile: {
			return String.valueOf(CADENCEFORMAT.formatValue(MAX.formatValue(model.text, "160"), isMetric));
		}
		case distanceTile:
		{
			return DISTANCEFORMAT.formatValue(MAX.formatValue(model.text, "9999999"), isMetric, 2).toString();
		}
		case durationTile:
		{
			return TIMEFORMAT.formatValue(MAX.formatValue(model.text, "3599999000"), "hh:mm:ss").toString();
		}
		case paceGoalTile:
		{
			// The goal pace difference gets an explicit "+" or "-" from formatDiffValue.
			return PACEFORMAT.formatDiffValue(MAX.formatValue(model.text, "5999000"), isMetric, "mm:ss").toString();
		}
		case distanceGoalTile:
		{
			return DISTANCEFORMAT.formatValue(MAX.formatValue(model.text, "9999999"), isMetric, 2).toString();
		}
		case currentTimeTile: {
			return TIMEFORMAT.formatValue(model.text, "time").toString();
		}
		case intervalTile: {
			DradatroViewModel viewModel = DradatroViewModel.getInstance();
			CurrentSessionViewModel sessionViewModel = viewModel.getCurrentSessionViewModel();
			Integer intervalIndex = sessionViewModel.intervalWorkoutIndex.get();
			WorkoutInterval workoutInterval = sessionViewModel.workout.get().intervals.get(intervalIndex);
			// Distance intervals and any unknown base show a distance, and time intervals show
			// mm:ss. This matches the empty unit chosen in formatValue.
			switch(workoutInterval.base) {
			case Workout.WorkoutIntervalItemBase.DISTANCE: { // distance-based interval
				return DISTANCEFORMAT.formatValue(MAX.formatValue(model.text, "9999999"), isMetric, 2).toString();
			}
			case Workout.WorkoutIntervalItemBase.TIME : { // time-based interval
				return TIMEFORMAT.formatValue(MAX.formatValue(model.text, "3599999000"), "mm:ss").toString();
			}
			default : {
				return DISTANCEFORMAT.formatValue(MAX.formatValue(model.text, "9999999"), isMetric, 2).toString();
			}
			}
				
		}
		case gradient: {
			// Gradient text is shown as it is. If model.text is null, this call throws and
			// formatValue returns "".
			return model.text.toString();
		}
		case rateOfClimb: {
			if (model.text == null) {
				return "-";
			}
			// model.text is parsed from its string form. Metric mode multiplies by 60, otherwise
			// by 196.8504, so 0.5 gives "30.00" or "98.43", with two decimals in the default
			// locale.
			final float rateOfClimb = Float.parseFloat(model.text.toString());
			final float rateOfClimbInUnit = isMetric ? rateOfClimb * 60 : rateOfClimb * 196.8504f;
			return String.format("%.2f", rateOfClimbInUnit);
		}
		case remainingRouteDurationGoalTile: {
			return updateRemainingRouteDurationGoalValue(model, isMetric);
		}
		case MAINFORMAT.remainingRouteDistanceGoalTile: {
			return updateRemainingRouteDistanceGoalValue(model, isMetric);
		}
		case storyRunningTile: {
			// Story-running text must be a Long duration for DradatroFormatter.
			return DradatroFormatter.formatDuration((Long) model.text, false);
		}
		}
		
		return "";
	}

	
	/**
	 * Shows the distance still to cover as the route's distance minus the session distance so far.
	 * A null model, null model.text, no route, or a remaining distance at or below zero all give
	 * "-". model.text is only checked for null; its value is not used. A formatting exception also
	 * keeps "-".
	 */
	public static final String updateRemainingRouteDistanceGoalValue(
			CurrentSessionViewModel.TileViewModel model, boolean isMetric) {
		String text = "-";
		if (model == null || model.text == null) {
			return text;
		}
		
		final DradatroViewModel viewModel = DradatroViewModel.getInstance();	
		final CurrentSessionViewModel currentSessionViewModel = viewModel.getCurrentSessionViewModel();
		final RouteViewModel fastestRoute = currentSessionViewModel.routeViewModel.get();
		if (fastestRoute == null) {
			return text;
		}
		
		final float remainingDistance = fastestRoute.distance.get() - currentSessionViewModel.distance.get();
		if (remainingDistance > 0) {
			try {
				text = DISTANCEFORMAT.formatValue(MAX.formatValue(remainingDistance, "9999999"), isMetric, 2).toString();
			} catch (Exception e) {
				
			}
		}
		return text;
	}
	
	
	/**
	 * Estimates the time left on the route from the remaining distance and the current speed. Off
	 * the 5-second ticks it returns null rather than "-". For example, a duration of 12,400 ms is
	 * 12 s, and 12 % 5 = 2, so it returns null, while 15,000 ms goes on.
	 */
	public static final String updateRemainingRouteDurationGoalValue(
			CurrentSessionViewModel.TileViewModel model, boolean isMetric) {
		
		final DradatroViewModel viewModel = DradatroViewModel.getInstance();
		final CurrentSessionViewModel currentSessionViewModel = viewModel.getCurrentSessionViewModel();
		
		String text = "-";
		if (model == null || model.text == null) {
			return text;
		}
		
		// Update remaining time only every 5 seconds
		final long currentDuration = currentSessionViewModel.duration.get() / 1000;
		final int UPDATE_INTERVAL = 5; // update every 5 seconds
		if (currentDuration % UPDATE_INTERVAL != 0) {
			return null;
		}
		
		final RouteViewModel fastestRoute = currentSessionViewModel.routeViewModel.get();
		if (fastestRoute == null) {
			return text;
		}
		
		final float distanceLeft = fastestRoute.distance.get() - currentSessionViewModel.distance.get();
		// The session speed is divided by 3.6 to turn km/h into m/s.
		final float currentSpeed = currentSessionViewModel.speed.get() / 3.6f;  // meter per second
		
		// Example: 1000 m left at 12 km/h is about 3.33 m/s, so about 300,000 ms, roughly five
		// minutes. Zero speed makes the quotient infinite or NaN, and its long cast fails the
		// bounds below, which leaves "-".
		long remainingTime = (long) (distanceLeft / currentSpeed * 1000); // in milliseconds
		
		// An estimate is shown only once the session has covered some distance, and only while it
		// lies strictly between zero and the cap.
		if (remainingTime > 0 && remainingTime < MAX_REMAINING_DURATION && currentSessionViewModel.distance.get() > 0) {
			try {
				text = TIMEFORMAT.formatValue(remainingTime, "hh:mm:ss").toString();
			} catch (Exception e) {
				
			}
		}
		return text;
	}
	
	/**
	 * Writes an arrival time into model.textDesc. model.text, which must be a Float, is divided by
	 * the session's average speed in m/s, and the result is added to the elapsed duration. For
	 * example, 2000 at an average of 10 km/h is 720 s, so with 600,000 ms elapsed the arrival is
	 * 1,320,000 ms, or 22 minutes. No distance run yet gives "-", and a zero or negative
	 * model.text gives an arrival of 0.
	 */
	public static final void updateDistanceGoalDescription(CurrentSessionViewModel.TileViewModel model) {
		
		final DradatroViewModel viewModel = DradatroViewModel.getInstance();
		final CurrentSessionViewModel currentSessionViewModel = viewModel.getCurrentSessionViewModel();
		
		final float distance = (Float) model.text;
		final float speed = currentSessionViewModel.avgSpeed.get() / 3.6f;
		final long estimatedTime = (long) (distance / speed * 1000); // in milliseconds
		final long estimatedFinishTime = currentSessionViewModel.duration.get() + estimatedTime;
		
		if (currentSessionViewModel.distance.get() <= 0) {
			model.textDesc = "-";
		} else if (distance <= 0) {
			model.textDesc = "Arrival: " + TIMEFORMAT.formatValue(0, "hh:mm:ss");
		} else {
			model.textDesc = "Arrival: " + TIMEFORMAT.formatValue(estimatedFinishTime, "hh:mm:ss");
		}
	}
}
