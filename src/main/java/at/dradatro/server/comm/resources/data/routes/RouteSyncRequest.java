/*
 * Carries the one time after which changed routes are wanted, a Long that is null when not set.
 */
package at.dradatro.server.comm.resources.data.routes;

/**
 * Body of Service.SYNC_ROUTES.
 */
public class RouteSyncRequest {
    private Long updatedSince;

    public Long getUpdatedSince() {
        return updatedSince;
    }

    public void setUpdatedSince(Long updatedSince) {
        this.updatedSince = updatedSince;
    }
}
