/*
 * Routes each button of the selection page in onClick. Facebook starts an authorization with this
 * fragment as its listener, e-mail moves the login pager to the login page, register opens the
 * benefits screen for a result, and try-app opens the main activity and closes this one. The
 * benefits result leads to the registration screen, and a successful registration starts the
 * post-login flow. After a Facebook sign-in the pager moves to the login page, and that page's
 * fragment, taken from the pager's adapter, runs the server login with the token.
 */
package com.dradatro.android.common.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.sharing.provider.Facebook;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.dradatro.android.common.ui.activities.RegistrationBenefitsActivity;
import com.dradatro.android.common.ui.adapter.LoginPagerAdapterBase;
import com.dradatro.android.common.ui.layout.Dialogs;
import com.dradatro.android.common.ui.util.PostLoginFlowHelper;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;
import com.dradatro.android.interfaces.FacebookAppInterface;
import com.dradatro.android.interfaces.FacebookLoginListener;

/**
 * The choice of login on the login pager: Facebook, e-mail (the next page), registration, or
 * trying the app without an account where that is allowed.
 */
public class LoginSelectionFragment extends Fragment implements View.OnClickListener, FacebookLoginListener
{
    /**
     * These two request codes tell the results apart in onActivityResult.
     */
    private static final int REQUEST_REGISTER = 1;
    private static final int REQUEST_BENEFITS = 2;

    public static LoginSelectionFragment newInstance(boolean allowTryApp)
    {
        LoginSelectionFragment fragment = new LoginSelectionFragment();
        Bundle arguments = new Bundle();
        // The flag is kept in the arguments bundle so it survives re-creation; onCreateView reads
        // it to show or hide the try-app button.
        arguments.putBoolean("allowTryApp", allowTryApp);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_login_selection, container, false);
        view.findViewById(R.id.login_selection_facebook).setOnClickListener(this);
        view.findViewById(R.id.login_selection_email).setOnClickListener(this);
        view.findViewById(R.id.login_selection_register).setOnClickListener(this);
        View tryApp = view.findViewById(R.id.login_selection_try_app);
        tryApp.setOnClickListener(this);
        tryApp.setVisibility(getArguments().getBoolean("allowTryApp") ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.login_selection_facebook)
        {
            CommonTrackingHelper.getInstance().trackLoginStarted();
            Facebook.getInstance(getActivity()).authorize(getActivity(), this);
        }
        else if (id == R.id.login_selection_email)
        {
            getPager().setCurrentItem(getAdapter().getLoginIndex());
        }
        else if (id == R.id.login_selection_register)
        {
            // Registration goes through the benefits screen first, and that screen's result
            // decides whether the registration opens.
            startActivityForResult(new Intent(getActivity(), RegistrationBenefitsActivity.class), REQUEST_BENEFITS);
        }
        else if (id == R.id.login_selection_try_app)
        {
            // The main activity class comes from the project configuration. This activity finishes
            // so that Back does not lead back to the login choice.
            startActivity(new Intent(getActivity(), ApplicationStatus.getInstance().getProjectConfiguration().getMainActivityClass()));
            getActivity().finish();
        }
    }

    /**
     * The benefits lead to the registration, accepted or skipped (then with the benefit page the
     * user left); a registration logs the user in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result continues to the registration when it is OK or carries data, so a cancel that
        // carries data still opens it. A cancel without data does nothing.
        if (requestCode == REQUEST_BENEFITS && (resultCode == Activity.RESULT_OK || data != null))
        {
            Intent registration = new Intent(getActivity(), RegistrationActivity.class);
            if (data != null)
            {
                // The value is copied from the key "last_shown_screen" to the key
                // "lastScreenShown".
                registration.putExtra("lastScreenShown", data.getStringExtra("last_shown_screen"));
            }
            startActivityForResult(registration, REQUEST_REGISTER);
        }
        else if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK)
        {
            new PostLoginFlowHelper(getActivity()).startFlow();
            getActivity().finish();
        }
    }

    /**
     * Signed in to Facebook: the app server's login with the token runs on the login page.
     */
    @Override
    public void onLoginSucceeded()
    {
        FacebookAppInterface facebook = Facebook.getInstance(getActivity());
        // The pager first switches to the login page, whose progress view the login then turns on.
        getPager().setCurrentItem(getAdapter().getLoginIndex());
        getAdapter().getLoginFragment().loginWithFacebook(facebook.getToken(), facebook.getTokenExpiration());
    }

    @Override
    public void onLoginFailed(boolean facebookAppInstalled, Exception exception)
    {
        // Both failure arguments are ignored, so the same dialog is shown in every failure case.
        Dialogs.showDialog(getActivity(), Dialogs.createDialog(getActivity(), R.string.login_failed, R.string.login_facebook_failed, R.string.ok));
    }

    private ViewPager getPager()
    {
        // The pager is in the hosting activity's layout, not in this fragment's view, so it is
        // looked up through getActivity().
        return (ViewPager) getActivity().findViewById(R.id.login_pager);
    }

    private LoginPagerAdapterBase getAdapter()
    {
        return (LoginPagerAdapterBase) getPager().getAdapter();
    }
}
