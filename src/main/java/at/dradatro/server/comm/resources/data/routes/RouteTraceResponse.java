/*
 * Returns a route's full trace: its id, name and tags together with the list of its points.
 */
package at.dradatro.server.comm.resources.data.routes;

import java.util.List;

/**
 * Reply of Service.ROUTE_TRACE: the route's name and tags (RouteTags names); each point is
 * {latitude, longitude, altitude}.
 */
public class RouteTraceResponse {
    private String routeId;
    private String name;
    private List<String> tags;
    /**
     * One float[] per point, index 0 latitude, 1 longitude, 2 altitude, for example {48.2, 16.37,
     * 180.0}; the array length is not checked here, so check it before reading an index.
     */
    private List<float[]> points;

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<float[]> getPoints() {
        return points;
    }

    public void setPoints(List<float[]> points) {
        this.points = points;
    }
}
