/*
 * Callers set the request, listener and source, then call register, which sends the request to the
 * server. On success, logIn copies the returned user data into the stored user, stores the
 * credentials or the Facebook token, and gives Webservice the matching login helper and the
 * session token. After that the listener is told on the UI thread. On an error, a dialog chosen by
 * the status code is shown and the listener receives the code.
 */
package com.dradatro.android.common.ui.util;

import android.app.Activity;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.ui.layout.Dialogs;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.NetworkListener;

/**
 * Registers a new user on the app server. The registered user is stored and logged in with the
 * session the server gives: with e-mail and password, or with the Facebook token of a request of
 * token type "OAuth2.0". The listener hears the outcome on the UI thread; a failure is also told
 * to the user.
 */
public class RegistrationHelper
{
    public interface RegistrationListener
    {
        void onRegistrationSuccess();

        void onRegistrationFailed(int statusCode);

        void showProgress();

        void hideProgress();
    }

    private final Activity activity;
    private String registrationSource;
    /**
     * This must be set before register, because logIn reads its token type, e-mail, password and
     * access token.
     */
    private RegisterUserRequest registerUserRequest;
    /**
     * This must be set before register, because both outcomes call it.
     */
    private RegistrationListener registrationListener;

    public RegistrationHelper(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Where the registration was opened from, for the log.
     */
    public void setRegistrationSource(String registrationSource)
    {
        this.registrationSource = registrationSource;
    }

    public void setRegisterUserRequest(RegisterUserRequest registerUserRequest)
    {
        this.registerUserRequest = registerUserRequest;
    }

    public void setRegistrationListener(RegistrationListener registrationListener)
    {
        this.registrationListener = registrationListener;
    }

    public void register()
    {
        final String logTag = ApplicationStatus.getInstance().getProjectConfiguration().getLogTag();
        Log.debug(logTag, "RegistrationHelper::register, opened from " + registrationSource);
        Webservice.registerUser(WebserviceDataWrapper.createRegisterUserHelper(registerUserRequest), new NetworkListener()
        {
            @Override
            public void onSuccess(int statusCode, Object data)
            {
                // logIn finishes before the UI runnable is posted, so the user and the session are
                // stored by the time onRegistrationSuccess runs.
                logIn((RegisterUserResponse) data);
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        registrationListener.onRegistrationSuccess();
                    }
                });
            }

            @Override
            public void onError(final int statusCode, Exception e, String response)
            {
                Log.error(logTag, "RegistrationHelper::register, onError " + statusCode + ": " + response, e);
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 460: the e-mail is registered already; -500: no connection.
                        int message = statusCode == 460 ? R.string.registration_email_exists : statusCode == -500 ? R.string.network_error : R.string.network_error_server;
                        // The dialog is shown before the listener hears about the failure.
                        Dialogs.showDialog(activity, Dialogs.createDialog(activity, R.string.registration_failed, message, R.string.ok));
                        registrationListener.onRegistrationFailed(statusCode);
                    }
                });
            }
        });
    }

    private void logIn(RegisterUserResponse response)
    {
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        WebserviceDataWrapper.setUserData(user, response.getUserData());
        // Calling equals on the constant also handles a null token type, which is treated as an
        // e-mail registration.
        if ("OAuth2.0".equals(registerUserRequest.getTokenType()))
        {
            user.fbAccessToken.set(registerUserRequest.getAccessToken());
            // Webservice gets a login helper of the same kind as the credentials stored for the
            // user.
            Webservice.setFacebookLoginHelper(WebserviceDataWrapper.createFacebookLoginHelper(registerUserRequest.getAccessToken()));
            user.loginType.set(User.LOGIN_TYPE_FACEBOOK);
        }
        else
        {
            user.email.set(registerUserRequest.getEmail());
            user.password.set(registerUserRequest.getPassword());
            Webservice.setLoginHelper(WebserviceDataWrapper.createLoginHelper(registerUserRequest.getEmail(), registerUserRequest.getPassword()));
            user.loginType.set(User.LOGIN_TYPE_DRADATRO);
        }
        // the profile is the server's now
        user.setClean();
        // The session token goes both to Webservice and to the general settings, as the login page
        // also stores it.
        Webservice.setSessionToken(response.getSessionToken());
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.set(response.getSessionToken());
    }
}
