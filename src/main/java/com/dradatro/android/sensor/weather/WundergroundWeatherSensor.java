/*
 * Produces weather events for the latest location reported by a processed location observable.
 * onPropertyChanged stores a copy of each location in lastLocation and counts the updates.
 * getCleanupTask then either emits weather straight from the settings' weather cache, or, when the
 * cache cannot be used and a network is available, returns a Runnable that queries the online
 * weather service, converts the JSON reply into WeatherData, emits it and refreshes the cache.
 * Both paths take lastLocation and set it to null under the instance lock, so one stored location
 * leads to at most one emission.
 */
package com.dradatro.android.sensor.weather;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;

import com.google.gson.GsonBuilder;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.CommonConstants.Direction;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.data.WeatherData;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.WeatherEvent;
import com.dradatro.android.sensor.DependentSensor;
import com.dradatro.android.sensor.weather.data.WundergroundDataResponse;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.sunrisesunset.SunriseSunsetCalculator;
import com.dradatro.android.util.tracking.DradatroTrackingHelper;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.WeatherCache;
import com.dradatro.android.webservice.RTHttpClient;
import com.dradatro.android.webservice.RestClient;
import com.dradatro.android.webservice.Webservice;

import gueei.binding.IObservable;
import gueei.binding.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class WundergroundWeatherSensor extends DependentSensor<WeatherEvent, ProcessedSensorEvent> {
    private final ConnectivityManager connectivityManager;

    final WeatherCache weatherCache;

    /**
     * Number of locations stored since the last onCreate; getSampleRate switches from 5000 to
     * 900000 once it reaches 2.
     */
    private Integer locationUpdateCount = 0;
    /**
     * Shared by all instances and counts successful service replies; getCleanupTask reads it to
     * decide whether limited configurations may fall back to cached weather.
     */
    static int queryCount = 0;

    /**
     * The weather service's conditions query; %s is "latitude,longitude". Tests and the start
     * command point it at the stub server.
     */
    public static String weatherUrlFormat = "https://api.wunderground.com/api/YOUR_WUNDERGROUND_API_KEY/conditions/q/%s.json";

    /**
     * Most recent location not yet used for a weather emission; onLocationReceived sets it, and
     * getCleanupTask and its Runnable read and clear it, all under the same instance lock.
     */
    Location lastLocation;

    public WundergroundWeatherSensor(Context context, Observable<ProcessedSensorEvent> locationObservationModel) {
        super(SourceCategory.WEATHER, SourceType.GOOGLE_WEATHER_ONLINE, SensorConnectMoment.APPLICATION_START, WeatherEvent.class, locationObservationModel);

        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.weatherCache = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().getWeatherCache();
    }

    protected void onLocationReceived(ProcessedSensorEvent<LocationData> locationEvent) {
        if (locationEvent != null) {
            LocationData locationData = locationEvent.getSensorData();

            if (locationData.getLocation() != null) {
                synchronized (this) {
                    // A copy is stored, so later changes to the event's Location object do not
                    // affect the pending query.
                    this.lastLocation = new Location(locationData.getLocation());
                    this.locationUpdateCount = Integer.valueOf(this.locationUpdateCount.intValue() + 1);
                }
            }
        }
    }

    protected static WundergroundDataResponse fetchWeather(String locationQueryString) {
        try {
            Log.i("dradatro", "wundergroundWeatherSensor::kickOffWeahterQuery");
            // The query string is "latitude,longitude", substituted into the format's single %s.
            String urlString = String.format(weatherUrlFormat, locationQueryString);
            RestClient client = new RestClient(urlString);
            Hashtable<String, String> headers = Webservice.buildHeaders();

            // Added on top of the common web-service headers; if they already hold this exact key,
            // its value is replaced.
            headers.put("content-type", "application/json");

            for (Enumeration<String> e = headers.keys(); e.hasMoreElements(); ) {
                String key = e.nextElement();
                client.addHeader(key, headers.get(key));
            }

            client.execute(RTHttpClient.RequestMethod.GET);
            int statusCode = client.getResponseCode();

            // Only status 200 is parsed; any other status, and any exception from the request or
            // the JSON parsing, ends in a null return.
            if (statusCode == 200) {
                String body = client.getResponse();

                Log.i("dradatro", body);
                WundergroundDataResponse wundergroundDataResponse = new GsonBuilder().create().fromJson(body, WundergroundDataResponse.class);

                return wundergroundDataResponse;
            }
        } catch (Exception localException) {
            Log.e("dradatro", null, localException);
        }
        return null;
    }

    /**
     * Checks run in order and the first match wins, so "mostlycloudy" gives 2 before the clear
     * group is reached. "partlycloudy" fails the exact "cloudy" test and falls through to 1,
     * "chancerain" gives 3, "snow" gives 4, and null or unmatched text gives 0.
     */
    static int conditionCode(WundergroundWeatherSensor weatherSensor, String conditionString) {
        if (conditionString != null) {
            //cloud
            if (conditionString.equals("cloudy") || conditionString.contains("fog") || conditionString.contains("mostlycloudy"))
                return 2;
                //rain
            else if (conditionString.contains("rain") || conditionString.contains("tstorms") || conditionString.contains("tstorm"))
                return 3;
            //snow
            else if (conditionString.contains("flurries") || conditionString.contains("sleet") ||
                    conditionString.contains("snow"))
                return 4;
            //clear
            else if (conditionString.contains("clear") || conditionString.contains("hazy") || conditionString.contains("mostlysunny") || conditionString.contains("partlysunny") ||
                    conditionString.contains("sunny") || conditionString.contains("partlycloudy"))
                return 1;
            //other
        }
        return 0;
    }

    static WeatherData buildWeatherData(Location location, float temperature, float windSpeed, Direction direction,
                                        int condition, long timestamp, float humidity) {
        // Sunrise and sunset are computed for the current day, in the device's default time zone,
        // at the given location.
        Calendar calendar = Calendar.getInstance();
        SunriseSunsetCalculator sunriseSunsetCalculator = new SunriseSunsetCalculator(location, calendar.getTimeZone());
        Calendar sunriseCalendar = sunriseSunsetCalculator.getSunrise(calendar);
        Calendar sunsetCalendar = sunriseSunsetCalculator.getSunset(calendar);
        // Temperature is rounded to a whole number here, while wind speed is stored as given
        // through setWindSpeed.
        WeatherData weatherData = new WeatherData(timestamp, null, direction, (float) Math.round(temperature), condition, sunriseCalendar, sunsetCalendar, humidity);
        weatherData.setWindSpeed(windSpeed);

        return weatherData;
    }

    @Override
    public final List<Integer> getReconnectIntervals() {
        List<Integer> reconnectIntervals = new ArrayList<Integer>();
        // A single retry interval of 120000.
        reconnectIntervals.add(120000);

        return reconnectIntervals;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final int getTimeout() {
        return 960000;
    }

    @Override
    public final int getSampleRate() {
        // 5000 until two locations have been stored, then 900000; onCreate resets the count, so
        // each new creation starts again with the short rate.
        return this.locationUpdateCount.intValue() < 2 ? 5000 : 900000;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Clears any location left from an earlier run, so the first query waits for a fresh one.
        this.lastLocation = null;
        this.locationUpdateCount = Integer.valueOf(0);
    }

    @Override
    public final boolean requiresPermission() {
        return true;
    }

    @Override
    public final Runnable getCleanupTask() {
        Runnable returnValue = null;

        DradatroConfiguration config = ((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration());

        // Nothing is queried or emitted, and null is returned, unless the project configuration
        // reports ad-free.
        if (!config.isAdFree()) {
            return null;
        }

        Location currentLocation;

        // Only a snapshot for the cache test; the location is not consumed here, so if the network
        // is missing it stays stored for the next call.
        synchronized (this) {
            currentLocation = this.lastLocation;
        }

        if (currentLocation == null) {
            return null;
        }

        long now = System.currentTimeMillis();

        // after a successful query, limited configurations reuse the cached weather
        boolean modifyAfterFailure = (queryCount > 0 && ApplicationStatus.getInstance().getProjectConfiguration().isOnlineQueryLimited());
        // The weather cache itself judges whether its data is valid for this location.
        boolean canUseCachedData = this.weatherCache.isCacheValid(currentLocation);

        if (canUseCachedData || modifyAfterFailure) {
            Location location;

            // Read again and cleared under the lock, because the Runnable from an earlier call may
            // have taken the location after the snapshot; a null here means nothing is emitted.
            synchronized (this) {
                location = this.lastLocation;
                this.lastLocation = null;
            }

            if (location == null) {
                return null;
            }

            // The cached values are stamped with the current time, not the time they were fetched.
            WeatherData weatherData = buildWeatherData(location, this.weatherCache.getTemerature(), this.weatherCache.getWindSpeed(), this.weatherCache.getWindDirection(),
                    this.weatherCache.getCondition(), now, this.weatherCache.getRelativeHumidity());
            // Cached and freshly fetched weather are both marked MODERATE quality.
            this.quality.setPrimaryQuality(SensorQuality.SourceQuality.MODERATE);
            this.quality.setSecondaryQuality(SensorQuality.SourceQuality.MODERATE);

            set(new WeatherEvent(SourceType.WUNDERGROUND_WEATHER_ONLINE, weatherData));

            if (modifyAfterFailure) {
                // The cache's timestamp is moved to now only when the cached data was used because
                // of the query limit.
                this.weatherCache.updateTimestamp(now);
            }
        } else if (DradatroUtils.isNetworkAvailable(this.connectivityManager)) {
            // The decision time is captured, so the emitted data and the cache entry carry it
            // rather than the time the request completes.
            final long finalNow = now;

            // The HTTP request is not made here; the returned Runnable makes it when the caller
            // runs it.
            returnValue = new Runnable() {
                @Override
                public void run() {
                    try {
                        Location location;

                        // Locks the outer sensor, which is the same monitor that
                        // onLocationReceived and getCleanupTask use.
                        synchronized (WundergroundWeatherSensor.this) {
                            location = WundergroundWeatherSensor.this.lastLocation;
                            WundergroundWeatherSensor.this.lastLocation = null;
                        }

                        if (location != null) {
                            WundergroundDataResponse wundergroundDataResponse = fetchWeather(location.getLatitude() + "," + location.getLongitude());

                            if (wundergroundDataResponse != null) {
                                DradatroTrackingHelper.getInstance().trackWeatherQuery();

                                int condition = conditionCode(WundergroundWeatherSensor.this, wundergroundDataResponse.getCurrentObservation().getCondition());
                                float temperature = Math.round(wundergroundDataResponse.getCurrentObservation().getTemperature());
                                int windSpeed = Math.round(wundergroundDataResponse.getCurrentObservation().getWindSpeed());
                                // Humidity arrives as text such as "65%"; the percent sign is
                                // removed before parsing and rounding, so "64.6%" becomes 65.
                                float humidity = Math.round(Float.parseFloat(wundergroundDataResponse.getCurrentObservation().getRelativeHumidity().replaceAll("%", "")));
                                int windDirection = wundergroundDataResponse.getCurrentObservation().getWindDegree();
                                // Degrees are mapped to eight sectors: 90 falls in 68 < d < 113
                                // and gives East, while values up to 20 and from 339 upward keep
                                // North.
                                Direction direction = Direction.North;

                                if (20 < windDirection && windDirection < 69) {
                                    direction = Direction.NorthEast;
                                } else if (68 < windDirection && windDirection < 113) {
                                    direction = Direction.East;
                                } else if (112 < windDirection && windDirection < 159) {
                                    direction = Direction.SouthEast;
                                } else if (158 < windDirection && windDirection < 203) {
                                    direction = Direction.South;
                                } else if (202 < windDirection && windDirection < 249) {
                                    direction = Direction.SouthWest;
                                } else if (248 < windDirection && windDirection < 293) {
                                    direction = Direction.West;
                                } else if (292 < windDirection && windDirection < 339) {
                                    direction = Direction.NorthWest;
                                }

                                WeatherData weatherData = buildWeatherData(location, temperature, windSpeed, direction, condition, finalNow, humidity);

                                WundergroundWeatherSensor.this.quality.setPrimaryQuality(SensorQuality.SourceQuality.MODERATE);
                                WundergroundWeatherSensor.this.quality.setSecondaryQuality(SensorQuality.SourceQuality.MODERATE);

                                WundergroundWeatherSensor.this.set(new WeatherEvent(SourceType.WUNDERGROUND_WEATHER_ONLINE, weatherData));
                                // The cache receives the same rounded values that were emitted,
                                // keyed by the queried coordinates.
                                WundergroundWeatherSensor.this.weatherCache.updateCache(location.getLatitude(), location.getLongitude(), condition, temperature, windSpeed, direction, finalNow, humidity);

                                // Counted only after a reply was parsed and emitted, so failed
                                // queries leave it unchanged.
                                queryCount++;
                            }
                        }
                    } catch (Throwable t) {
                        // Any failure, including a reply missing the fields read above, marks the
                        // sensor INVALID; the location was already cleared, so the next query
                        // waits for a new location.
                        Log.e("dradatro", "undefined error for weather sensor", t);

                        WundergroundWeatherSensor.this.quality.setPrimaryQuality(SensorQuality.SourceQuality.INVALID);
                        WundergroundWeatherSensor.this.quality.setSecondaryQuality(SensorQuality.SourceQuality.INVALID);
                    }
                }
            };
        } else {
            // The location is kept in this case, so a later call can still query with it.
            Log.i("dradatro", "WundergroundWeatherSensor:flush, network not available");
            returnValue = null;
        }

        return returnValue;
    }

    @Override
    public final boolean isExclusive() {
        return true;
    }

    @Override
    public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
        // Unchecked cast: the observable is expected to hold a processed location event, and a
        // null value is ignored by onLocationReceived.
        ProcessedSensorEvent<LocationData> locationEvent = (ProcessedSensorEvent<LocationData>) prop.get();
        onLocationReceived(locationEvent);
    }
}
