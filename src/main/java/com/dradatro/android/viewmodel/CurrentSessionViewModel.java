package com.dradatro.android.viewmodel;

import com.dradatro.android.data.HeartRateZoneStatistics;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutType;

import gueei.binding.Observable;

/**
 * The session being recorded: its sport, state and figures.
 */
public class CurrentSessionViewModel
{
	public enum SessionState
	{
		STOPPED, RUNNING, PAUSED
	}

	/**
	 * One tile of the session screen, which MAINFORMAT formats by its type: its value (text), its
	 * title (textDesc), its icon, and its metric (unit1) and imperial (unit2) unit.
	 */
	public static class TileViewModel
	{
		public final int tileType;

		public Object text;

		public String textDesc;

		public int imageId;

		public final String unit1;

		public final String unit2;

		public TileViewModel(int tileType, String textDesc, String unit1, String unit2)
		{
			this.tileType = tileType;
			this.textDesc = textDesc;
			this.unit1 = unit1;
			this.unit2 = unit2;
		}
	}

	public final Observable<SessionState> sessionState = new Observable<SessionState>(SessionState.class, SessionState.STOPPED);

	public final Observable<Integer> sportType = new Observable<Integer>(Integer.class, 3);

	/**
	 * Index of the interval being run in the interval workout; -1 without one.
	 */
	public final Observable<Integer> intervalWorkoutIndex = new Observable<Integer>(Integer.class, -1);

	/**
	 * What is left of the interval being run: metres of a distance interval (a Float),
	 * milliseconds of a time interval (a Long).
	 */
	public final Observable<Number> intervalRest = new Observable<Number>(Number.class, 0L);

	/**
	 * Metres.
	 */
	public final Observable<Float> distance = new Observable<Float>(Float.class, 0f);

	/**
	 * Milliseconds.
	 */
	public final Observable<Long> duration = new Observable<Long>(Long.class, 0L);

	/**
	 * km/h.
	 */
	public final Observable<Float> speed = new Observable<Float>(Float.class, 0f);

	public final Observable<Float> avgSpeed = new Observable<Float>(Float.class, 0f);

	/**
	 * Beats per minute; -1 while no heart rate sensor delivers.
	 */
	public final Observable<Integer> heartRate = new Observable<Integer>(Integer.class, -1);

	/**
	 * The zone of the current heart rate.
	 */
	public final Observable<HeartRateZoneStatistics.HrZone> heartRateZone = new Observable<HeartRateZoneStatistics.HrZone>(HeartRateZoneStatistics.HrZone.class,
			HeartRateZoneStatistics.HrZone.Invalid);

	/**
	 * The average and the maximum of the session's heart rates so far; 0 without one.
	 */
	public final Observable<Integer> avgHeartRate = new Observable<Integer>(Integer.class, 0);

	public final Observable<Integer> maxHeartRate = new Observable<Integer>(Integer.class, 0);

	/**
	 * The route the session follows; null without one.
	 */
	public final Observable<RouteViewModel> routeViewModel = new Observable<RouteViewModel>(RouteViewModel.class);

	/**
	 * Metres.
	 */
	public final Observable<Float> altitude = new Observable<Float>(Float.class, 0f);

	/**
	 * Set when the location filter finds the session too fast for its sport.
	 */
	public final Observable<Boolean> sessionInvalid = new Observable<Boolean>(Boolean.class, false);

	/**
	 * A live-tracking session named "lifeFitness", whose distance the fitness equipment counts.
	 */
	public final Observable<Boolean> lifeFitnessSession = new Observable<Boolean>(Boolean.class, false);

	/**
	 * The workout of the next session (an interval workout's intervals), its type, and its
	 * workout's or story run's id (-1 without one).
	 */
	public final Observable<Workout> workout = new Observable<Workout>(Workout.class);

	public final Observable<WorkoutType.Type> workoutType = new Observable<WorkoutType.Type>(WorkoutType.Type.class, WorkoutType.Type.BasicWorkout);

	public final Observable<Integer> workoutSubTypeData2 = new Observable<Integer>(Integer.class, -1);

	/**
	 * The story of a StoryRun workout: its audio file in the chosen language, the language, and
	 * the milliseconds it goes on from.
	 */
	public final Observable<String> storyRunFile = new Observable<String>(String.class);

	public final Observable<String> storyRunLanguage = new Observable<String>(String.class);

	public final Observable<Long> storyRunProgress = new Observable<Long>(Long.class, 0L);

	/**
	 * Whether the session's tiles show the interval tile; setActiveTilesToDefaultState clears it.
	 */
	public final Observable<Boolean> intervalTileActive = new Observable<Boolean>(Boolean.class, false);

	public void setIntervalTile()
	{
		intervalTileActive.set(true);
	}

	public void setActiveTilesToDefaultState()
	{
		intervalTileActive.set(false);
	}

	public boolean isSessionRunning()
	{
		return sessionState.get() != SessionState.STOPPED;
	}

	public boolean isSessionPaused()
	{
		return sessionState.get() == SessionState.PAUSED;
	}

	public boolean isSessionInvalid()
	{
		return sessionInvalid.get();
	}

	public boolean isLifeFitnessSession()
	{
		return lifeFitnessSession.get();
	}
}
