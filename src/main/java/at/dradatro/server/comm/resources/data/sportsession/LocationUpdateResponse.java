/*
 * Holds the server's time from a location update as a Long, null when the reply omits it.
 */
package at.dradatro.server.comm.resources.data.sportsession;

/**
 * Reply of Service.UPDATE_LOCATION.
 */
public class LocationUpdateResponse {
    private Long serverTime;

    public Long getServerTime() {
        return serverTime;
    }

    public void setServerTime(Long serverTime) {
        this.serverTime = serverTime;
    }
}
