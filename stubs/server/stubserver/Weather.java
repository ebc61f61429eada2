package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the weather service (WundergroundWeatherSensor.weatherUrlFormat): {@code GET
 * api/<key>/conditions/q/<latitude>,<longitude>.json} answers {@code {"current_observation": ...}}
 * with the observation of the station nearest the place. The stations and what they observe are
 * set through {@code POST admin/weather} ({@code {"latitude", "longitude", "icon", "temp_c",
 * "wind_kph", "relative_humidity", "wind_degrees"}}); without a station the query gets 404.
 */
final class Weather {
    private static final class Observation {
        double latitude;
        double longitude;
        String icon;
        float temp_c;
        float wind_kph;
        String relative_humidity;
        int wind_degrees;

        /** Squared distance in degrees of latitude, the longitude shrunk by its latitude's cosine. */
        double distanceTo(double lat, double lon) {
            double east = (lon - longitude) * Math.cos(Math.toRadians(lat));
            return (lat - latitude) * (lat - latitude) + east * east;
        }
    }

    private final List<Observation> stations = new ArrayList<Observation>();

    void addRoutes(StubServer server) {
        server.open("POST", "admin/weather", call -> {
            stations.add(call.json(Observation.class));
            return null;
        });
        server.open("GET", "api/\\w+/conditions/q/([^,/]+),([^/]+)\\.json", call -> {
            double lat = Double.parseDouble(call.param(1));
            double lon = Double.parseDouble(call.param(2));
            Observation nearest = null;
            for (Observation station : stations) {
                if (nearest == null || station.distanceTo(lat, lon) < nearest.distanceTo(lat, lon)) {
                    nearest = station;
                }
            }
            if (nearest == null) {
                throw new StubServer.Status(404, "no weather station");
            }
            return Collections.singletonMap("current_observation", nearest);
        });
    }
}
