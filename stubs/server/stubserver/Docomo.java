package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the Docomo OAuth 2.0 server (DocomoAuthHelper.authServerUrl), a sign-in service.
 * There are no Docomo accounts here: {@code GET docomo/authorize} signs a new user in
 * at once and redirects to the redirect_uri with a code; {@code POST docomo/token} trades a code,
 * once, for {@code {"access_token", "refresh_token"}}; {@code GET docomo/profile} answers
 * {@code {"user_id", "user_name"}} for a bearer access token. Refused requests get 400 or 401 with
 * {@code {"error"}}.
 */
final class Docomo {
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private int users;

    void addRoutes(StubServer server) {
        server.open("GET", "docomo/authorize", call -> {
            Map<String, String> query = call.query();
            String redirect = query.get("redirect_uri");
            if (redirect == null || query.get("client_id") == null || !"code".equals(query.get("response_type"))) {
                throw new StubServer.Status(400, "{\"error\":\"invalid_request\"}");
            }
            String code = UUID.randomUUID().toString();
            codes.put(code, "docomo-" + (++users));
            call.setHeader("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
            throw new StubServer.Status(302, "");
        });
        server.open("POST", "docomo/token", call -> {
            Map<String, String> form = call.form();
            String userId = "authorization_code".equals(form.get("grant_type")) ? codes.remove(form.get("code")) : null;
            if (userId == null) {
                throw new StubServer.Status(400, "{\"error\":\"invalid_grant\"}");
            }
            String accessToken = UUID.randomUUID().toString();
            accessTokens.put(accessToken, userId);
            Map<String, String> tokens = new HashMap<String, String>();
            tokens.put("access_token", accessToken);
            tokens.put("refresh_token", UUID.randomUUID().toString());
            return tokens;
        });
        server.open("GET", "docomo/profile", call -> {
            String authorization = call.header("Authorization");
            String userId = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
            if (userId == null) {
                throw new StubServer.Status(401, "{\"error\":\"invalid_token\"}");
            }
            Map<String, String> profile = new HashMap<String, String>();
            profile.put("user_id", userId);
            profile.put("user_name", "Docomo user " + userId.substring(7));
            return profile;
        });
    }
}
