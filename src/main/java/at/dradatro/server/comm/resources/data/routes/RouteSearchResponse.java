/*
 * Wraps the routes a search returns; the list is stored as given and is null, not empty, when the
 * reply omits it.
 */
package at.dradatro.server.comm.resources.data.routes;

import java.util.List;

/**
 * Reply of Service.SEARCH_ROUTES.
 */
public class RouteSearchResponse {
    private List<RouteSearchResponseRoutesEntry> routes;

    public List<RouteSearchResponseRoutesEntry> getRoutes() {
        return routes;
    }

    public void setRoutes(List<RouteSearchResponseRoutesEntry> routes) {
        this.routes = routes;
    }
}
