/*
 * Bounds the session list by from and to in ms, so a one-day range has to minus from equal to
 * 86400000. The bean does not check that from is before to.
 */
package at.dradatro.server.comm.resources.data.sportsession;

/**
 * Body of Service.SYNC_SESSION_LIST: a time range in ms.
 */
public class SyncListRequest {
    private Long from;
    private Long to;

    public Long getFrom() {
        return from;
    }

    public void setFrom(Long from) {
        this.from = from;
    }

    public Long getTo() {
        return to;
    }

    public void setTo(Long to) {
        this.to = to;
    }
}
