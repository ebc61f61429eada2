package com.dradatro.android.sensor.weather.data;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of the weather service's conditions query (JSON, read with Gson), of which the sensor
 * reads the current observation.
 */
public class WundergroundDataResponse {
    @SerializedName("current_observation")
    private CurrentObservation currentObservation;

    public CurrentObservation getCurrentObservation() {
        return currentObservation;
    }

    /**
     * The weather observed nearest the queried place.
     */
    public static class CurrentObservation {
        /**
         * The name of the condition's icon, e.g. "partlycloudy".
         */
        @SerializedName("icon")
        private String condition;

        @SerializedName("temp_c")
        private float temperature;

        @SerializedName("wind_kph")
        private float windSpeed;

        /**
         * A percentage, e.g. "65%".
         */
        @SerializedName("relative_humidity")
        private String relativeHumidity;

        @SerializedName("wind_degrees")
        private int windDegree;

        public String getCondition() {
            return condition;
        }

        public float getTemperature() {
            return temperature;
        }

        public float getWindSpeed() {
            return windSpeed;
        }

        public String getRelativeHumidity() {
            return relativeHumidity;
        }

        public int getWindDegree() {
            return windDegree;
        }
    }
}
