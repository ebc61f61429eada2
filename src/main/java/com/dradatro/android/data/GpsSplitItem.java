package com.dradatro.android.data;

/**
 * One split of a session's GPS trace: its place in the trace, distance, duration and slope.
 */
public interface GpsSplitItem
{
	int getGpsTraceIndex();

	int getDistance();

	int getOverallDistance();

	int getDuration();

	float getElevationGain();

	float getElevationLoss();

	/**
	 * Net climb in percent of the split distance.
	 */
	float getSlope();

	float getSlopeDegree();

	GradientZoneData.GradientZone getGradientZone();

	void setGradientZone(GradientZoneData.GradientZone gradientZone);
}
