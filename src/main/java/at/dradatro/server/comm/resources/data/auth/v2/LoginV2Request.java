package at.dradatro.server.comm.resources.data.auth.v2;

/**
 * Body of Service.LOGIN_V2: email and password for dradatro, an access token for the other
 * providers.
 */
public class LoginV2Request {
    private String email;
    private String password;
    private String accessToken;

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

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
