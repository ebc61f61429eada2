/*
 * Forwards weather sensor events to the event bus. processEvent wraps each event's weather data in
 * a processed event, fires it asynchronously and returns the data's timestamp. Its supported-type
 * list names a single online weather source, and startSources and stopSources do nothing.
 */
package com.dradatro.android.sensor.weather;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.WeatherData;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorEvent;
import com.dradatro.android.events.sensor.WeatherEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorController;

import java.util.ArrayList;
import java.util.List;

public class WeatherController extends SensorController {
    public WeatherController() {
        super(Sensor.SourceCategory.WEATHER, ProcessedSensorEvent.class);
        this.sourceType = Sensor.SourceType.WUNDERGROUND_WEATHER_ONLINE;
    }

    @Override
    public final void startSources() {
    }

    @Override
    public final void stopSources() {
    }

    @Override
    public final List<Sensor.SourceType> getSupportedTypes() {
        List<Sensor.SourceType> supportedTypes = new ArrayList<Sensor.SourceType>();
        supportedTypes.add(Sensor.SourceType.WUNDERGROUND_WEATHER_ONLINE);

        return supportedTypes;
    }

    @Override
    protected final long processEvent(SensorEvent sensorEvent, Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory) {
        // Any event that is not a WeatherEvent fails this cast with a ClassCastException.
        WeatherEvent weatherEvent = (WeatherEvent) sensorEvent;
        ProcessedSensorEvent<WeatherData> processedSensorEvent = new ProcessedSensorEvent<WeatherData>(weatherEvent, weatherEvent.getWeatherData(), true);

        EventManager.getInstance().fireAsync(processedSensorEvent);
        // The returned value is the weather data's own timestamp, not the time the event was
        // fired.
        return weatherEvent.getWeatherData().getTimestamp();
    }
}
