/*
 * Holds a session token and UserData, the same two fields as LoginUserResponse and
 * LoginV2Response; each stays null when the reply omits it.
 */
package at.dradatro.server.comm.resources.data.auth;

import at.dradatro.server.comm.resources.data.user.UserData;

/**
 * Reply of Service.REGISTER_USER.
 */
public class RegisterUserResponse {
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
