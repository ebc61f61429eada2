/*
 * Drives the account flows end to end against a local stub HTTP server. Sessions are first seeded
 * on the server through Webservice; then the launcher activity logs in, the main screen offers the
 * first history sync, and the test answers its dialogs and checks what lands in the settings and
 * the content provider. Server calls finish on a worker and hand their results to the main looper,
 * so the helpers await answers with a latch and poll conditions while idling the looper. Each test
 * gets a fresh server on a free port, whose address reaches the app through a system property.
 */
package com.dradatro.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.sportsession.LocationUpdateResponse;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionStartRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.LocationUpdateRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionEndRequest;

import com.dradatro.android.activities.BoltLoginActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.sharing.provider.Facebook;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.interfaces.FacebookAppInterface;
import com.dradatro.android.net.DradatroWebserviceDataWrapper;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.WebserviceHelper;
import com.dradatro.android.webservice.callbacks.NetworkListener;
import com.facebook.Session;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubserver.StubServer;

/**
 * The account jobs against the stub server: login at start, the first history sync with its
 * question and error dialogs, and logout.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserHelperTest {
    /**
     * Rebuilt in startApp for every test. The settings and the user come from the app-wide view
     * model singleton, so changes to them are seen by the code under test.
     */
    private StubServer server;
    private Activity activity;
    private DradatroSettingsViewModel settings;
    private User user;

    @Before
    public void startApp() throws Exception {
        // Port 0 lets the stub pick a free port, which is read back through getBaseUrl.
        server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
        System.setProperty("webservice.baseUrl", server.getBaseUrl());
        // With lazy application loading, the application is only created here, after the base URL
        // property is set.
        RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        settings = DradatroViewModel.getInstance().getSettingsViewModel();
        user = settings.getUserSettings();
        // A logged-in account whose credentials match what annWithSessions registers on the stub.
        user.loginType.set(User.LOGIN_TYPE_DRADATRO);
        user.email.set("ann@example.org");
        user.password.set("pw");
    }

    @After
    public void stopServer() {
        // Clears the static Facebook session state that the logout test sets, then stops the
        // server and clears the property, so no test sees another's login or address.
        Session.setAccount(null, null);
        Session.setActiveSession(null);
        server.stop();
        System.clearProperty("webservice.baseUrl");
    }

    @Test
    public void theLauncherLogsInAndTheFirstHistorySyncStoresTheUsersSessionsOnOk() throws Exception {
        // a live session with two points, and one ended after 10 minutes and 5.2 km
        int[] ids = annWithSessions(2);
        // The location update goes to the first session and the end request to the second, so the
        // sync has to fetch one session with a trace and one finished session.
        LocationUpdateRequest points = new Gson().fromJson("{\"points\":[[48.2,16.37,170],[48.21,16.37,172]]}", LocationUpdateRequest.class);
        await(listener -> Webservice.updateLocation(new Helper<LocationUpdateRequest, LocationUpdateResponse>(points), ids[0], listener));
        RunSessionEndRequest end = new Gson().fromJson("{\"endTime\":602000,\"distance\":5200,\"duration\":600000}", RunSessionEndRequest.class);
        await(listener -> Webservice.endRunSession(new Helper<RunSessionEndRequest, Void>(end), ids[1], listener));
        // Counting the seeding requests lets paths() look only at what the launch and the sync
        // send.
        int seeded = server.getRequests().size();

        Intent main = launch();
        AlertDialog question = dialogSaying(R.string.sync_session_dialog_description);
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress bar's maximum is the number of sessions on the server, two here.
        assertEquals(2, progress.getMax());
        waitFor(() -> shadowOf(progress).hasBeenDismissed());
        assertNotNull(settings.getGeneralSettings().webserviceAccessToken.get());
        assertTrue(settings.getAppSettings().routesListUpdatedAt.get() > 0);
        // Sorting removes any dependence on the order in which the requests arrive: two logins,
        // the route sync, one detail request per session and the session list.
        assertEquals(Arrays.asList("auth/login", "auth/login", "routes/sync", "sessions/" + ids[0], "sessions/" + ids[1], "sessions/list"), paths(seeded));
        assertTrue(settings.getAppSettings().initialOnlineHistorySync.get());
        // Ordered by startTime, the first row is the session started at 1000 with the two-point
        // trace, and the second is the one ended with 600000 ms and 5200.
        Cursor rows = activity.getContentResolver().query(DradatroContentProvider.sessionsUri, new String[] { "_ID", "serverSessionId", "runtime", "distance" }, null, null, "startTime");
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals(ids[0], rows.getInt(1));
        // The trace rows link to the local row id of the session, not to its server id.
        Cursor trace = activity.getContentResolver().query(DradatroContentProvider.sessionGpsUri, new String[] { "latitude" }, "internalSessionId=?", new String[] { rows.getString(0) }, "_ID");
        assertEquals(2, trace.getCount());
        trace.moveToLast();
        assertEquals(48.21f, trace.getFloat(0), 0.0001f);
        rows.moveToNext();
        assertEquals(600000, rows.getLong(2));
        assertEquals(5200, rows.getInt(3));

        // done once, it is not offered again
        int requests = server.getRequests().size();
        // Starts the main screen again with the same intent; with initialOnlineHistorySync set,
        // the only request expected is the route sync.
        Robolectric.buildActivity(NavigatorActivity.class, main).setup();
        waitFor(() -> server.getRequests().size() > requests);
        // The extra wait gives any later login or session request time to arrive before the list
        // is checked.
        Thread.sleep(300);
        assertEquals(Arrays.asList("routes/sync"), paths(requests));
    }

    @Test
    public void aHistorySyncThatLosesTheConnectionShowsOneDialogAndEnds() throws Exception {
        annWithSessions(3);
        launch();
        AlertDialog question = dialogSaying(R.string.sync_session_dialog_description);
        // Stopping the server after the question shows and before it is answered makes the sync
        // requests fail, while the login has already succeeded.
        server.stop();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogSaying(R.string.network_error);
        // Waits until the progress dialog has been shown and dismissed, so the sync has ended
        // before the dialogs are counted. The exact-class check below leaves ProgressDialog, a
        // subclass of AlertDialog, out of the count.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && shadowOf(dialog).hasBeenDismissed()));
        // the two details the abort took off the queue end the sync without a dialog of their own
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.getClass() == AlertDialog.class
                && shadowOf((AlertDialog) dialog).getTitle().toString().equals(activity.getString(R.string.error_sync_failed_title))).count());
    }

    @Test
    public void aFailedHistorySyncTellsAServerErrorFromNoConnection() throws Exception {
        // No account is registered in this test and the password differs anyway, so the login
        // fails with a server answer, and the sync reports a server error, not a lost connection.
        Webservice.setLoginHelper(DradatroWebserviceDataWrapper.createLoginHelper("ann@example.org", "unknown"));
        UserHelper.startSessionHistorySync(activity, user);
        assertEquals(activity.getString(R.string.error_sync_failed_title), shadowOf(dialogSaying(R.string.network_error_server)).getTitle().toString());

        // With the server gone, the same call cannot connect, which gives the plain network error,
        // and the first-sync flag stays unset after both failures.
        server.stop();
        UserHelper.startSessionHistorySync(activity, user);
        dialogSaying(R.string.network_error);
        assertFalse(settings.getAppSettings().initialOnlineHistorySync.get());
    }

    @Test
    public void logoutClearsTheTokenTheSessionTheUserAndTheFacebookLogin() {
        // A fake Facebook account and token, so that authorize yields a token for the user to
        // hold.
        Session.setAccount("10", "fb-token");
        FacebookAppInterface facebook = Facebook.getInstance(activity);
        facebook.authorize(activity, null);
        user.fbAccessToken.set(facebook.getToken());
        settings.getGeneralSettings().webserviceAccessToken.set("token");
        Webservice.setAccessToken("token");
        settings.getAppSettings().routesListUpdatedAt.set(5L);

        new DradatroUserHelper().logout(activity);
        assertNull(Webservice.getSessionToken());
        assertNull(settings.getGeneralSettings().webserviceAccessToken.get());
        assertFalse(user.isUserLoggedIn());
        assertEquals("", user.email.get());
        assertEquals(0L, settings.getAppSettings().routesListUpdatedAt.get().longValue());
        assertNull(facebook.getToken());
    }

    /**
     * Minimal WebserviceHelper that hands a fixed request to Webservice and drops the typed
     * response, since these tests take their results from the NetworkListener instead.
     */
    private static final class Helper<Q, R> implements WebserviceHelper<Q, R> {
        private final Q request;

        Helper(Q request) {
            this.request = request;
        }

        public Q getRequest() {
            return request;
        }

        public void setResponse(R response) {
        }
    }

    /** Ann registered on the server with as many sessions started; their ids. */
    private static int[] annWithSessions(int count) throws InterruptedException {
        await(listener -> Webservice.registerUser(new Helper<>(new Gson().fromJson("{\"email\":\"ann@example.org\",\"password\":\"pw\"}", RegisterUserRequest.class)), listener));
        Webservice.setLoginHelper(DradatroWebserviceDataWrapper.createLoginHelper("ann@example.org", "pw"));
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            // Start times of 1000, 2000 and so on keep the sessions in start order, which the
            // sessions query sorts by.
            RunSessionStartRequest session = new Gson().fromJson("{\"sportType\":3,\"startTime\":" + (i + 1) * 1000 + "}", RunSessionStartRequest.class);
            // await returns the listener's result; for a started session, that is its server id as
            // an Integer.
            ids[i] = (Integer) await(listener -> Webservice.startRunSession(new Helper<RunSessionStartRequest, Integer>(session), listener));
        }
        return ids;
    }

    /** The launcher, which logs in and opens the main screen; the main screen's intent. */
    private static Intent launch() {
        // The launcher is expected to log in and start NavigatorActivity, and its recorded intent
        // is replayed to build the main screen.
        Robolectric.buildActivity(BoltLoginActivity.class).setup();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NavigatorActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(NavigatorActivity.class, main).setup();
        return main;
    }

    interface Call {
        void send(NetworkListener listener);
    }

    /** The result of a call that succeeded. */
    private static Object await(Call call) throws InterruptedException {
        // The array lets the anonymous listener store a result that the waiting thread reads after
        // the latch opens.
        CountDownLatch done = new CountDownLatch(1);
        Object[] answer = {null};
        call.send(new NetworkListener() {
            public void onSuccess(int code, Object result) {
                answer[0] = result;
                done.countDown();
            }

            public void onError(int code, Exception exception, String body) {
                // An error only opens the latch, so a failed call returns null instead of failing
                // here.
                done.countDown();
            }
        });
        assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
        return answer[0];
    }

    /** The sorted paths of the requests the stub received after the first ones. */
    private List<String> paths(int first) {
        return server.getRequests().subList(first, server.getRequests().size()).stream().map(request -> request.path).sorted().collect(Collectors.toList());
    }

    /** The UI thread runs what the HTTP worker hands it until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper runs the callbacks the worker posted before the condition is
            // checked; the 10 s deadline is tested only after a false result.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private AlertDialog dialogSaying(int messageId) throws InterruptedException {
        String message = activity.getString(messageId);
        // Matches only a showing dialog whose message equals the resource text, so an earlier or
        // dismissed dialog does not end the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
