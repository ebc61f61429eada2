/*
 * Pairs the email and password sent for a login; both strings are stored exactly as set, and the
 * bean itself does no trimming or checking.
 */
package at.dradatro.server.comm.resources.data.auth;

/**
 * Body of Service.LOGIN.
 */
public class LoginUserRequest {
    private String email;
    private String password;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
