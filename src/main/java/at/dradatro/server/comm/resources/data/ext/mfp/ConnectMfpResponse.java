/*
 * Holds the connected flag as a Boolean, so a reply without it gives null, which callers must tell
 * apart from false.
 */
package at.dradatro.server.comm.resources.data.ext.mfp;

/**
 * Reply of Service.CONNECT_MFP.
 */
public class ConnectMfpResponse {
    private Boolean connected;

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }
}
