/*
 * Holds the server's answer as a Boolean, which can be true, false, or null when the reply omits
 * it.
 */
package at.dradatro.server.comm.resources.data.auth;

/**
 * Reply of Service.CHECK_USER_EXISTS.
 */
public class CheckUserExistResponse {
    private Boolean exists;

    public Boolean getExists() {
        return exists;
    }

    public void setExists(Boolean exists) {
        this.exists = exists;
    }
}
