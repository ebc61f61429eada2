package com.dradatro.android.common.docomo;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.builder.api.DefaultApi20;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthConfig;
import org.scribe.model.OAuthConstants;
import org.scribe.model.Request;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;
import org.scribe.utils.OAuthEncoder;

/**
 * The Docomo login (OAuth 2.0): the authorize page the user signs in on, then the code exchanged
 * for the tokens and the tokens for the user's profile.
 */
public final class DocomoAuthHelper {

    /**
     * The Docomo OAuth server: "authorize", "token" and "profile" below it (a setting; by default the
     * stub server when it runs alone).
     */
    public static String authServerUrl = "http://127.0.0.1:8089/docomo/";

    static final String CLIENT_ID = "dradatro";

    /**
     * Where the authorize page sends the user back; the WebView catches it and never loads it.
     */
    static final String CALLBACK_URL = "dradatro-docomo://callback";

    /**
     * OAuth 2.0 has no request token.
     */
    public static final Token requestToken = OAuthConstants.EMPTY_TOKEN;

    /**
     * What a URL the WebView is about to load means: 0 load it, 1 the code came back, 2 the user
     * cancelled or the server refused.
     */
    public static class AuthResponse {
        public int result;
        public String code;
    }

    /**
     * A response of the token or profile endpoint; status -1 and no body when none came.
     */
    public static class DocomoResponse {
        private final int statusCode;
        private final String body;

        DocomoResponse(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getBody() {
            return body;
        }
    }

    private static class DocomoApi extends DefaultApi20 {
        @Override
        public String getAccessTokenEndpoint() {
            return authServerUrl + "token";
        }

        @Override
        public String getAuthorizationUrl(OAuthConfig config) {
            return authServerUrl + "authorize?response_type=code&client_id=" + OAuthEncoder.encode(config.getApiKey())
                    + "&redirect_uri=" + OAuthEncoder.encode(config.getCallback());
        }
    }

    private DocomoAuthHelper() {
    }

    /**
     * A public client: the app ships no client secret (scribe's ServiceBuilder would ask for one).
     */
    public static OAuthService getOAuthService() {
        return new DocomoApi().createService(new OAuthConfig(CLIENT_ID, null, CALLBACK_URL, null, null, null));
    }

    public static AuthResponse parseAuthResponse(String url) {
        AuthResponse response = new AuthResponse();
        if (url != null && url.startsWith(CALLBACK_URL)) {
            response.code = Uri.parse(url).getQueryParameter("code");
            response.result = response.code != null ? 1 : 2;
        }
        return response;
    }

    public static DocomoResponse requestAccessToken(String code) {
        Request request = new Request(Verb.POST, new DocomoApi().getAccessTokenEndpoint());
        request.addBodyParameter("grant_type", "authorization_code");
        request.addBodyParameter(OAuthConstants.CODE, code);
        request.addBodyParameter(OAuthConstants.REDIRECT_URI, CALLBACK_URL);
        request.addBodyParameter(OAuthConstants.CLIENT_ID, CLIENT_ID);
        return send(request);
    }

    public static DocomoResponse requestUserProfile(String accessToken) {
        Request request = new Request(Verb.GET, authServerUrl + "profile");
        request.addHeader("Authorization", "Bearer " + accessToken);
        return send(request);
    }

    private static DocomoResponse send(Request request) {
        try {
            Response response = request.send();
            return new DocomoResponse(response.getCode(), response.getBody());
        } catch (OAuthException e) {
            return new DocomoResponse(-1, null);
        }
    }

    public static String parseAccessToken(String json) {
        return parse(json, "access_token");
    }

    public static String parseRefreshToken(String json) {
        return parse(json, "refresh_token");
    }

    public static String parseUserId(String json) {
        return parse(json, "user_id");
    }

    public static String parseUserName(String json) {
        return parse(json, "user_name");
    }

    public static String parseErrorMessage(String json) {
        return parse(json, "error");
    }

    /**
     * The named text of a JSON object; null when it is missing or the text is no JSON object.
     */
    private static String parse(String json, String name) {
        try {
            return json == null ? null : new JSONObject(json).optString(name, null);
        } catch (JSONException e) {
            return null;
        }
    }
}
