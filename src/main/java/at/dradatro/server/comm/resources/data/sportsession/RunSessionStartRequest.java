/*
 * Describes a session being started: its sport type as an Integer code and its start time as a
 * Long; both may be left null.
 */
package at.dradatro.server.comm.resources.data.sportsession;

/**
 * Body of Service.START_RUN_SESSION.
 */
public class RunSessionStartRequest {
    private Integer sportType;
    private Long startTime;

    public Integer getSportType() {
        return sportType;
    }

    public void setSportType(Integer sportType) {
        this.sportType = sportType;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
}
