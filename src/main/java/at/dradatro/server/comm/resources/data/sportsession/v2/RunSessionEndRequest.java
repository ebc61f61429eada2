/*
 * Closes a session with its end time and the recorded totals: distance and duration as Integers,
 * each null if not set.
 */
package at.dradatro.server.comm.resources.data.sportsession.v2;

/**
 * Body of Service.END_RUN_SESSION.
 */
public class RunSessionEndRequest {
    /**
     * A Long end time; the bean does not compare it with the start time sent in
     * RunSessionStartRequest.
     */
    private Long endTime;
    private Integer distance;
    private Integer duration;

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }
}
