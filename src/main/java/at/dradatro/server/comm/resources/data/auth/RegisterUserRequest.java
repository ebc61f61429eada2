/*
 * Collects the fields of a registration, which takes one of two shapes: email plus password, or
 * tokenType plus accessToken. The bean holds all five fields at once and does not enforce that
 * only one shape is filled.
 */
package at.dradatro.server.comm.resources.data.auth;

import at.dradatro.server.comm.resources.data.user.UserData;

/**
 * Body of Service.REGISTER_USER: email and password, or tokenType "OAuth2.0" and a Facebook
 * access token.
 */
public class RegisterUserRequest {
    private String email;
    private String password;
    private String tokenType;
    private String accessToken;
    /**
     * The profile sent with the registration, set independently of either shape and of the same
     * UserData type that the register and login replies return.
     */
    private UserData userData;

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

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
