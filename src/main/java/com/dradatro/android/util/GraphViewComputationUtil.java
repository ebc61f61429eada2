package com.dradatro.android.util;

import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;

import java.util.List;

/**
 * Turns a trace into a fixed number of graph points spread evenly over the session.
 */
public class GraphViewComputationUtil
{
	private final int points;

	public GraphViewComputationUtil(int points)
	{
		this.points = points;
	}

	/**
	 * Each point is the mean heart rate of the samples in its share of the duration (ms); a share
	 * without samples keeps the point before it (0 at the start).
	 */
	public float[] computeHeartRateValues(List<HeartRateDataNew> trace, int duration)
	{
		float[] sums = new float[points];
		int[] counts = new int[points];
		for (HeartRateDataNew sample : trace)
		{
			if (duration > 0 && sample.getDuration() >= 0 && sample.getDuration() <= duration)
			{
				int index = Math.min(points - 1, (int) ((long) sample.getDuration() * points / duration));
				sums[index] += sample.getHeartRate();
				counts[index]++;
			}
		}
		float[] values = new float[points];
		for (int i = 0; i < points; i++)
		{
			values[i] = counts[i] > 0 ? sums[i] / counts[i] : i > 0 ? values[i - 1] : 0;
		}
		return values;
	}
}
