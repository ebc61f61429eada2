/*
 * Drives the stub server over plain HttpURLConnection through registration, login, profile update
 * and lookup, route seeding, search, traces and promo code redemption. send signs each request the
 * way the app does, with a SHA-1 over the app key, the client id, a UTC date and an optional
 * session token. It keeps the response status for the next assertion. Admin paths are called
 * unsigned.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Talks to the server over HTTP, signing as Webservice.buildHeaders and buildAuthToken do. */
public class StubServerTest {
    private StubServer server;
    /**
     * Status of the last send, so each assertion on it refers to the call just before it.
     */
    private int status;

    @Before
    public void start() throws IOException {
        // The server checks signatures against this client id, so signing with any other id gets
        // 401.
        server = new StubServer("cid").start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aRegisteredUserLogsInAndRenamesThemself() throws Exception {
        // The registration reply includes the new user's data with its id.
        long id = json(send("POST", "auth/register", "{\"email\":\"ann@example.org\",\"password\":\"pw\",\"userData\":{\"firstName\":\"Ann\"}}", null, "cid"))
                .getAsJsonObject("userData").get("id").getAsLong();
        send("POST", "auth/login", "{\"email\":\"ann@example.org\",\"password\":\"wrong\"}", null, "cid");
        // This server answers a wrong password with 402.
        assertEquals(402, status);

        String token = json(send("POST", "auth/login", "{\"email\":\"ann@example.org\",\"password\":\"pw\"}", null, "cid")).get("sessionToken").getAsString();
        // The user updates their own record, addressed by id and sent with the session token.
        send("POST", "users/" + id, "{\"id\":" + id + ",\"firstName\":\"Anna\"}", token, "cid");
        assertEquals(200, status);
        JsonObject me = json(send("POST", "users/me", "", token, "cid")).getAsJsonObject("userData");
        assertEquals("Anna", me.get("firstName").getAsString());
        // The email from registration is kept, although the update carried only the id and first
        // name.
        assertEquals("ann@example.org", me.get("email").getAsString());

        // Another user's id gets 404, and the request log records the method and path.
        send("POST", "users/" + (id + 1), "{}", token, "cid");
        assertEquals(404, status);
        assertEquals("POST users/" + (id + 1), server.getRequests().get(server.getRequests().size() - 1).toString());
    }

    @Test
    public void aBadSignatureOrSessionGets401() throws Exception {
        // Signed with a client id the server was not started with.
        send("POST", "auth/exists", "{\"email\":\"a@b.c\"}", null, "another client");
        assertEquals(401, status);
        // Correctly signed, but the session token is unknown.
        send("POST", "users/me", "", "no such session", "cid");
        assertEquals(401, status);
    }

    @Test
    public void aSeededRouteIsFoundByABoxAroundItAndGivesItsTrace() throws Exception {
        // Admin paths need no signature, so clientId is null.
        String id = json(send("POST", "admin/routes", "{\"entry\":{\"name\":\"Ring\",\"sportType\":3,\"distance\":5200,\"startLatitude\":48.2,\"startLongitude\":16.37},"
                + "\"points\":[[48.2,16.37,170],[48.21,16.38,175]]}", null, null)).get("id").getAsString();

        // A box around the start at 48.2, 16.37, left without its closing brace so each query can
        // add fields.
        String around = "{\"topLeftLatitude\":48300000,\"topLeftLongitude\":16300000,\"bottomRightLatitude\":48100000,\"bottomRightLongitude\":16400000";
        assertEquals(id, json(send("POST", "routes/search", around + "}", null, "cid")).getAsJsonArray("routes").get(0).getAsJsonObject().get("id").getAsString());
        // maxDistance 5000 excludes the route, whose distance is 5200.
        assertEquals(0, json(send("POST", "routes/search", around + ",\"maxDistance\":5000}", null, "cid")).getAsJsonArray("routes").size());
        // A box one degree further south does not contain the start.
        assertEquals(0, json(send("POST", "routes/search", "{\"topLeftLatitude\":47300000,\"topLeftLongitude\":16300000,"
                + "\"bottomRightLatitude\":47100000,\"bottomRightLongitude\":16400000}", null, "cid")).getAsJsonArray("routes").size());

        // A GET with no body, which returns the two seeded points.
        JsonObject trace = json(send("GET", "routes/" + id + "/trace", null, null, "cid"));
        assertEquals(2, trace.getAsJsonArray("points").size());
        send("GET", "routes/unknown/trace", null, null, "cid");
        assertEquals(404, status);
    }

    @Test
    public void aPromoCodeIsAcceptedOnceThenAnswersUsed() throws Exception {
        // The registration reply already carries a session token, so no separate login is needed.
        String token = json(send("POST", "auth/register", "{\"email\":\"bo@example.org\",\"password\":\"pw\"}", null, "cid")).get("sessionToken").getAsString();
        send("POST", "admin/promotions", "{\"promoCode\":\"SPRING\"}", null, null);
        send("POST", "admin/promotions", "{\"promoCode\":\"OLD\",\"expiresAt\":1}", null, null);

        // A successful redemption has no statusCode field. The code already redeemed by this user
        // then answers 2, an unknown code 1, and the code seeded with expiresAt 1 answers 3.
        assertTrue(json(send("POST", "promotions/redeem", "{\"promoCode\":\"SPRING\"}", token, "cid")).get("statusCode") == null);
        assertEquals(2, json(send("POST", "promotions/redeem", "{\"promoCode\":\"SPRING\"}", token, "cid")).get("statusCode").getAsInt());
        assertEquals(1, json(send("POST", "promotions/redeem", "{\"promoCode\":\"NONE\"}", token, "cid")).get("statusCode").getAsInt());
        assertEquals(3, json(send("POST", "promotions/redeem", "{\"promoCode\":\"OLD\"}", token, "cid")).get("statusCode").getAsInt());
    }

    /** Sends a request, signed with clientId unless it is null, and keeps the status. */
    private String send(String method, String path, String body, String sessionToken, String clientId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (clientId != null) {
            // The date is formatted in UTC with a fixed locale. The same string goes into the
            // signed text and the X-Date header, so both sides hash identical input.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = format.format(new Date());
            // With client id cid and no session, the hashed text is --app--cid--, then the date,
            // then --. With a session, the token and another -- are appended.
            String text = "--app--" + clientId + "--" + date + "--" + (sessionToken == null ? "" : sessionToken + "--");
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, keeping leading zeros.
                hex.append(String.format("%02x", b));
            }
            connection.setRequestProperty("X-App-Key", "app");
            connection.setRequestProperty("X-Date", date);
            connection.setRequestProperty("X-Auth-Token", hex.toString());
            if (sessionToken != null) {
                // The session token also travels in its own header, besides being part of the
                // signature.
                connection.setRequestProperty(StubServer.SESSION_HEADER, sessionToken);
            }
        }
        // A null or empty body means no body is sent and no content type is set.
        if (body != null && !body.isEmpty()) {
            connection.setDoOutput(true);
            connection.setRequestProperty("content-type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = connection.getResponseCode();
        // Statuses of 300 and above are read from the error stream. If that stream is null, an
        // empty string is returned.
        try (InputStream in = status < 300 ? connection.getInputStream() : connection.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JsonObject json(String text) {
        // The reply must be a JSON object, otherwise this throws.
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
