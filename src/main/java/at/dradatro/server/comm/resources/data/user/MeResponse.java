/*
 * Wraps the UserData the reply returns, the same type that the login and register replies carry.
 */
package at.dradatro.server.comm.resources.data.user;

/**
 * Reply of Service.ME.
 */
public class MeResponse {
    private UserData userData;

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
