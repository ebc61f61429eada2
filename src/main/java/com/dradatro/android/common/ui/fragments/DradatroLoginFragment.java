/*
 * Runs the login page. onClick checks the typed e-mail and password and then starts the server
 * login, while loginWithFacebook starts the login with a Facebook token. Both pass a LoginListener
 * that carries the login type and the credentials. On the login response the listener requests the
 * user's profile with itself as listener. On the profile it fills the stored user, saves the
 * session token, and on the UI thread starts the post-login flow and finishes the activity. On an
 * error it re-enables the button and shows a dialog chosen by the status code.
 */
package com.dradatro.android.common.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.ui.layout.Dialogs;
import com.dradatro.android.common.ui.util.PostLoginFlowHelper;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.NetworkListener;

/**
 * The login page: the app server's login with e-mail and password, or with a Facebook token, then
 * the user's profile. The user is stored with the session token and the flow after the login
 * starts; a failure is told and leaves the user logged out.
 */
public class DradatroLoginFragment extends Fragment implements View.OnClickListener
{
    private EditText email;
    private EditText password;
    /**
     * The button and the progress view are switched together by showProgress, so no second login
     * can be started while one runs.
     */
    private View loginButton;
    private View progress;

    public static DradatroLoginFragment newInstance()
    {
        return new DradatroLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        email = (EditText) view.findViewById(R.id.login_email);
        password = (EditText) view.findViewById(R.id.login_password);
        progress = view.findViewById(R.id.login_progress);
        loginButton = view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view)
    {
        // The e-mail is trimmed before the check and before it is sent; the password is taken
        // exactly as typed, so spaces count.
        String emailText = email.getText().toString().trim();
        String passwordText = password.getText().toString();
        // Each click marks only the first failing check. For example, a malformed e-mail hides a
        // missing password until the e-mail matches.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches())
        {
            email.setError(getString(R.string.registration_invalid_email));
        }
        else if (passwordText.length() == 0)
        {
            password.setError(getString(R.string.registration_required));
        }
        else
        {
            showProgress(true);
            // An e-mail login passes null as the second helper, and loginWithFacebook passes null
            // as the first. The credentials travel in the listener so they can be stored once the
            // profile arrives.
            Webservice.login(WebserviceDataWrapper.createLoginHelper(emailText, passwordText), null,
                    new LoginListener(getActivity(), User.LOGIN_TYPE_DRADATRO, emailText, passwordText, null, 0L));
        }
    }

    /**
     * The app server's login with the token of a Facebook sign-in.
     */
    public void loginWithFacebook(String accessToken, long expirationTime)
    {
        showProgress(true);
        Webservice.login(null, WebserviceDataWrapper.createFacebookLoginHelper(accessToken),
                new LoginListener(getActivity(), User.LOGIN_TYPE_FACEBOOK, null, null, accessToken, expirationTime));
    }

    private void showProgress(boolean running)
    {
        // GONE rather than INVISIBLE frees the progress view's space while it is hidden.
        progress.setVisibility(running ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(!running);
    }

    /**
     * Hears the login, then the profile, on the HTTP worker.
     */
    private class LoginListener implements NetworkListener
    {
        /**
         * The activity is captured when the login starts, so the callbacks use it directly instead
         * of asking the fragment for it later.
         */
        private final Activity activity;
        private final int loginType;
        private final String emailText;
        private final String passwordText;
        private final String facebookToken;
        private final long facebookTokenExpiration;

        LoginListener(Activity activity, int loginType, String emailText, String passwordText, String facebookToken, long facebookTokenExpiration)
        {
            this.activity = activity;
            this.loginType = loginType;
            this.emailText = emailText;
            this.passwordText = passwordText;
            this.facebookToken = facebookToken;
            this.facebookTokenExpiration = facebookTokenExpiration;
        }

        @Override
        public void onSuccess(int statusCode, Object data)
        {
            // One listener serves two requests. A LoginUserResponse means only the login step is
            // done, so the profile is requested next with this same listener. Any other data is
            // cast as the MeResponse of that second call.
            if (data instanceof LoginUserResponse)
            {
                Webservice.getMe(WebserviceDataWrapper.createMeHelper(), this);
                return;
            }
            User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
            WebserviceDataWrapper.setUserData(user, ((MeResponse) data).getUserData());
            // Only the credentials of the chosen login type are written; the other type's stored
            // values are left as they were.
            if (loginType == User.LOGIN_TYPE_FACEBOOK)
            {
                user.fbAccessToken.set(facebookToken);
                user.fbAccessTokenExpirationTime.set(facebookTokenExpiration);
            }
            else
            {
                user.email.set(emailText);
                user.password.set(passwordText);
            }
            user.loginType.set(loginType);
            // the profile is the server's
            user.setClean();
            // The session token that Webservice holds at this point is copied into the general
            // settings.
            ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.set(Webservice.getSessionToken());
            // Starting the flow and finishing the activity are UI work, so they are posted with
            // runOnUiThread.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    new PostLoginFlowHelper(activity).startFlow();
                    activity.finish();
                }
            });
        }

        @Override
        public void onError(final int statusCode, Exception e, String response)
        {
            Log.error(ApplicationStatus.getInstance().getProjectConfiguration().getLogTag(), "DradatroLoginFragment, login failed " + statusCode + ": " + response, e);
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Re-enabling the button lets the user try again after the dialog.
                    showProgress(false);
                    // 402: wrong e-mail or password; -500: no connection.
                    int message = statusCode == 402 ? R.string.login_wrong_credentials : statusCode == -500 ? R.string.network_error : R.string.network_error_server;
                    Dialogs.showDialog(activity, Dialogs.createDialog(activity, R.string.login_failed, message, R.string.ok));
                }
            });
        }
    }
}
