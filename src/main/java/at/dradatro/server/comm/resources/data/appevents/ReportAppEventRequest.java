/*
 * Carries one app event report: udid, event and timestamp, each stored by its setter and returned
 * unchanged by its getter.
 */
package at.dradatro.server.comm.resources.data.appevents;

/**
 * Body of Service.REPORT_APP_EVENT.
 */
public class ReportAppEventRequest {
    private String udid;
    private String event;
    /**
     * Long rather than long, so a time that was never set stays null instead of reading as 0.
     */
    private Long timestamp;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
