package at.dradatro.server.comm.resources.data.sportsession.v2;

import java.util.List;

/**
 * Body of Service.UPDATE_LOCATION; each point is {latitude, longitude, altitude}.
 */
public class LocationUpdateRequest {
    private List<float[]> points;

    public List<float[]> getPoints() {
        return points;
    }

    public void setPoints(List<float[]> points) {
        this.points = points;
    }
}
