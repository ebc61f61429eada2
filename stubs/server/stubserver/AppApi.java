/*
 * Serves the app's calls from in-memory maps: addRoutes registers each group of handlers on the
 * StubServer, most through server.signed, and the admin seeding, avatar download, terms page and
 * fb/feed through server.open. A handler reads its request with call.json, call.parts or
 * call.query, finds the caller from the session-token header through user(), and then either
 * returns a response object or throws StubServer.Status with a code such as 400, 401 or 404. One
 * counter, nextId, hands out the ids of users, run sessions, photos and routes seeded without an
 * id, so no two ids it gives are the same. Run sessions are kept as raw JSON, which uploads, live
 * updates, photos and posts change in place.
 */
package stubserver;

import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBeanResponse;
import at.dradatro.server.comm.resources.data.auth.CheckUserExistRequest;
import at.dradatro.server.comm.resources.data.auth.CheckUserExistResponse;
import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.auth.ResetPasswordRequest;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Request;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;
import at.dradatro.server.comm.resources.data.ext.mfp.ConnectMfpRequest;
import at.dradatro.server.comm.resources.data.ext.mfp.ConnectMfpResponse;
import at.dradatro.server.comm.resources.data.geolocation.GeolocationSearchRequest;
import at.dradatro.server.comm.resources.data.geolocation.GeolocationSearchResponse;
import at.dradatro.server.comm.resources.data.geolocation.GeolocationSearchResponseEntry;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunResponse;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeRequest;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.routes.RouteFlagResponse;
import at.dradatro.server.comm.resources.data.routes.RouteRateRequest;
import at.dradatro.server.comm.resources.data.routes.RouteRateResponse;
import at.dradatro.server.comm.resources.data.routes.RouteSearchRequest;
import at.dradatro.server.comm.resources.data.routes.RouteSearchResponse;
import at.dradatro.server.comm.resources.data.routes.RouteSearchResponseRoutesEntry;
import at.dradatro.server.comm.resources.data.routes.RouteSyncRequest;
import at.dradatro.server.comm.resources.data.routes.RouteTraceResponse;
import at.dradatro.server.comm.resources.data.settings.AppSettings;
import at.dradatro.server.comm.resources.data.settings.PrivacySettings;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaRequest;
import at.dradatro.server.comm.resources.data.socialmedia.FacebookPostSportSessionRequest;
import at.dradatro.server.comm.resources.data.socialmedia.GplusPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostActivityRequest;
import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.TwitterPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.TwitterPostSportSessionRequest;
import at.dradatro.server.comm.resources.data.sportsession.LocationUpdateResponse;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionStartRequest;
import at.dradatro.server.comm.resources.data.sportsession.SyncListRequest;
import at.dradatro.server.comm.resources.data.sportsession.SyncListResponse;
import at.dradatro.server.comm.resources.data.sportsession.v2.LocationUpdateRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailResponse;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionEndRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionUploadRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionUploadResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UploadAvatarResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the app's own server (the paths of Webservice's Service constants) and for the
 * Facebook feed that the combined social-media reply points at ("fb/feed"). Users, sign-in
 * (register, login, Facebook and v2 logins: plain stand-ins), run sessions, live
 * sessions, photos, routes, places, promo codes, purchase checks and posts live in memory.
 * Tests fill the server through the "admin/..." routes: routes with their traces, places and
 * promo codes; it starts with none of them.
 */
final class AppApi {

    private static final class User {
        UserData data;
        String password;
        /** Provider ("facebook", "google_plus", ...) to its access token. */
        final Map<String, String> logins = new HashMap<String, String>();
        PrivacySettings privacy;
        byte[] avatar;
        String myFitnessPalToken;
    }

    private static final class Route {
        RouteSearchResponseRoutesEntry entry;
        List<float[]> points;
        List<String> tags;
        long updatedAt;
        final Map<Long, Integer> ratings = new HashMap<Long, Integer>();
        final Set<Long> flaggedBy = new HashSet<Long>();
    }

    private static final class RunSession {
        final User owner;
        final JsonObject session;

        RunSession(User owner, JsonObject session) {
            this.owner = owner;
            this.session = session;
        }
    }

