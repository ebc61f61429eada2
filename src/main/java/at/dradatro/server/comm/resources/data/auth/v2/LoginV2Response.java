/*
 * Holds the reply of the second login version in the same shape as LoginUserResponse: a session
 * token and UserData. Either field is null when the reply leaves it out.
 */
package at.dradatro.server.comm.resources.data.auth.v2;

import at.dradatro.server.comm.resources.data.user.UserData;

/**
 * Reply of Service.LOGIN_V2.
 */
public class LoginV2Response {
    private String sessionToken;
    private UserData userData;

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
