/*
 * Collects registration data through a RegistrationFragment and either registers a new account or,
 * in update-only mode, writes the form into the current user's settings and updates them on the
 * server. The fragment is created once, with the launching intent's data URI and extras as its
 * arguments, and is looked up by tag after the activity is recreated. A submission starts from the
 * menu item or, in update-only mode, from back or up. showProgress sets the registering flag that
 * blocks repeated submissions until hideProgress clears it. New registrations go through
 * RegistrationHelper with this activity as listener, while updates call Webservice.updateUser
 * directly. Both paths end in onRegistrationSuccess, which tracks, sets RESULT_OK and finishes, or
 * in onRegistrationFailed, which tags the failure and hides progress.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.R;
import com.dradatro.android.common.localytics.LocalyticsConstants;
import com.dradatro.android.common.sharing.provider.Facebook;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.fragments.RegistrationFragment;
import com.dradatro.android.common.ui.layout.Dialogs;
import com.dradatro.android.common.ui.util.RegistrationHelper;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class RegistrationActivity extends DradatroBaseFragmentActivity implements RegistrationHelper.RegistrationListener
{
    private RegistrationFragment registrationFragment;
    private String lastScreenShown;

    /**
     * Shown and hidden together by showProgress and hideProgress, each time through runOnUiThread.
     */
    View progressContainer;
    ProgressBar progressBar;

    /**
     * Settings model of the current user, fetched once when the activity is constructed;
     * update-only submissions write the form values into it, and onRegistrationSuccess reads its
     * loginType for tracking.
     */
    final User userSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
    /**
     * Set to the request when a token-based registration is built and to null for a password
     * registration; the success and failure handlers report the sign-in method as "Facebook" when
     * it is non-null and "Email" otherwise.
     */
    private RegisterUserRequest pendingRequest;
    private boolean updateOnly = false;
    /**
     * True from showProgress until hideProgress; submitRegistration does nothing while it is set,
     * so a second tap or back press cannot send a second request.
     */
    private boolean registering = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j);

        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.aS);

        progressContainer = findViewById(R.id.L);
        progressBar = (ProgressBar) findViewById(R.id.cA);

        Intent intent = getIntent();

        //only update the existing user instead of registering a new one
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("updateOnly"))
        {
            // Stays false when the extra is absent; when true, back submits the form instead of
            // leaving the screen.
            updateOnly = intent.getExtras().getBoolean("updateOnly");
        }

        //get information about last destination
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("lastScreenShown"))
        {
            lastScreenShown = intent.getExtras().getString("lastScreenShown");
        }

        // Only a fresh start creates and adds the fragment; after recreation the fragment manager
        // restores it, and the lookup by the same tag avoids adding a second copy.
        if (savedInstanceState == null)
        {
            registrationFragment = RegistrationFragment.newInstance();
            Bundle registrationArguments = new Bundle();
            if (intent != null)
            {
                Uri data = intent.getData();
                if (data != null)
                {
                    // The data URI goes in under "_uri" next to all extras, so the fragment sees
                    // everything the activity was launched with, such as updateOnly.
                    registrationArguments.putParcelable("_uri", data);
                }
                if (intent.getExtras() != null)
                {
                    registrationArguments.putAll(intent.getExtras());
                }
            }

            // New arguments are merged into any that newInstance already set instead of replacing
            // them; nothing is set when the intent carried neither a data URI nor extras.
            if (registrationArguments.size() > 0)
            {
                if (registrationFragment.getArguments() != null)
                    registrationFragment.getArguments().putAll(registrationArguments);
                else
                    registrationFragment.setArguments(registrationArguments);
            }

            getSupportFragmentManager().beginTransaction().add(R.id.s, registrationFragment, "registrationFragment").commit();
        }
        else
        {
            registrationFragment = (RegistrationFragment) getSupportFragmentManager().findFragmentByTag("registrationFragment");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.c, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home)
        {
            // Up is handled exactly like back, so in update-only mode it also submits.
            onBackPressed();
        }
        else if (itemId == R.id.bO)
        {
            submitRegistration();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // In update-only mode the screen closes only through onRegistrationSuccess; after invalid
        // input or a failed update it stays open.
        if (updateOnly)
        {
            submitRegistration();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart()
    {
        CommonTrackingHelper.getInstance().trackScreenView(this, "register");
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        //localytics
        ProjectConfiguration.BaseActivityInterceptor.getInstance().tagScreen("Register");
        super.onResume();
    }

    /**
     * Progress is shown before either request is sent, so the registering flag is already set when
     * a second call or a callback arrives.
     */
    private void submitRegistration()
    {
        if (registrationFragment.isInputValid() && !registering)
        {
            showProgress();

            if (updateOnly)
            {
                // the birthday is stored in GMT, copy its date into a local calendar
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                cal.setTimeInMillis(registrationFragment.getBirthday());
                // Only day, month and year are copied, so the local calendar keeps the current
                // time of day in the default zone. Example: a birthday stored as 12 May 1990 00:00
                // GMT would read as 11 May in a zone five hours behind GMT if taken directly, but
                // stays 12 May here.
                Calendar calLocale = Calendar.getInstance();
                calLocale.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
                calLocale.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                calLocale.set(Calendar.YEAR, cal.get(Calendar.YEAR));

                userSettings.firstName.set(registrationFragment.getFirstName());
                userSettings.lastName.set(registrationFragment.getLastName());
                userSettings.gender.set(registrationFragment.getGender());
                userSettings.birthday.set(calLocale);
                userSettings.agbAccepted.set(true);

                Webservice.updateUser(WebserviceDataWrapper.createUpdateUserRequest(userSettings), new NetworkListener()
                {
                    @Override
                    public void onSuccess(int statusCode, Object data)
                    {
                        Log.debug(ApplicationStatus.getInstance().getProjectConfiguration().getLogTag(), "RegistrationActivity:updateUser, onSuccess!");
                        // The success handling finishes the activity, so it is posted with
                        // runOnUiThread rather than run inside the callback.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                onRegistrationSuccess();
                            }
                        });
                    }

                    @Override
                    public void onError(final int statusCode, Exception e, String response)
                    {
                        Log.error(ApplicationStatus.getInstance().getProjectConfiguration().getLogTag(), "RegistrationActivity:updateUser, onError!", e);
                        // the screen stays with the form, as after a failed registration
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A status of -500 selects the network-error text, any other
                                // status the server-error text; onRegistrationFailed then tags the
                                // failure and hides progress.
                                Dialogs.showDialog(RegistrationActivity.this, Dialogs.createDialog(RegistrationActivity.this, R.string.registration_failed, statusCode == -500 ? R.string.network_error : R.string.network_error_server, R.string.ok));
                                onRegistrationFailed(statusCode);
                            }
                        });
                    }
                });
            }
            else
            {
                // A new helper is built on each submission; it reports back through the
                // RegistrationListener methods this activity implements.
                RegistrationHelper helper = new RegistrationHelper(this);
                helper.setRegistrationSource(registrationFragment.getRegistrationSource());

                RegisterUserRequest registerUserRequest = registrationFragment.getRegisterUserRequest();
                // When the fragment already holds a request, only the names, gender, birthday and
                // email are overwritten from the form; its credentials and other user data are
                // kept, and pendingRequest is left as it was.
                if (registerUserRequest != null)
                {
                    registerUserRequest.getUserData().setFirstName(registrationFragment.getFirstName());
                    registerUserRequest.getUserData().setLastName(registrationFragment.getLastName());
                    registerUserRequest.getUserData().setGender(registrationFragment.getGender());
                    registerUserRequest.getUserData().setBirthday(registrationFragment.getBirthday());
                    registerUserRequest.setEmail(registrationFragment.getEmail());
                }
                else
                {
                    registerUserRequest = new RegisterUserRequest();

                    // The country comes from the mobile network when the device has a phone type
                    // and the network reports a non-empty country, otherwise from the default
                    // locale; a device with PHONE_TYPE_NONE always uses
                    // Locale.getDefault().getCountry().
                    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                    String countryCode = Locale.getDefault().getCountry();
                    if (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
                    {
                        if (!telephonyManager.getNetworkCountryIso().equals(""))
                            countryCode = telephonyManager.getNetworkCountryIso();
                    }

                    //limited user data
                    registerUserRequest.setEmail(registrationFragment.getEmail());
                    UserData userData = new UserData();
                    userData.setFirstName(registrationFragment.getFirstName());
                    userData.setLastName(registrationFragment.getLastName());
                    userData.setGender(registrationFragment.getGender());
                    userData.setBirthday(registrationFragment.getBirthday());
                    userData.setLocale(Locale.getDefault().toString());
                    userData.setCountryCode(countryCode);
                    // Unit 0 for metric countries and 1 for "us" or "gb", as decided by
                    // isMetricCountry.
                    userData.setUnit((byte) (isMetricCountry(countryCode) ? 0 : 1));
                    userData.setAgbAccepted(true);

                    // register via the Facebook token if there is one, else with the password
                    if (Facebook.getInstance(this).getToken() != null && !Facebook.getInstance(this).getToken().equals(""))
                    {
                        registerUserRequest.setTokenType("OAuth2.0");
                        registerUserRequest.setAccessToken(Facebook.getInstance(this).getToken());
                        pendingRequest = registerUserRequest;
                    }
                    else
                    {
                        registerUserRequest.setPassword(registrationFragment.getPassword());
                        pendingRequest = null;
                    }

                    registerUserRequest.setUserData(userData);
                }
                helper.setRegisterUserRequest(registerUserRequest);

                helper.setRegistrationListener(this);

                helper.register();
            }
        }
    }

    /**
     * Returns false only for "us" or "gb" in any letter case; an empty code counts as metric, and
     * a null code throws a NullPointerException.
     */
    public static boolean isMetricCountry(String countryCode)
    {
        return !(countryCode.equalsIgnoreCase("us") || countryCode.equalsIgnoreCase("gb")); // either US or UK
    }

    @Override
    public final void onRegistrationSuccess()
    {
        // RESULT_OK tells the calling activity that the registration or update went through before
        // this screen closes.
        CommonTrackingHelper.getInstance().trackRegistration(this, userSettings.loginType.get());

        if (pendingRequest != null)
        {
            ProjectConfiguration.BaseActivityInterceptor.getInstance().tagEvent(new LocalyticsConstants.Events.SignInSummaryEvent("Facebook", this, null));
        }
        else
        {
            ProjectConfiguration.BaseActivityInterceptor.getInstance().tagEvent(new LocalyticsConstants.Events.SignInSummaryEvent("Email", this, null));
        }

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onRegistrationFailed(int statusCode)
    {
        String loginMethod = pendingRequest != null ? "Facebook" : "Email";
        // Codes 402, 460 and 500 get their own failure labels; every other code is tagged as an
        // unknown failure.
        switch (statusCode)
        {
            case 402:
                ProjectConfiguration.BaseActivityInterceptor.getInstance().tagEvent(new LocalyticsConstants.Events.SignInSummaryEvent(loginMethod, this, "Login Incorrect Email Or Password"));
                break;
            case 460:
                ProjectConfiguration.BaseActivityInterceptor.getInstance().tagEvent(new LocalyticsConstants.Events.SignInSummaryEvent(loginMethod, this, "Register Email Already Exists"));
                break;
            case 500:
                ProjectConfiguration.BaseActivityInterceptor.getInstance().tagEvent(new LocalyticsConstants.Events.SignInSummaryEvent(loginMethod, this, "Status Server Error"));
                break;
            default:
                ProjectConfiguration.BaseActivityInterceptor.getInstance().tagEvent(new LocalyticsConstants.Events.SignInSummaryEvent(loginMethod, this, "Login Unknown Failure"));
        }

        // Resetting the progress also clears registering, so the form can be submitted again.
        hideProgress();
    }

    @Override
    public final void showProgress()
    {
        // The flag is set at once, before the view change is posted, so a submitRegistration call
        // right after already sees it.
        registering = true;
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public final void hideProgress()
    {
        // Cleared at once, while hiding the views is posted to the UI thread.
        registering = false;
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
