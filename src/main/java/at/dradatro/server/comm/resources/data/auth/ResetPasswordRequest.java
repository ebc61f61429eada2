/*
 * Carries just the email for which a password reset is asked, stored as given.
 */
package at.dradatro.server.comm.resources.data.auth;

/**
 * Body of Service.RESET_PASSWORD.
 */
public class ResetPasswordRequest {
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
