/*
 * Describes one search hit: a name, a description, and its position as a latitude and longitude
 * pair.
 */
package at.dradatro.server.comm.resources.data.geolocation;

/**
 * A place found by Service.GEOLOCATION_SEARCH, in degrees.
 */
public class GeolocationSearchResponseEntry {
    private String name;
    private String description;
    /**
     * Float degrees, for example 48.2 latitude and 16.37 longitude; as wrappers each may be null,
     * so check both before using the point.
     */
    private Float latitude;
    private Float longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }
}
