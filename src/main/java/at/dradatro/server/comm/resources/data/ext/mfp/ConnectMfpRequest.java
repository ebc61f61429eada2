/*
 * Carries the single access token for the connect call, stored and returned unchanged by its
 * accessors.
 */
package at.dradatro.server.comm.resources.data.ext.mfp;

/**
 * Body of Service.CONNECT_MFP.
 */
public class ConnectMfpRequest {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
