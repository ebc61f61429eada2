/*
 * Weather reading as a sensor event in the WEATHER category, priority 3, built unprocessed. It
 * extends the raw SensorEvent type, so both getSensorData and getWeatherData cast the stored data
 * back to WeatherData.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.data.SensorData;
import com.dradatro.android.data.WeatherData;
import com.dradatro.android.sensor.Sensor;

public class WeatherEvent extends SensorEvent
{
    @Override
    public final SensorData getSensorData()
    {
        return (WeatherData)this.sensorData;
    }

    private WeatherEvent(Sensor.SourceType sourceType, WeatherData weatherData, boolean unusedFlag)
    {
        super(sourceType, Sensor.SourceCategory.WEATHER, weatherData, Integer.valueOf(3), false);
    }

    public WeatherEvent(Sensor.SourceType sourceType, WeatherData weatherData)
    {
        this(sourceType, weatherData, false);
    }

    public final WeatherData getWeatherData()
    {
        return (WeatherData)this.sensorData;
    }
}
