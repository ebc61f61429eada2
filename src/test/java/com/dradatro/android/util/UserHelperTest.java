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
import android.os.Looper;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionStartRequest;

import com.dradatro.android.common.sharing.provider.Facebook;
import com.dradatro.android.common.viewmodel.User;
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

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The account jobs against the stub server: login at start, the first history sync with its
 * question and error dialogs, and logout.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserHelperTest {
    private StubServer server;
    private Activity activity;
    private DradatroSettingsViewModel settings;
    private User user;

    @Before
    public void startApp() throws Exception {
        server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
        System.setProperty("webservice.baseUrl", server.getBaseUrl());
        RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        settings = DradatroViewModel.getInstance().getSettingsViewModel();
        user = settings.getUserSettings();
        user.loginType.set(User.LOGIN_TYPE_DRADATRO);
        user.email.set("ann@example.org");
        user.password.set("pw");
    }

    @After
    public void stopServer() {
        Session.setAccount(null, null);
        Session.setActiveSession(null);
        server.stop();
        System.clearProperty("webservice.baseUrl");
    }

    @Test
    public void theLoginAtStartSyncsTheRoutesAndTheFirstHistorySyncFetchesEachSessionOnOk() throws Exception {
        await(listener -> Webservice.registerUser(new Helper<>(new Gson().fromJson("{\"email\":\"ann@example.org\",\"password\":\"pw\"}", RegisterUserRequest.class)), listener));
        Webservice.setLoginHelper(DradatroWebserviceDataWrapper.createLoginHelper("ann@example.org", "pw"));
        for (int i = 1; i <= 2; i++) {
            RunSessionStartRequest session = new Gson().fromJson("{\"sportType\":3,\"startTime\":" + i * 1000 + "}", RunSessionStartRequest.class);
            await(listener -> Webservice.startRunSession(new Helper<RunSessionStartRequest, Integer>(session), listener));
        }

        assertEquals(200, await(listener -> UserHelper.loginToWebservice(activity, listener)));
        assertNotNull(Webservice.getSessionToken());
        assertEquals(Webservice.getSessionToken(), settings.getGeneralSettings().webserviceAccessToken.get());
        assertTrue(settings.getAppSettings().routesListUpdatedAt.get() > 0);

        UserHelper.startSessionHistorySync(activity, user);
        AlertDialog question = dialogSaying(R.string.sync_session_dialog_description);
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, progress.getMax());
        waitFor(() -> shadowOf(progress).hasBeenDismissed());
        assertEquals(2, server.getRequests().stream().filter(request -> request.path.matches("sessions/\\d+")).count());
        assertTrue(settings.getAppSettings().initialOnlineHistorySync.get());

        // done once, it is not offered again
        int requests = server.getRequests().size();
        UserHelper.startSessionHistorySync(activity, user);
        assertEquals(requests, server.getRequests().size());
    }

    @Test
    public void aFailedHistorySyncTellsAServerErrorFromNoConnection() throws Exception {
        Webservice.setLoginHelper(DradatroWebserviceDataWrapper.createLoginHelper("ann@example.org", "unknown"));
        UserHelper.startSessionHistorySync(activity, user);
        assertEquals(activity.getString(R.string.error_sync_failed_title), shadowOf(dialogSaying(R.string.network_error_server)).getTitle().toString());

        server.stop();
        UserHelper.startSessionHistorySync(activity, user);
        dialogSaying(R.string.network_error);
        assertFalse(settings.getAppSettings().initialOnlineHistorySync.get());
    }

    @Test
    public void logoutClearsTheTokenTheSessionTheUserAndTheFacebookLogin() {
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

    interface Call {
        void send(NetworkListener listener);
    }

    /** The status of a call that succeeded. */
    private static int await(Call call) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        int[] status = {0};
        call.send(new NetworkListener() {
            public void onSuccess(int code, Object result) {
                status[0] = code;
                done.countDown();
            }

            public void onError(int code, Exception exception, String body) {
                done.countDown();
            }
        });
        assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
        return status[0];
    }

    /** The UI thread runs what the HTTP worker hands it until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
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
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
