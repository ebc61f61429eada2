/*
 * Runs the profile update against a StubServer, with the webservice.baseUrl property pointing at
 * it. A user is registered, the settings user is filled in under a time zone twelve hours ahead of
 * GMT, and updateUser is called with a login helper. The last request the stub logged is parsed
 * with Gson and checked for the user path, the birthday as GMT midnight of the same calendar date,
 * the unit code and the first name. await turns each asynchronous call into a blocking one. The
 * default time zone, the server and the property are restored in finally.
 */
package com.dradatro.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.WebserviceHelper;
import com.dradatro.android.webservice.callbacks.NetworkListener;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The settings screen's profile update, as it reaches the app server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DradatroWebserviceDataWrapperTest {

    @Test
    public void theProfileUpdateLogsInAndSendsTheBirthdayDateInGmtAndTheUnit() throws Exception {
        StubServer server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
        System.setProperty("webservice.baseUrl", server.getBaseUrl());
        // Kept so that finally can restore the JVM-wide default zone for later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            // With lazy application loading on, this creates the application before the webservice
            // is used.
            RuntimeEnvironment.getApplication();
            RegisterUserRequest register = new Gson().fromJson("{\"email\":\"ann@example.org\",\"password\":\"pw\"}", RegisterUserRequest.class);
            // The helper only supplies the request; the response is taken from await's result
            // instead.
            RegisterUserResponse registered = (RegisterUserResponse) await(listener -> Webservice.registerUser(new WebserviceHelper<RegisterUserRequest, RegisterUserResponse>() {
                public RegisterUserRequest getRequest() {
                    return register;
                }

                public void setResponse(RegisterUserResponse response) {
                }
            }, listener));

            // a device twelve hours ahead of GMT, where the birthday's midnight is the day before in GMT
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
            User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
            // The id the stub assigned at registration, so the update goes to users/<that id>.
            user.id.set(registered.getUserData().getId());
            user.firstName.set("Ann");
            // Built after the zone change, so it is midnight of 10 May 1990 in Auckland (months
            // count from 0). That instant is noon on 9 May in GMT.
            user.birthday.set(new GregorianCalendar(1990, 4, 10));
            // The setting 2 is expected to travel as unit 1.
            user.unitSystemDistance.set(2);
            Webservice.setLoginHelper(DradatroWebserviceDataWrapper.createLoginHelper("ann@example.org", "pw"));
            // The update answers with no result, so await returns the HTTP status instead.
            assertEquals(200, await(listener -> Webservice.updateUser(DradatroWebserviceDataWrapper.getUserUpdateHelper(user), listener)));

            // The update is the last logged request, after the registration.
            StubServer.LoggedRequest update = server.getRequests().get(server.getRequests().size() - 1);
            assertEquals("users/" + user.id.get(), update.path);
            UserData sent = new Gson().fromJson(update.body, UserData.class);
            GregorianCalendar gmt = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            // clear resets every field, including the time of day, so the expected value is
            // exactly 00:00 GMT on 10 May 1990. The sent birthday keeps the calendar date, not the
            // Auckland instant.
            gmt.clear();
            gmt.set(1990, 4, 10);
            assertEquals(gmt.getTimeInMillis(), sent.getBirthday().longValue());
            assertEquals(1, sent.getUnit().intValue());
            assertEquals("Ann", sent.getFirstName());
        } finally {
            TimeZone.setDefault(zone);
            server.stop();
            System.clearProperty("webservice.baseUrl");
        }
    }

    /**
     * Starts one asynchronous call with the listener that await supplies.
     */
    interface Call {
        void send(NetworkListener listener);
    }

    /** The result of a successful call, or its status where the result is null. */
    private static Object await(Call call) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array, because the anonymous listener cannot assign a local variable.
        Object[] outcome = new Object[1];
        call.send(new NetworkListener() {
            public void onSuccess(int status, Object result) {
                // A null result is replaced by the status, so calls without a body still return a
                // value to compare.
                outcome[0] = result == null ? (Object) status : result;
                done.countDown();
            }

            public void onError(int code, Exception exception, String body) {
                // An error only releases the latch, leaving the outcome null for the caller's
                // assertions.
                done.countDown();
            }
        });
        // Fails the test if neither callback arrives within 10 seconds.
        assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
        return outcome[0];
    }
}
