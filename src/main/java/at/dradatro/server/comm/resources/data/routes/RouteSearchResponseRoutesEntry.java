/*
 * Summarizes one route for lists: its id and name, sport type, distance, elevation gain, duration,
 * rating and start point. The same type serves both the route search and the route sync replies,
 * so a change to it affects both.
 */
package at.dradatro.server.comm.resources.data.routes;

/**
 * A route as the server lists it; the start point in degrees.
 */
public class RouteSearchResponseRoutesEntry {
    /**
     * A String id, unlike the int session ids used by the session beans.
     */
    private String id;
    private String name;
    private Integer sportType;
    /**
     * Distance and elevation gain are Float, while duration is an Integer; each may be null when
     * the server leaves it out.
     */
    private Float distance;
    private Float elevationGain;
    private Integer duration;
    private Float rating;
    /**
     * The start point is in degrees, not the microdegrees of RouteSearchRequest: a start at 48.2
     * arrives here as 48.2 but goes into a search box as 48200000.
     */
    private Float startLatitude;
    private Float startLongitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSportType() {
        return sportType;
    }

    public void setSportType(Integer sportType) {
        this.sportType = sportType;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public Float getElevationGain() {
        return elevationGain;
    }

    public void setElevationGain(Float elevationGain) {
        this.elevationGain = elevationGain;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public Float getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(Float startLatitude) {
        this.startLatitude = startLatitude;
    }

    public Float getStartLongitude() {
        return startLongitude;
    }

    public void setStartLongitude(Float startLongitude) {
        this.startLongitude = startLongitude;
    }
}