    private final Gson gson = new Gson();
    private final Map<Long, User> users = new LinkedHashMap<Long, User>();
    private final Map<String, User> sessionTokens = new HashMap<String, User>();
    private final Map<Integer, RunSession> runSessions = new LinkedHashMap<Integer, RunSession>();
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private final List<GeolocationSearchResponseEntry> places = new ArrayList<GeolocationSearchResponseEntry>();
    /** Promo code to its expiry in ms (null: never); used codes map to their user. */
    private final Map<String, Long> promoCodes = new HashMap<String, Long>();
    private final Map<String, Long> usedPromoCodes = new HashMap<String, Long>();
    private final List<JsonObject> posts = new ArrayList<JsonObject>();
    private int nextId = 1;

    void addRoutes(StubServer server) {
        addSignIn(server);
        addUsers(server);
        addSessions(server);
        addRoutesAndPlaces(server);
        addProductsAndSocial(server);
    }

    // ---- sign-in stand-ins

    private void addSignIn(StubServer server) {
        server.signed("POST", "auth/register", call -> {
            RegisterUserRequest request = call.json(RegisterUserRequest.class);
            boolean facebook = "OAuth2.0".equals(request.getTokenType());
            if (facebook ? empty(request.getAccessToken()) : empty(request.getEmail()) || empty(request.getPassword())) {
                throw new StubServer.Status(400, "email and password, or a token, are needed");
            }
            if (facebook ? byLogin("facebook", request.getAccessToken()) != null : byEmail(request.getEmail()) != null) {
                throw new StubServer.Status(460, "the user exists");
            }
            User user = newUser(request.getUserData());
            user.data.setEmail(request.getEmail());
            if (facebook) {
                user.logins.put("facebook", request.getAccessToken());
            } else {
                user.password = request.getPassword();
            }
            RegisterUserResponse response = new RegisterUserResponse();
            response.setSessionToken(newSession(user));
            response.setUserData(user.data);
            return response;
        });
        server.signed("POST", "auth/login", call -> {
            LoginUserRequest request = call.json(LoginUserRequest.class);
            return loginResponse(passwordLogin(request.getEmail(), request.getPassword()));
        });
        server.signed("POST", "auth/login/facebook", call ->
                loginResponse(tokenLogin("facebook", call.json(LoginFacebookUserRequest.class).getAccessToken())));
        server.signed("POST", "auth/v2/login/(dradatro|facebook|google_plus|docomo)", call -> {
            LoginV2Request request = call.json(LoginV2Request.class);
            User user = "dradatro".equals(call.param(1)) ? passwordLogin(request.getEmail(), request.getPassword())
                    : tokenLogin(call.param(1), request.getAccessToken());
            LoginUserResponse login = loginResponse(user);
            LoginV2Response response = new LoginV2Response();
            response.setSessionToken(login.getSessionToken());
            response.setUserData(login.getUserData());
            return response;
        });
        server.signed("DELETE", "auth/v2/login/(dradatro|facebook|google_plus|docomo)", call -> {
            User user = user(call);
            user.logins.remove(call.param(1));
            LoginV2Response response = new LoginV2Response();
            response.setSessionToken(call.header(StubServer.SESSION_HEADER));
            response.setUserData(user.data);
            return response;
        });
        server.signed("POST", "auth/exists", call -> {
            CheckUserExistResponse response = new CheckUserExistResponse();
            response.setExists(byEmail(call.json(CheckUserExistRequest.class).getEmail()) != null);
            return response;
        });
        server.signed("POST", "auth/password/reset", call -> {
            if (byEmail(call.json(ResetPasswordRequest.class).getEmail()) == null) {
                throw new StubServer.Status(404, "unknown email");
            }
            return null;
        });
    }

    private User passwordLogin(String email, String password) {
        User user = byEmail(email);
        if (user == null || user.password == null || !user.password.equals(password)) {
            throw new StubServer.Status(402, "bad login");
        }
        return user;
    }

    /** Any token signs in: the user it names, or a new one. */
    private User tokenLogin(String provider, String token) {
        if (empty(token)) {
            throw new StubServer.Status(400, "no access token");
        }
        User user = byLogin(provider, token);
        if (user == null) {
            user = newUser(null);
            user.logins.put(provider, token);
        }
        return user;
    }

