/*
 * Carries only the Facebook access token for a login; the token is stored and returned as given.
 */
package at.dradatro.server.comm.resources.data.auth;

/**
 * Body of Service.LOGIN_FACEBOOK.
 */
public class LoginFacebookUserRequest {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
