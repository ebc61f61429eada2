/*
 * Holds immutable values: the constructor sets all eight final fields once, and each getter
 * returns one unchanged, with no checks or derived values.
 */
package com.dradatro.android.appWidget;

/**
 * What a widget shows of one session, or of the sessions of a period: their count and sums.
 */
public class WidgetSessionSummary
{
	private final long	sessionId;
	private final long	distance;
	private final long	duration;
	private final long	startTime;
	private final int	calories;
	private final int	cheers;
	private final int	sportType;
	private final int	sessionCount;

	/**
	 * The arguments are positional and share types (four longs, four ints), so swapping distance
	 * and duration, or calories and cheers, still compiles.
	 */
	public WidgetSessionSummary(long sessionId, long distance, long duration, long startTime, int calories, int cheers, int sportType, int sessionCount)
	{
		this.sessionId = sessionId;
		this.distance = distance;
		this.duration = duration;
		this.startTime = startTime;
		this.calories = calories;
		this.cheers = cheers;
		this.sportType = sportType;
		this.sessionCount = sessionCount;
	}

	public long getSessionId()
	{
		return sessionId;
	}

	/**
	 * In metres.
	 */
	public long getDistance()
	{
		return distance;
	}

	/**
	 * In milliseconds.
	 */
	public long getDuration()
	{
		return duration;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public int getCalories()
	{
		return calories;
	}

	public int getCheers()
	{
		return cheers;
	}

	public int getSportType()
	{
		return sportType;
	}

	public int getSessionCount()
	{
		return sessionCount;
	}
}
