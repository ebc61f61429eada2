/*
 * Returns the server's id for the uploaded session as a primitive int, which reads 0 when the
 * reply omits it.
 */
package at.dradatro.server.comm.resources.data.sportsession.v2;

/**
 * Reply of the session uploads.
 */
public class RunSessionUploadResponse {
    private int runSessionId;

    public int getRunSessionId() {
        return runSessionId;
    }

    public void setRunSessionId(int runSessionId) {
        this.runSessionId = runSessionId;
    }
}
