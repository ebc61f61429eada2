/*
 * Wraps the single email whose account is asked about; the setter stores it as given, without
 * checks.
 */
package at.dradatro.server.comm.resources.data.auth;

/**
 * Body of Service.CHECK_USER_EXISTS.
 */
public class CheckUserExistRequest {
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
