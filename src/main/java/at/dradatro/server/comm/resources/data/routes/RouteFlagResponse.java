/*
 * Holds the flagged state returned by both the flag and the unflag call, a Boolean that is null
 * when the reply omits it.
 */
package at.dradatro.server.comm.resources.data.routes;

/**
 * Reply of Service.FLAG_ROUTE and Service.UNFLAG_ROUTE.
 */
public class RouteFlagResponse {
    private Boolean flagged;

    public Boolean getFlagged() {
        return flagged;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }
}
