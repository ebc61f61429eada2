package at.dradatro.server.comm.resources.data.sportsession;

import java.util.List;

/**
 * Reply of Service.SYNC_SESSION_LIST: the server ids of the sessions in the range.
 */
public class SyncListResponse {
    private List<Integer> runSessions;

    public List<Integer> getRunSessions() {
        return runSessions;
    }

    public void setRunSessions(List<Integer> runSessions) {
        this.runSessions = runSessions;
    }
}
