/*
 * Mutable snapshot of session values that the phone hands to a watch control through publishData.
 * Each value sits in a private field with a plain getter and setter, and the lower getters read
 * several of those fields again under other names, so one object can carry either live figures or
 * a summary. Because the slots are shared, whoever fills the object must know which set of
 * meanings the receiving watch reads.
 */
package com.dradatro.android.remoteControl;

public class RemoteControlSessionData {
    private long elapsedTime;
    private float distance;
    private float pace;
    private int lapCount = 0;
    private float speed;
    private int heartRate;
    /**
     * PebbleControl reads getSessionRunning as the metric flag when it picks units, so true here
     * makes the watch show metric values.
     */
    private boolean sessionRunning;
    private float cadence;
    private float altitude;
    private float calories;
    private float ascent;
    private float descent;
    /**
     * 0 until set; getAvgHeartRate returns this same slot, so setSportType(3) makes
     * getAvgHeartRate() give 3.
     */
    private int sportType = 0;
    private float averageSpeed;
    /**
     * Shared with getMaxHeartRate: after setSplitCount(180), both getSplitCount and
     * getMaxHeartRate return 180.
     */
    private int splitCount;
    private boolean paused;
    private float progress;
    /**
     * Both start indices hold -1 until their setter runs, while the counts above start at 0; no
     * getter in this class reads them.
     */
    private int lapStartIndex = -1;
    private int splitStartIndex = -1;
    private int hrZone;
    private int stepCount;
    private int cycleCount;
    private float maxSpeed;
    private boolean liveSession;
    private float temperature;

    public final long getElapsedTime()
    {
        return elapsedTime;
    }

    /**
     * getDuration returns this same value, so one setter serves both the running clock and a
     * summary's duration.
     */
    public final void setElapsedTime(long elapsedTime)
    {
        this.elapsedTime = elapsedTime;
    }

    public final float getDistance()
    {
        return distance;
    }

    public final void setDistance(float distance)
    {
        this.distance = distance;
    }

    public final float getPace()
    {
        return pace;
    }

    public final void setPace(float pace)
    {
        this.pace = pace;
    }

    public final int getLapCount()
    {
        return lapCount;
    }

    public final void setLapCount(int lapCount)
    {
        this.lapCount = lapCount;
    }

    public final float getSpeed()
    {
        return speed;
    }

    public final void setSpeed(float speed)
    {
        this.speed = speed;
    }

    public final int getHeartRate()
    {
        return heartRate;
    }

    public final void setHeartRate(int heartRate)
    {
        this.heartRate = heartRate;
    }

    public final boolean getSessionRunning()
    {
        return sessionRunning;
    }

    public final void setSessionRunning(boolean sessionRunning)
    {
        this.sessionRunning = sessionRunning;
    }

    public final float getCadence()
    {
        return cadence;
    }

    /**
     * Writes the slot that getAvgPace returns too, so cadence and average pace cannot both be held
     * at once.
     */
    public final void setCadence(float cadence)
    {
        this.cadence = cadence;
    }

    public final float getAltitude()
    {
        return altitude;
    }

    /**
     * Writes the slot getAvgSpeed returns as well, so getAltitude and getAvgSpeed always give the
     * same number.
     */
    public final void setAltitude(float altitude)
    {
        this.altitude = altitude;
    }

    public final float getCalories()
    {
        return calories;
    }

    /**
     * getElevation reads this same field, so writing calories and then an elevation keeps only the
     * last value; setCalories(250f) makes getElevation() return 250.
     */
    public final void setCalories(float calories)
    {
        this.calories = calories;
    }

    public final float getAscent()
    {
        return ascent;
    }

    public final void setAscent(float ascent)
    {
        this.ascent = ascent;
    }

    public final float getDescent()
    {
        return descent;
    }

    public final void setDescent(float descent)
    {
        this.descent = descent;
    }

    public final int getSportType()
    {
        return sportType;
    }

    public final void setSportType(int sportType)
    {
        this.sportType = sportType;
    }
    public final void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public final float getAverageSpeed()
    {
        return averageSpeed;
    }
    public final void setSplitCount(int splitCount) {
        this.splitCount = splitCount;
    }

    public final int getSplitCount()
    {
        return splitCount;
    }

    public final boolean getPaused() {
        return paused;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final float getProgress() {
        return progress;
    }

    public final void setProgress(float progress) {
        this.progress = progress;
    }

    public final void setLapStartIndex(int lapStartIndex) {
        this.lapStartIndex = lapStartIndex;
    }
    public final void setSplitStartIndex(int splitStartIndex) {
        this.splitStartIndex = splitStartIndex;
    }

    public final void setHrZone(int hrZone) {
        this.hrZone = hrZone;
    }

    public final void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public final void setCycleCount(int cycleCount) {
        this.cycleCount = cycleCount;
    }

    /*
     * The watches read some slots under other meanings: the running flag is the metric flag, the
     * lap count the heart rate, the sport type the average and the split count the maximum heart
     * rate, the heart rate the calories, the calories the elevation, the cadence the average pace
     * and the altitude the average speed. The getters below name the same slots.
     */
    public final boolean isMetric()
    {
        return sessionRunning;
    }

    public final int getAvgHeartRate()
    {
        return sportType;
    }

    public final int getMaxHeartRate()
    {
        return splitCount;
    }

    public final long getDuration()
    {
        return elapsedTime;
    }

    public final float getElevation()
    {
        return calories;
    }

    public final float getElevationGain()
    {
        return ascent;
    }

    public final float getElevationLoss()
    {
        return descent;
    }

    public final float getAvgPace()
    {
        return cadence;
    }

    public final float getAvgSpeed()
    {
        return altitude;
    }

    public final float getMaxSpeed()
    {
        return maxSpeed;
    }

    public final boolean isLiveSession()
    {
        return liveSession;
    }

    public final float getTemperature()
    {
        return temperature;
    }
}
