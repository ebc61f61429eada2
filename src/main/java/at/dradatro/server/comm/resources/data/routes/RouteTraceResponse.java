package at.dradatro.server.comm.resources.data.routes;

import java.util.List;

/**
 * Reply of Service.ROUTE_TRACE; each point is {latitude, longitude, altitude}.
 */
public class RouteTraceResponse {
    private String routeId;
    private List<float[]> points;

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public List<float[]> getPoints() {
        return points;
    }

    public void setPoints(List<float[]> points) {
        this.points = points;
    }
}