    private LoginUserResponse loginResponse(User user) {
        LoginUserResponse response = new LoginUserResponse();
        response.setSessionToken(newSession(user));
        response.setUserData(user.data);
        return response;
    }

    private User newUser(UserData data) {
        User user = new User();
        user.data = data == null ? new UserData() : data;
        user.data.setId(Long.valueOf(nextId++));
        users.put(user.data.getId(), user);
        return user;
    }

    private String newSession(User user) {
        String token = UUID.randomUUID().toString();
        sessionTokens.put(token, user);
        return token;
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (email != null && email.equalsIgnoreCase(user.data.getEmail())) {
                return user;
            }
        }
        return null;
    }

    private User byLogin(String provider, String token) {
        for (User user : users.values()) {
            if (token != null && token.equals(user.logins.get(provider))) {
                return user;
            }
        }
        return null;
    }

    /** The user of the request's session token; 401 without one. */
    private User user(StubServer.Call call) {
        User user = sessionTokens.get(call.header(StubServer.SESSION_HEADER));
        if (user == null) {
            throw new StubServer.Status(401, "no valid session");
        }
        return user;
    }

    // ---- users, settings, devices and events

    private void addUsers(StubServer server) {
        server.signed("POST", "users/me", call -> {
            MeResponse response = new MeResponse();
            response.setUserData(user(call).data);
            return response;
        });
        server.signed("POST", "users/me/privacy", call -> {
            user(call).privacy = call.json(PrivacySettings.class);
            return null;
        });
        server.signed("POST", "users/(\\d+)", call -> {
            User user = ownUser(call);
            // The fields sent replace the stored ones; the id stays.
            JsonObject stored = gson.toJsonTree(user.data).getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : call.json(JsonObject.class).entrySet()) {
                stored.add(field.getKey(), field.getValue());
            }
            stored.addProperty("id", user.data.getId());
            user.data = gson.fromJson(stored, UserData.class);
            return null;
        });
        server.signed("POST", "users/(\\d+)/avatar", call -> {
            User user = ownUser(call);
            user.avatar = call.parts().get("avatar");
            if (user.avatar == null) {
                throw new StubServer.Status(400, "no avatar part");
            }
            UploadAvatarResponse response = new UploadAvatarResponse();
            response.setAvatarUrl(call.baseUrl() + "users/" + user.data.getId() + "/avatar");
            return response;
        });
        server.open("GET", "users/(\\d+)/avatar", call -> {
            User user = users.get(Long.valueOf(call.param(1)));
            if (user == null || user.avatar == null) {
                throw new StubServer.Status(404, "no avatar");
            }
            return user.avatar;
        });
        server.signed("GET", "settings/app", call -> new AppSettings());
        server.signed("GET", "apps/me", call -> {
            user(call);
            return new at.dradatro.server.comm.resources.data.apps.MeResponse();
        });
        // Config, devices and events are kept in the request log only.
        server.signed("POST", "config", call -> new JsonObject());
        server.signed("POST", "devices", call -> null);
        server.signed("POST", "events", call -> null);
        // The terms page the app shows (DradatroConfiguration.termsAndConditionsUrl).
        server.open("GET", "terms", call -> "Terms and conditions of Dradatro Road Bike Lite");
    }

    /** The user named by the path, who must be the session's user. */
    private User ownUser(StubServer.Call call) {
        User user = users.get(Long.valueOf(call.param(1)));
        if (user == null) {
            throw new StubServer.Status(404, "unknown user");
        }
        if (user != user(call)) {
            throw new StubServer.Status(401, "not this session's user");
        }
        return user;
    }

    // ---- run sessions, photos, live sessions

    private void addSessions(StubServer server) {
        server.signed("POST", "sessions/list", call -> {
            User user = user(call);
            SyncListRequest request = call.json(SyncListRequest.class);
            List<Integer> ids = new ArrayList<Integer>();
            for (Map.Entry<Integer, RunSession> entry : runSessions.entrySet()) {
                JsonElement start = entry.getValue().session.get("startTime");
                long startTime = start == null ? 0 : start.getAsLong();
                if (entry.getValue().owner == user && (request.getFrom() == null || startTime >= request.getFrom())
                        && (request.getTo() == null || startTime <= request.getTo())) {
                    ids.add(entry.getKey());
                }
            }
            SyncListResponse response = new SyncListResponse();
            response.setRunSessions(ids);
            return response;
        });
        server.signed("POST", "sessions/(\\d+)", call -> {
            RunSessionDetailResponse response = new RunSessionDetailResponse();
            response.setSession(ownSession(call, call.param(1)).session);
            return response;
        });
        server.signed("POST", "sessions/(v2/)?upload", call -> {
            User user = user(call);
            JsonObject session = call.json(RunSessionUploadRequest.class).getSession();
            if (session == null) {
                throw new StubServer.Status(400, "no session");
            }
            RunSessionUploadResponse response = new RunSessionUploadResponse();
            response.setRunSessionId(addRunSession(user, session));
            return response;
        });
        server.signed("POST", "assets/photos", call -> {
            Map<String, byte[]> parts = call.parts();
            byte[] sessionId = parts.get("runSessionId");
            RunSession runSession = ownSession(call, sessionId == null ? "" : new String(sessionId, StandardCharsets.UTF_8));
            if (parts.get("asset") == null) {
                throw new StubServer.Status(400, "no asset part");
            }
            JsonObject photo = new JsonObject();
            int assetId = nextId++;
            photo.addProperty("assetId", assetId);
            photo.addProperty("bytes", parts.get("asset").length);
            for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                if (!part.getKey().equals("asset")) {
                    photo.addProperty(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
                }
            }
            array(runSession.session, "photos").add(photo);
            GeotaggedPhotoBeanResponse response = new GeotaggedPhotoBeanResponse();
            response.setAssetId(assetId);
            return response;
        });
        server.signed("POST", "sessions/live", call -> {
            RunSessionStartRequest request = call.json(RunSessionStartRequest.class);
            JsonObject session = new JsonObject();
            session.addProperty("sportType", request.getSportType());
            session.addProperty("startTime", request.getStartTime());
            session.addProperty("live", true);
            return addRunSession(user(call), session);
        });
        server.signed("POST", "sessions/live/(\\d+)/location", call -> {
            JsonObject session = liveSession(call);
            List<float[]> points = call.json(LocationUpdateRequest.class).getPoints();
            if (points != null) {
                array(session, "points").addAll(gson.toJsonTree(points).getAsJsonArray());
            }
            LocationUpdateResponse response = new LocationUpdateResponse();
            response.setServerTime(System.currentTimeMillis());
            return response;
        });
        server.signed("POST", "sessions/live/(\\d+)/end", call -> {
            JsonObject session = liveSession(call);
            RunSessionEndRequest request = call.json(RunSessionEndRequest.class);
            session.addProperty("endTime", request.getEndTime());
            session.addProperty("distance", request.getDistance());
            session.addProperty("duration", request.getDuration());
            session.addProperty("live", false);
            return null;
        });
    }

    private int addRunSession(User user, JsonObject session) {
        int id = nextId++;
        session.addProperty("runSessionId", id);
        runSessions.put(id, new RunSession(user, session));
        return id;
    }

    private RunSession ownSession(StubServer.Call call, String id) {
        User user = user(call);
        RunSession runSession = id.matches("\\d+") ? runSessions.get(Integer.valueOf(id)) : null;
        if (runSession == null || runSession.owner != user) {
            throw new StubServer.Status(404, "unknown session " + id);
        }
        return runSession;
    }

    private JsonObject liveSession(StubServer.Call call) {
        JsonObject session = ownSession(call, call.param(1)).session;
        if (session.get("live") == null || !session.get("live").getAsBoolean()) {
            throw new StubServer.Status(409, "the session is not live");
        }
        return session;
    }

    private static JsonArray array(JsonObject object, String name) {
        if (!object.has(name)) {
            object.add(name, new JsonArray());
        }
        return object.getAsJsonArray(name);
    }

    // ---- routes and places

    private void addRoutesAndPlaces(StubServer server) {
        // Test seeding: {"entry": RouteSearchResponseRoutesEntry, "points": [[lat, lon, alt], ...], "tags": ["asphalt", ...]}.
        server.open("POST", "admin/routes", call -> {
            Route route = call.json(Route.class);
            if (route.entry == null) {
                throw new StubServer.Status(400, "no route");
            }
            if (empty(route.entry.getId())) {
                route.entry.setId(String.valueOf(nextId++));
            }
            route.updatedAt = System.currentTimeMillis();
            routes.put(route.entry.getId(), route);
            return route.entry;
        });
        server.signed("POST", "routes/search", call -> {
            RouteSearchRequest request = call.json(RouteSearchRequest.class);
            List<RouteSearchResponseRoutesEntry> found = new ArrayList<RouteSearchResponseRoutesEntry>();
            for (Route route : routes.values()) {
                if (matches(route.entry, request)) {
                    found.add(route.entry);
                }
            }
            sort(found, request.getSortBy(), "desc".equalsIgnoreCase(request.getSortOrder()));
            int pageSize = request.getPageSize() == null || request.getPageSize() < 1 ? Math.max(1, found.size()) : request.getPageSize();
            int from = Math.min(found.size(), (request.getPage() == null || request.getPage() < 1 ? 0 : request.getPage() - 1) * pageSize);
            RouteSearchResponse response = new RouteSearchResponse();
            response.setRoutes(new ArrayList<RouteSearchResponseRoutesEntry>(found.subList(from, Math.min(found.size(), from + pageSize))));
            return response;
        });
        server.signed("GET", "routes/([^/]+)/trace", call -> {
            Route route = route(call);
            RouteTraceResponse response = new RouteTraceResponse();
            response.setRouteId(route.entry.getId());
            response.setName(route.entry.getName());
            response.setTags(route.tags);
            response.setPoints(route.points);
            return response;
        });
        server.signed("POST", "routes/sync", call -> {
            Long since = call.json(RouteSyncRequest.class).getUpdatedSince();
            at.dradatro.server.comm.resources.data.routes.SyncListResponse response = new at.dradatro.server.comm.resources.data.routes.SyncListResponse();
            response.setRoutes(new ArrayList<RouteSearchResponseRoutesEntry>());
            for (Route route : routes.values()) {
                if (since == null || route.updatedAt > since) {
                    response.getRoutes().add(route.entry);
                }
            }
            response.setUpdatedAt(System.currentTimeMillis());
            return response;
        });
        server.signed("POST", "routes/([^/]+)/rating", call -> {
            Integer rating = call.json(RouteRateRequest.class).getRating();
            if (rating == null || rating < 1 || rating > 5) {
                throw new StubServer.Status(400, "a rating is 1 to 5");
            }
            Long userId = user(call).data.getId();
            Route route = route(call);
            route.ratings.put(userId, rating);
            float sum = 0;
            for (Integer each : route.ratings.values()) {
                sum += each;
            }
            route.entry.setRating(sum / route.ratings.size());
            route.updatedAt = System.currentTimeMillis();
            RouteRateResponse response = new RouteRateResponse();
            response.setAverageRating(route.entry.getRating());
            response.setRatingCount(route.ratings.size());
            return response;
        });
        server.signed("POST", "routes/([^/]+)/(flag|unflag)", call -> {
            Long userId = user(call).data.getId();
            Route route = route(call);
            if (call.param(2).equals("flag")) {
                route.flaggedBy.add(userId);
            } else {
                route.flaggedBy.remove(userId);
            }
            RouteFlagResponse response = new RouteFlagResponse();
            response.setFlagged(route.flaggedBy.contains(userId));
            return response;
        });
        server.open("POST", "admin/places", call -> {
            places.add(call.json(GeolocationSearchResponseEntry.class));
            return null;
        });
        server.signed("POST", "geolocation/search", call -> {
            String query = call.json(GeolocationSearchRequest.class).getQuery();
            List<GeolocationSearchResponseEntry> found = new ArrayList<GeolocationSearchResponseEntry>();
            for (GeolocationSearchResponseEntry place : places) {
                String text = (place.getName() + " " + place.getDescription()).toLowerCase(Locale.ROOT);
                if (!empty(query) && text.contains(query.toLowerCase(Locale.ROOT))) {
                    found.add(place);
                }
            }
            GeolocationSearchResponse response = new GeolocationSearchResponse();
            response.setEntries(found);
            return response;
        });
    }

    private Route route(StubServer.Call call) {
        Route route = routes.get(call.param(1));
        if (route == null) {
            throw new StubServer.Status(404, "unknown route " + call.param(1));
        }
        return route;
    }

    /** The start lies in the box (microdegrees) and each filter that is set holds. */
    private static boolean matches(RouteSearchResponseRoutesEntry route, RouteSearchRequest request) {
        if (request.getTopLeftLatitude() == null || request.getTopLeftLongitude() == null
                || request.getBottomRightLatitude() == null || request.getBottomRightLongitude() == null
                || route.getStartLatitude() == null || route.getStartLongitude() == null) {
            return false;
        }
        double latitude = route.getStartLatitude() * 1E6;
        double longitude = route.getStartLongitude() * 1E6;
        return latitude <= request.getTopLeftLatitude() && latitude >= request.getBottomRightLatitude()
                && longitude >= request.getTopLeftLongitude() && longitude <= request.getBottomRightLongitude()
                && (request.getSportType() == null || request.getSportType().equals(route.getSportType()))
                && within(route.getDistance(), request.getMinDistance(), request.getMaxDistance())
                && within(route.getElevationGain(), request.getMinElevation(), request.getMaxElevation())
                && within(route.getDuration(), request.getMinDuration(), request.getMaxDuration());
    }

    private static boolean within(Number value, Integer min, Integer max) {
        double v = value == null ? 0 : value.doubleValue();
        return (min == null || v >= min) && (max == null || v <= max);
    }

    /** By "distance", "elevationGain", "duration", "rating" or "name"; else in seeding order. */
    private static void sort(List<RouteSearchResponseRoutesEntry> found, String sortBy, boolean descending) {
        Comparator<RouteSearchResponseRoutesEntry> order;
        if ("name".equals(sortBy)) {
            order = Comparator.comparing(route -> String.valueOf(route.getName()));
        } else if ("distance".equals(sortBy) || "elevationGain".equals(sortBy) || "duration".equals(sortBy) || "rating".equals(sortBy)) {
            order = Comparator.comparingDouble(route -> {
                Number value = sortBy.equals("distance") ? route.getDistance() : sortBy.equals("elevationGain") ? route.getElevationGain()
                        : sortBy.equals("duration") ? route.getDuration() : route.getRating();
                return value == null ? 0 : value.doubleValue();
            });
        } else {
            return;
        }
        found.sort(descending ? order.reversed() : order);
    }

    // ---- promo codes, purchases, MyFitnessPal, social posts, Facebook feed

    private void addProductsAndSocial(StubServer server) {
        // Test seeding: {"promoCode": "...", "expiresAt": ms (optional)}.
        server.open("POST", "admin/promotions", call -> {
            JsonObject code = call.json(JsonObject.class);
            if (!code.has("promoCode")) {
                throw new StubServer.Status(400, "no promoCode");
            }
            promoCodes.put(code.get("promoCode").getAsString(), code.has("expiresAt") ? code.get("expiresAt").getAsLong() : null);
            return null;
        });
        server.signed("POST", "promotions/redeem", call -> {
            User user = user(call);
            String code = call.json(RedeemPromoCodeRequest.class).getPromoCode();
            Long expiresAt = promoCodes.get(code);
            RedeemPromoCodeResponse response = new RedeemPromoCodeResponse();
            if (!promoCodes.containsKey(code)) {
                response.setStatusCode(1);
            } else if (usedPromoCodes.containsKey(code)) {
                response.setStatusCode(2);
            } else if (expiresAt != null && expiresAt < System.currentTimeMillis()) {
                response.setStatusCode(3);
            } else {
                usedPromoCodes.put(code, user.data.getId());
            }
            return response;
        });
        // purchaseData is the store's purchase JSON in Base64. Status 0: a purchase with a token
        // (purchaseState 0); 1: unreadable or without a token; 3: cancelled or refunded.
        server.signed("POST", "products/storyruns/purchase", call -> {
            PurchaseStoryRunRequest request = call.json(PurchaseStoryRunRequest.class);
            PurchaseStoryRunResponse response = new PurchaseStoryRunResponse();
            JsonObject purchase = null;
            try {
                purchase = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(String.valueOf(request.getPurchaseData())), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                // status 1 below
            }
            if (purchase == null || !purchase.has("purchaseToken") || empty(request.getStoryRunKey())) {
                response.setStatus(1);
            } else if (purchase.has("purchaseState") && purchase.get("purchaseState").getAsInt() != 0) {
                response.setStatus(3);
            }
            return response;
        });
        server.signed("POST", "ext/mfp/connect", call -> {
            User user = user(call);
            String token = call.json(ConnectMfpRequest.class).getAccessToken();
            if (empty(token)) {
                throw new StubServer.Status(400, "no access token");
            }
            user.myFitnessPalToken = token;
            ConnectMfpResponse response = new ConnectMfpResponse();
            response.setConnected(true);
            return response;
        });
        server.signed("POST", "ext/mfp/disconnect", call -> {
            user(call).myFitnessPalToken = null;
            return null;
        });
        server.signed("POST", "social/twitter", call -> {
            TwitterPostResponse response = new TwitterPostResponse();
            response.setMessage(post(call, "twitter", call.json(TwitterPostSportSessionRequest.class).getSessionId(), null));
            return response;
        });
        server.signed("POST", "social/facebook", call -> {
            GplusPostResponse response = new GplusPostResponse();
            response.setMessage(post(call, "facebook", call.json(FacebookPostSportSessionRequest.class).getSessionId(), null));
            return response;
        });
        server.signed("POST", "social/activity/(token|primary|secondary)", call -> {
            SocialMediaPostActivityRequest request = call.json(SocialMediaPostActivityRequest.class);
            SocialMediaPostResponse response = new SocialMediaPostResponse();
            response.setMessage(post(call, call.param(1), request.getSessionId(), request.getText()));
            return response;
        });
        // The text to share, a Twitter text of at most 140 characters with the link, and the
        // Facebook post that Webservice.postFileToFacebook sends to this server's fb/feed.
        server.signed("POST", "social/combined", call -> {
            CombinedSocialMediaRequest request = call.json(CombinedSocialMediaRequest.class);
            String text = request.getText() == null ? "" : request.getText();
            String link = request.getUrl() == null ? "" : " " + request.getUrl();
            if (text.length() + link.length() > 140) {
                text = text.substring(0, Math.max(0, 139 - link.length())) + "\u2026";
            }
            JsonObject post = new JsonObject();
            post.addProperty("message", request.getText());
            post.addProperty("link", request.getUrl());
            JsonObject facebook = new JsonObject();
            facebook.addProperty("url", call.baseUrl() + "fb/feed");
            facebook.add("post", post);
            CombinedSocialMediaPostResponse reply = new CombinedSocialMediaPostResponse();
            reply.setGeneralShareMessage(request.getText());
            reply.setTwitter(new TwitterPostResponse());
            reply.getTwitter().setMessage(text + link);
            JsonObject response = gson.toJsonTree(reply).getAsJsonObject();
            response.add("facebook", facebook);
            return response;
        });
        // Facebook's feed: the fields come in the query, an image as multipart part "source".
        server.open("POST", "fb/feed", call -> {
            Map<String, String> fields = call.query();
            if (empty(fields.get("access_token"))) {
                throw new StubServer.Status(400, "no access_token");
            }
            JsonObject post = new JsonObject();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                post.addProperty(field.getKey(), field.getValue());
            }
            byte[] image = call.parts().get("source");
            post.addProperty("imageBytes", image == null ? 0 : image.length);
            posts.add(post);
            JsonObject response = new JsonObject();
            response.addProperty("id", String.valueOf(posts.size()));
            return response;
        });
    }

    /** Stores a post about one of the user's sessions and returns its message. */
    private String post(StubServer.Call call, String network, Integer sessionId, String text) {
        JsonObject session = ownSession(call, String.valueOf(sessionId)).session;
        String message = text != null ? text : String.format(Locale.US, "%.1f km in %d min",
                number(session, "distance") / 1000, Math.round(number(session, "duration") / 60000));
        JsonObject post = new JsonObject();
        post.addProperty("network", network);
        post.addProperty("runSessionId", sessionId);
        post.addProperty("message", message);
        posts.add(post);
        return message;
    }

    private static double number(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }
}
