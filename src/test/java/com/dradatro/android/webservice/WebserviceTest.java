/*
 * Drives Webservice's static calls end to end against a stub server that is started fresh for each
 * test. Each call gets a Helper that holds its request bean and receives the parsed response, plus
 * an Outcome listener whose latch the test awaits. The calls run on the HTTP worker thread, so the
 * fields written there are volatile. The tests cover registering and logging in, a restart that
 * reuses a stored session token, and route search. They also cover purchases, MyFitnessPal, promo
 * codes, Facebook posts, session upload and sync, live locations, cancelling queued work and a
 * server that is down.
 */
package com.dradatro.android.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBean;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.ext.mfp.ConnectMfpRequest;
import at.dradatro.server.comm.resources.data.ext.mfp.ConnectMfpResponse;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunResponse;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeRequest;
import at.dradatro.server.comm.resources.data.routes.RouteSearchRequest;
import at.dradatro.server.comm.resources.data.routes.RouteSearchResponse;
import at.dradatro.server.comm.resources.data.routes.RouteSyncRequest;
import at.dradatro.server.comm.resources.data.routes.RouteTraceResponse;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaRequest;
import at.dradatro.server.comm.resources.data.sportsession.LocationUpdateResponse;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionStartRequest;
import at.dradatro.server.comm.resources.data.sportsession.SyncListRequest;
import at.dradatro.server.comm.resources.data.sportsession.SyncListResponse;
import at.dradatro.server.comm.resources.data.sportsession.v2.LocationUpdateRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailResponse;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionUploadRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionUploadResponse;
import at.dradatro.server.comm.resources.data.user.MeRequest;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.callbacks.SyncListener;
import com.dradatro.android.webservice.constants.Service;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Webservice as the app starts it (the manifest's Application, its base URL setting pointed at the
 * stub server), each call waited for on the HTTP worker.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebserviceTest {
    /**
     * Started before each test and stopped after it. Tests also use it to register handlers and to
     * read the requests it logged.
     */
    private StubServer server;

    /**
     * Carries the request bean into Webservice and keeps the response bean that Webservice sets.
     * The response field is volatile because the worker thread writes it and the test thread reads
     * it after await.
     */
    private static final class Helper<Q, R> implements WebserviceHelper<Q, R> {
        final Q request;
        volatile R response;

        Helper(Q request) {
            this.request = request;
        }

        public Q getRequest() {
            return request;
        }

        public void setResponse(R response) {
            this.response = response;
        }
    }

    /** The first outcome of a call; a sync's end counts too. */
    private static final class Outcome implements SyncListener {
        /**
         * The latch counts down once, so await returns after the first callback of any kind. Later
         * callbacks still update the fields.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile int status;
        volatile Object result;
        volatile boolean failed;
        /**
         * Counts onSyncFinished calls, so a test can check later that a sync ended exactly once.
         */
        volatile int finished;

        public void onSuccess(int status, Object result) {
            this.status = status;
            this.result = result;
            done.countDown();
        }

        /**
         * The code becomes the status and failed is set. The exception and body are not kept.
         */
        public void onError(int code, Exception exception, String body) {
            status = code;
            failed = true;
            done.countDown();
        }

        public void onSyncFinished() {
            finished++;
            done.countDown();
        }

        public void onCancelled() {
            // A cancellation is recorded only as the CANCELLED status, and failed stays false.
            status = HttpRequestTask.CANCELLED;
            done.countDown();
        }

        /**
         * Progress and status text are ignored, since only the outcome matters here.
         */
        public void updateProgress(int progress) {
        }

        public void updateProgress(int current, int max) {
        }

        public void updateStatusText(int id, String text) {
        }

        /**
         * Fails the test with "no answer" if no callback arrives within 10 seconds. It returns
         * itself so a field can be read in the same expression.
         */
        Outcome await() throws InterruptedException {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void startApp() throws Exception {
        // A new server for each test, so users, routes and logged requests do not carry over
        // between tests.
        server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
        // The property has to be set before getApplication, which with lazy loading creates the
        // application that reads the base URL.
        System.setProperty("webservice.baseUrl", server.getBaseUrl());
        RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that a later test class does not pick up this server's URL.
        System.clearProperty("webservice.baseUrl");
    }

    @Test
    public void aNewUserLogsInAndUpdatesTheProfileAlsoAfterARestart() throws Exception {
        // The registration reply also carries the new user's data, whose id the profile update
        // below needs.
        Helper<RegisterUserRequest, RegisterUserResponse> register = new Helper<>(bean("{\"email\":\"ann@example.org\",\"password\":\"pw\",\"userData\":{\"firstName\":\"Ann\"}}", RegisterUserRequest.class));
        Outcome registered = new Outcome();
        Webservice.registerUser(register, registered);
        assertEquals(200, registered.await().status);

        Outcome login = new Outcome();
        // The login's response carries the session token that is stored below for the restart.
        Webservice.login(loginHelper(), null, login);
        assertEquals(200, login.await().status);
        String token = ((LoginUserResponse) login.result).getSessionToken();

        UserData profile = bean("{\"firstName\":\"Anna\",\"lastName\":\"Berg\"}", UserData.class);
        // The update is addressed to this user's id. The stub server answers 404 for another
        // user's id.
        profile.setId(register.response.getUserData().getId());
        Outcome updated = new Outcome();
        Webservice.updateUser(new Helper<UserData, Void>(profile), updated);
        assertEquals(200, updated.await().status);
        assertEquals("Berg", me().getUserData().getLastName());

        // the next start takes up the stored token; it has no credentials to log in again
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.set(token);
        // Clearing the in-memory token leaves the stored setting as the only place onCreate can
        // take the session from.
        Webservice.setSessionToken(null);
        // Runs the application's start-up again in the same process, as a restart would.
        RuntimeEnvironment.getApplication().onCreate();
        profile.setLastName("Brook");
        Outcome again = new Outcome();
        Webservice.updateUser(new Helper<UserData, Void>(profile), again);
        assertEquals(200, again.await().status);
        assertEquals("Brook", me().getUserData().getLastName());
        // Both fields of the profile, which is sent again in full, are stored.
        assertEquals("Anna", me().getUserData().getFirstName());
    }

    @Test
    public void aSeededRouteIsFoundAndItsTraceFetched() throws Exception {
        // Routes are seeded through the stub server's admin path with a plain unsigned POST, and
        // the reply gives the new route's id.
        String id = new Gson().fromJson(post("admin/routes", "{\"entry\":{\"name\":\"Ring\",\"sportType\":3,\"distance\":5200,\"startLatitude\":48.2,\"startLongitude\":16.37},"
                + "\"points\":[[48.2,16.37,170],[48.21,16.38,175]]}"), JsonObject.class).get("id").getAsString();

        // The box spans latitudes 48.1 to 48.3 and longitudes 16.3 to 16.4 in millionths of a
        // degree, around the seeded start at 48.2, 16.37. The top left corner has the larger
        // latitude.
        Helper<RouteSearchRequest, RouteSearchResponse> search = new Helper<>(bean("{\"topLeftLatitude\":48300000,\"topLeftLongitude\":16300000,"
                + "\"bottomRightLatitude\":48100000,\"bottomRightLongitude\":16400000}", RouteSearchRequest.class));
        Outcome found = new Outcome();
        Webservice.searchRoutes(search, found);
        assertEquals(200, found.await().status);
        assertEquals(id, ((RouteSearchResponse) found.result).getRoutes().get(0).getId());

        // a GET that carries no body
        Helper<Void, RouteTraceResponse> trace = new Helper<>(null);
        Outcome traced = new Outcome();
        // The route id goes into the path, and the seeded route has two points.
        Webservice.getRouteTrace(trace, id, traced);
        assertEquals(200, traced.await().status);
        assertEquals(2, trace.response.getPoints().size());
    }

    @Test
    public void aPurchaseLogsInAndItsSessionServesMyFitnessPalAndPromoCodes() throws Exception {
        registerAnn();
        // With a login helper set, Webservice can log in with these credentials on its own, as the
        // purchase below needs.
        Webservice.setLoginHelper(loginHelper());
        PurchaseStoryRunRequest purchase = bean("{\"storyRunKey\":\"run1\",\"currency\":\"EUR\",\"price\":2.99}", PurchaseStoryRunRequest.class);
        // The purchase data is a Base64 encoding of a JSON object.
        purchase.setPurchaseData(Base64.getEncoder().encodeToString("{\"purchaseToken\":\"t1\",\"purchaseState\":0}".getBytes("UTF-8")));
        Outcome purchased = new Outcome();
        Webservice.purchaseStoryRun(true, new Helper<PurchaseStoryRunRequest, PurchaseStoryRunResponse>(purchase), purchased);
        assertEquals(200, purchased.await().status);
        // Apart from the HTTP 200 above, the reply's own status field is 0.
        assertEquals(0, ((PurchaseStoryRunResponse) purchased.result).getStatus());

        // these need the session of the purchase's login
        ConnectMfpRequest connect = new ConnectMfpRequest();
        connect.setAccessToken("mfp-token");
        Outcome connected = new Outcome();
        Webservice.connectMfp(new Helper<ConnectMfpRequest, ConnectMfpResponse>(connect), connected);
        assertTrue(((ConnectMfpResponse) connected.await().result).getConnected());
        Outcome disconnected = new Outcome();
        Webservice.disconnectMyFitnessPal(disconnected);
        assertEquals(200, disconnected.await().status);
        // The last logged request shows the path the disconnect used.
        assertEquals("ext/mfp/disconnect", last().path);

        // an unknown promo code comes back as error 1
        RedeemPromoCodeRequest redeem = new RedeemPromoCodeRequest();
        redeem.setPromoCode("NOSUCHCODE");
        Outcome redeemed = new Outcome();
        Webservice.redeemPromoCode(new Helper<>(redeem), false, redeemed);
        assertTrue(redeemed.await().failed);
        // For an unknown code the stub server replies with statusCode 1. This arrives as an error,
        // so failed is set and the status is 1 rather than an HTTP status.
        assertEquals(1, redeemed.status);
    }

    @Test
    public void aSharedActivityIsPostedToFacebookWithItsImage() throws Exception {
        CombinedSocialMediaRequest share = bean("{\"text\":\"Rode the ring\",\"url\":\"http://127.0.0.1/s/1\"}", CombinedSocialMediaRequest.class);
        Outcome shared = new Outcome();
        // Posts the share text and URL to the stub server's social/combined path, and the raw
        // reply is then handed to the Facebook call.
        Webservice.postCombinedSocialMedia(new Service("social/combined"), new Helper<CombinedSocialMediaRequest, CombinedSocialMediaPostResponse>(share), shared);
        String raw = ((CombinedSocialMediaPostResponse) shared.await().result).getRawResponse();

        Outcome posted = new Outcome();
        // Posts the image file with the Facebook token, and the stub server logs the request on
        // fb/feed.
        Webservice.postFileToFacebook(raw, image().getPath(), "fb-token", posted);
        assertEquals(200, posted.await().status);
        assertEquals("{\"id\":\"1\"}", posted.result);
        StubServer.LoggedRequest feed = last();
        assertEquals("fb/feed", feed.path);
        // The token and the message go into the query, with spaces in the message encoded as +.
        // The image goes in the multipart body as the source part.
        assertTrue(feed.query.startsWith("access_token=fb-token&message=Rode+the+ring"));
        assertTrue(feed.body.contains("name=\"source\""));

        // a reply whose Facebook part gives no URL answers with an error
        Outcome refused = new Outcome();
        Webservice.postFileToFacebook("{\"facebook\":{\"post\":{}}}", null, "fb-token", refused);
        assertTrue(refused.await().failed);
    }

    @Test
    public void anUploadedSessionKeepsItsPhotoInTheSyncAndALiveSessionTakesLocations() throws Exception {
        registerAnn();
        Webservice.setLoginHelper(loginHelper());
        GeotaggedPhotoBean photo = bean("{\"latitude\":48.2,\"longitude\":16.37,\"timestamp\":1000}", GeotaggedPhotoBean.class);
        // The photo bean points at the temp file, which is uploaded after the session.
        photo.setPhotoFile(image());
        Outcome uploaded = new Outcome();
        Webservice.uploadRunSession(new Helper<RunSessionUploadRequest, RunSessionUploadResponse>(bean("{\"session\":{\"startTime\":1000,\"distance\":5200}}", RunSessionUploadRequest.class)),
                true, Collections.singletonList(photo), uploaded);
        // The new session id from the upload reply must also have been written into the photo
        // bean.
        int sessionId = ((RunSessionUploadResponse) uploaded.await().result).getRunSessionId();
        assertEquals(sessionId, photo.getServerSessionId());
        // the photo goes out after the session's reply: wait for it, as an abort cancels what is queued
        for (int i = 0; i < 100 && !last().path.equals("assets/photos"); i++) {
            Thread.sleep(50);
        }

        // an earlier sync that was aborted does not refuse this one
        Webservice.setSyncAborted(true);
        // This helper receives the synced session's detail. Its photos array holds the id of the
        // session uploaded above.
        Helper<RunSessionDetailRequest, RunSessionDetailResponse> details = new Helper<>(new RunSessionDetailRequest());
        Outcome sync = new Outcome();
        Webservice.syncSessions(new Helper<SyncListRequest, SyncListResponse>(bean("{\"from\":0}", SyncListRequest.class)), details, sync);
        assertFalse(sync.await().failed);
        // The photo's session id comes back inside the synced session JSON and is compared as a
        // string.
        JsonObject synced = details.response.getSession().getAsJsonArray("photos").get(0).getAsJsonObject();
        assertEquals(String.valueOf(sessionId), synced.get("runSessionId").getAsString());

        Outcome started = new Outcome();
        // Starting a live session answers with its id as an Integer result, which the location
        // update then takes.
        Webservice.startRunSession(new Helper<RunSessionStartRequest, Integer>(bean("{\"sportType\":3,\"startTime\":2000}", RunSessionStartRequest.class)), started);
        int liveId = (Integer) started.await().result;
        Outcome located = new Outcome();
        Webservice.updateLocation(new Helper<LocationUpdateRequest, LocationUpdateResponse>(bean("{\"points\":[[48.2,16.37,170]]}", LocationUpdateRequest.class)), liveId, located);
        assertEquals(200, located.await().status);
        // failed is checked as well, because an error callback would also release the latch.
        assertFalse(located.failed);
        // everything queued before has run by now: the sync ended once
        assertEquals(1, sync.finished);
    }

    @Test
    public void aRoutesSyncCancelledBehindAHeldRequestAnswersAndTheNextOneIsSent() throws Exception {
        // Released by the handler once the worker is inside the held request.
        CountDownLatch entered = new CountDownLatch(1);
        // The handler blocks on this future. orTimeout ends the wait after 10 s, so a failing test
        // does not leave a server thread hanging.
        CompletableFuture<String> release = new CompletableFuture<String>().orTimeout(10, TimeUnit.SECONDS);
        server.open("POST", "hold", call -> {
            entered.countDown();
            return release.join();
        });
        // This call keeps the HTTP worker busy, so the routes sync below is queued behind it.
        Webservice.postCombinedSocialMedia(new Service("hold"), new Helper<CombinedSocialMediaRequest, CombinedSocialMediaPostResponse>(new CombinedSocialMediaRequest()), new Outcome());
        // Waits until the held request has reached the server before more calls are queued.
        assertTrue(entered.await(10, TimeUnit.SECONDS));

        // a failing history sync aborts what is queued
        Outcome cancelled = new Outcome();
        Webservice.getRoutesList(new Helper<RouteSyncRequest, at.dradatro.server.comm.resources.data.routes.SyncListResponse>(new RouteSyncRequest()), cancelled);
        // Aborting while the sync still waits in the queue cancels it, and the listener gets
        // onCancelled.
        Webservice.setSyncAborted(true);
        assertEquals(HttpRequestTask.CANCELLED, cancelled.await().status);

        // Lets the held request answer, then clears the abort flag so the next sync is sent.
        release.complete("{}");
        Webservice.setSyncAborted(false);
        Outcome synced = new Outcome();
        Webservice.getRoutesList(new Helper<RouteSyncRequest, at.dradatro.server.comm.resources.data.routes.SyncListResponse>(new RouteSyncRequest()), synced);
        assertEquals(200, synced.await().status);
    }

    @Test
    public void withTheServerStoppedACallEndsInMinus500() throws Exception {
        // With the stub server stopped the connection itself fails, which Webservice reports as
        // error -500.
        server.stop();
        Outcome outcome = new Outcome();
        Webservice.fetchConfig(outcome);
        assertTrue(outcome.await().failed);
        assertEquals(-500, outcome.status);
    }

    /**
     * Builds request beans from JSON with Gson, which fills the fields directly rather than
     * through setters.
     */
    private static <T> T bean(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    private static Helper<LoginUserRequest, LoginUserResponse> loginHelper() {
        // Uses the same credentials as registerAnn and as the first test's registration.
        return new Helper<>(bean("{\"email\":\"ann@example.org\",\"password\":\"pw\"}", LoginUserRequest.class));
    }

    /**
     * Each test starts with an empty server, so the tests that log in first register the user the
     * login helper names.
     */
    private void registerAnn() throws Exception {
        Outcome registered = new Outcome();
        Webservice.registerUser(new Helper<RegisterUserRequest, RegisterUserResponse>(bean("{\"email\":\"ann@example.org\",\"password\":\"pw\"}", RegisterUserRequest.class)), registered);
        assertEquals(200, registered.await().status);
    }

    /**
     * Fetches the current profile through Webservice with the session in use.
     */
    private MeResponse me() throws Exception {
        Helper<MeRequest, MeResponse> me = new Helper<>(new MeRequest());
        Outcome outcome = new Outcome();
        Webservice.getMe(me, outcome);
        assertEquals(200, outcome.await().status);
        return me.response;
    }

    /**
     * Returns the most recent request the stub server logged. It throws if nothing has been logged
     * yet.
     */
    private StubServer.LoggedRequest last() {
        return server.getRequests().get(server.getRequests().size() - 1);
    }

    /**
     * Writes a few bytes to a temp .jpg file, deleted when the JVM exits, for the photo and
     * Facebook uploads.
     */
    private static File image() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        return file;
    }

    /**
     * Sends an unsigned raw POST, used to seed data through admin paths, and returns the reply
     * body. It throws on an error status, as getInputStream then does.
     */
    private String post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }
}
