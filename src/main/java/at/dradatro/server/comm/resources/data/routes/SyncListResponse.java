/*
 * Pairs the changed routes, of the same entry type the search uses, with an updatedAt time; both
 * are null when the reply omits them.
 */
package at.dradatro.server.comm.resources.data.routes;

import java.util.List;

/**
 * Reply of Service.SYNC_ROUTES: the routes changed since the asked time.
 */
public class SyncListResponse {
    private List<RouteSearchResponseRoutesEntry> routes;
    private Long updatedAt;

    public List<RouteSearchResponseRoutesEntry> getRoutes() {
        return routes;
    }

    public void setRoutes(List<RouteSearchResponseRoutesEntry> routes) {
        this.routes = routes;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
