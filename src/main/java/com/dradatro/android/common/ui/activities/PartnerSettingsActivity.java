/*
 * Drives a settings screen that links or unlinks the signed-in user's MyFitnessPal account. A tap
 * on the connect button does one of three things: it sends a signed-out user to the configured
 * login activity, starts a disconnect request, or runs MyFitnessPal authorization and then posts
 * the returned access token to the webservice. Network and authorization callbacks record the
 * outcome in the shared settings view model's isMyFitnessPalConnected flag. They then post small
 * Runnables to the UI thread to redraw the labels, hide the progress bar and show any error
 * dialog. The button is disabled on tap and re-enabled only by updateViews, so a second tap does
 * nothing while a request is in flight.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.myfitnesspal.android.api.MFPImpl;
import com.myfitnesspal.android.api.OnFailureListener;
import com.myfitnesspal.android.api.OnSuccessListener;
import com.dradatro.android.common.AppStartConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.ui.layout.Dialogs;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import org.json.JSONObject;

/**
 * Extends MFPImpl, which supplies the setClientId and authorize methods called below.
 */
public class PartnerSettingsActivity extends MFPImpl
{
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Package-private so the nested listener classes can reach these views through their activity
     * reference.
     */
    LinearLayout connectButton;
    ProgressBar progressBar;
    /**
     * Read once when the activity is constructed; the callbacks use it when logging failures.
     */
    final String logTag = ApplicationStatus.getInstance().getAppConfiguration().getLogTag();

    // authFailed: the MyFitnessPal authorization itself failed, so errorCode is not used
    // connecting: the error happened while connecting rather than disconnecting
    static void showErrorDialog(PartnerSettingsActivity activity, int errorCode, boolean authFailed, boolean connecting)
    {
        // The flags are checked first and errorCode only after them; for example,
        // AuthorizationSuccessListener passes 500 on a token failure, which matches no case and
        // falls to the default message, while -500 has its own message.
        int messageId;
        if (authFailed) {
            if (connecting) {
                messageId = R.string.as;
            } else {
                messageId = R.string.at;
            }
        } else {
            // -7 and 402 share one message; 400 reuses the message shown for a failed
            // authorization while disconnecting.
            switch (errorCode) {
                case -500:
                    messageId = R.string.ab;
                    break;
                case -7:
                case 402:
                    messageId = R.string.o;
                    break;
                case 400:
                    messageId = R.string.at;
                    break;
                default:
                    messageId = R.string.ac;
                    break;
            }
        }
        if (messageId != Integer.MIN_VALUE) {
            // Posted to the UI thread so this can be called from callbacks on any thread.
            activity.runOnUiThread(new ErrorDialogRunnable(activity, messageId));
        }
    }

    static void showProgress(PartnerSettingsActivity activity, ProgressBar bar, boolean show)
    {
        activity.runOnUiThread(new ShowProgressRunnable(activity, bar, show));
    }

    static void requestDisconnect(PartnerSettingsActivity activity)
    {
        // The result arrives in DisconnectListener, which updates the flag and the views.
        Webservice.disconnectMyFitnessPal(new DisconnectListener(activity));
    }

    static void markMyFitnessPalConnected()
    {
        // Writes the shared flag that isMyFitnessPalConnected and updateViews read; it does not
        // redraw anything, so callers follow it with updateViewsOnUiThread.
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMyFitnessPalConnected
                .set(Boolean.valueOf(true));
    }

    static void requestConnect(PartnerSettingsActivity activity)
    {
        // Requests the "diary" scope; on success the JSON response carrying access_token goes to
        // AuthorizationSuccessListener, and on failure AuthorizationFailureListener runs.
        activity.authorize("diary", new AuthorizationSuccessListener(activity), new AuthorizationFailureListener(activity));
    }

    static void markMyFitnessPalDisconnected()
    {
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMyFitnessPalConnected
                .set(Boolean.valueOf(false));
    }

    static void updateViewsOnUiThread(PartnerSettingsActivity activity)
    {
        activity.runOnUiThread(new UpdateViewsRunnable(activity));
    }

    @Override
    public void onCreate(Bundle args)
    {
        setClientId("dradatro");
        super.onCreate(args);

        setTitle("");

        setContentView(R.layout.v);

        // The lookups must follow setContentView; before it, findViewById would find nothing and
        // return null.
        this.titleView = ((TextView)findViewById(R.id.af));
        this.connectButton = ((LinearLayout)findViewById(R.id.ad));
        this.subtitleView = ((TextView)findViewById(R.id.ag));
        this.progressBar = ((ProgressBar)findViewById(R.id.ae));

        this.connectButton.setOnClickListener(new ConnectClickListener(this));

        // First draw of the labels; onResume draws them again, so a login finished in the launched
        // login activity shows when the user returns.
        updateViews();
    }

    @Override
    protected void onPostCreate(Bundle bundle)
    {
        super.onPostCreate(bundle);
        CommonTrackingHelper.getInstance().trackPartnerSettingsScreen();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        updateViews();
    }

    final void updateViews()
    {
        // Three states: signed out, signed in and linked, or signed in and not linked; each sets
        // its own title and subtitle.
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn())
        {
            if (isMyFitnessPalConnected())
            {
                this.titleView.setText(R.string.i);
                this.subtitleView.setText(R.string.ar);
            }
            else
            {
                this.titleView.setText(R.string.f);
                this.subtitleView.setText(R.string.au);
            }
        }
        else
        {
            this.titleView.setText(R.string.X);
            this.subtitleView.setText(R.string.av);
        }

        // Re-enables the button that ConnectClickListener disabled; this runs on every redraw,
        // including after a failed request.
        this.connectButton.setEnabled(true);
    }

    static boolean isMyFitnessPalConnected()
    {
        // The stored Boolean must be non-null, because unboxing a null throws
        // NullPointerException.
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMyFitnessPalConnected.get().booleanValue();
    }

    /**
     * Posted with runOnUiThread because network callbacks run off the main thread: shows or hides the
     * progress bar.
     */
    static class ShowProgressRunnable
            implements Runnable
    {
        final PartnerSettingsActivity activity;
        final ProgressBar progressBar;
        final boolean show;

        ShowProgressRunnable(PartnerSettingsActivity activity, ProgressBar progressBar, boolean show)
        {
            this.activity = activity;
            this.progressBar = progressBar;
            this.show = show;
        }

        @Override
        public void run()
        {
            // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
            this.progressBar.setVisibility(this.show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Routes a tap to login, disconnect or connect, chosen from the login state and the shared
     * connected flag.
     */
    static class ConnectClickListener
            implements View.OnClickListener
    {
        final PartnerSettingsActivity activity;

        ConnectClickListener(PartnerSettingsActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // Disabled before anything else so repeated taps are ignored until updateViews enables
            // the button again.
            this.activity.connectButton.setEnabled(false);
            if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn())
            {
                if (PartnerSettingsActivity.isMyFitnessPalConnected())
                {
                    PartnerSettingsActivity.requestDisconnect(this.activity);
                    CommonTrackingHelper.getInstance().trackMyFitnessPalDisconnect();
                }
                else
                {
                    PartnerSettingsActivity.requestConnect(this.activity);

                    CommonTrackingHelper.getInstance().trackMyFitnessPalConnectStarted();
                }
                // Progress is shown for both connect and disconnect; each callback path below
                // hides it again.
                PartnerSettingsActivity.showProgress(this.activity, this.activity.progressBar, true);
            }
            else
            {
                Class loginActivityClass = null;
                AppStartConfiguration appStartConfiguration = ApplicationStatus.getInstance().getAppConfiguration().getAppStartConfiguration();
                try
                {
                    // The login activity's class name comes from the app start configuration and
                    // is loaded by reflection.
                    loginActivityClass = Class.forName(appStartConfiguration.getLoginActivityClassName());
                }
                catch (ClassNotFoundException e)
                {
                    Log.error(ApplicationStatus.getInstance().getAppConfiguration().getLogTag(), "PartnerSettingsActivity::setupEventHandlers, cannot find login activity class " + appStartConfiguration.getLoginActivityClassName());
                }

                Intent i = new Intent(this.activity.getApplicationContext(), loginActivityClass);
                i.putExtra("startMainActivityAfterLoginProcess", false);
                i.putExtra("allowTryApp", false);

                this.activity.startActivity(i);

                CommonTrackingHelper.getInstance().trackLoginStarted();
            }
        }
    }

    /**
     * Second step of connecting: turns a successful authorization into a webservice link request.
     */
    static class AuthorizationSuccessListener
            implements OnSuccessListener
    {
        final PartnerSettingsActivity activity;

        AuthorizationSuccessListener(PartnerSettingsActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public final void onSuccess(JSONObject jsonObject)
        {
            try
            {
                // getString throws JSONException when access_token is absent; that lands in the
                // catch below, along with any exception from building or sending the request.
                Webservice.connectMfp(WebserviceDataWrapper.getMyFitnessPalConnectRequest(jsonObject.getString("access_token")), new ConnectListener(this));
            }
            catch (Exception e)
            {
                Log.error(this.activity.logTag, null, e);

                PartnerSettingsActivity.showProgress(this.activity, this.activity.progressBar, false);
                // Passes 500 with connecting true, which the switch in showErrorDialog sends to
                // its default message.
                PartnerSettingsActivity.showErrorDialog(this.activity, 500, false, true);
            }
        }

        /**
         * Holds the outer success listener rather than the activity, and reaches the activity
         * through it.
         */
        static class ConnectListener
                implements NetworkListener
        {
            final AuthorizationSuccessListener successListener;

            ConnectListener(AuthorizationSuccessListener successListener)
            {
                this.successListener = successListener;
            }

            @Override
            public void onSuccess(int responseCode, Object parameter)
            {
                // The flag is set before the redraw is posted, so updateViews reads the new state.
                PartnerSettingsActivity.markMyFitnessPalConnected();
                PartnerSettingsActivity.updateViewsOnUiThread(this.successListener.activity);
                PartnerSettingsActivity.showProgress(this.successListener.activity, this.successListener.activity.progressBar, false);
                CommonTrackingHelper.getInstance().trackMyFitnessPalConnected();
            }

            @Override
            public void onError(int errorCode, Exception exception, String response)
            {
                // A failed link is recorded as disconnected, so the button offers to connect
                // again.
                PartnerSettingsActivity.markMyFitnessPalDisconnected();
                PartnerSettingsActivity.updateViewsOnUiThread(this.successListener.activity);
                PartnerSettingsActivity.showProgress(this.successListener.activity, this.successListener.activity.progressBar, false);
                PartnerSettingsActivity.showErrorDialog(this.successListener.activity, errorCode, false, true);
            }
        }
    }

    /**
     * Runs when the MyFitnessPal authorization itself fails, before any webservice call has been
     * made.
     */
    static class AuthorizationFailureListener
            implements OnFailureListener
    {
        final PartnerSettingsActivity activity;

        AuthorizationFailureListener(PartnerSettingsActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public final void onFailure()
        {
            try
            {
                PartnerSettingsActivity.markMyFitnessPalDisconnected();
                this.activity.updateViews();
            }
            catch (Exception e)
            {
                Log.error(this.activity.logTag, null, e);
            }
            finally
            {
                // Inside finally, so the progress bar is hidden and the error shown even if
                // updating the flag or the views threw; Integer.MIN_VALUE is ignored because
                // authFailed is true.
                PartnerSettingsActivity.showProgress(this.activity, this.activity.progressBar, false);
                PartnerSettingsActivity.showErrorDialog(this.activity, Integer.MIN_VALUE, true, true);
            }
        }
    }

    /**
     * Posted with runOnUiThread because network callbacks run off the main thread: refreshes the
     * views from the connection state.
     */
    static class UpdateViewsRunnable
            implements Runnable
    {
        final PartnerSettingsActivity activity;

        UpdateViewsRunnable(PartnerSettingsActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void run()
        {
            this.activity.updateViews();
        }
    }

    /**
     * Receives the result of the disconnect request started by requestDisconnect.
     */
    static class DisconnectListener
            implements NetworkListener
    {
        final PartnerSettingsActivity activity;

        DisconnectListener(PartnerSettingsActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int responseCode, Object parameter)
        {
            PartnerSettingsActivity.markMyFitnessPalDisconnected();
            PartnerSettingsActivity.updateViewsOnUiThread(this.activity);
            PartnerSettingsActivity.showProgress(this.activity, this.activity.progressBar, false);
        }

        @Override
        public void onError(int errorCode, Exception exception, String response)
        {
            // The flag is left unchanged here, so the redraw still shows the account as linked,
            // with the button enabled for a retry.
            Log.error(this.activity.logTag, null, exception);
            PartnerSettingsActivity.updateViewsOnUiThread(this.activity);

            PartnerSettingsActivity.showProgress(this.activity, this.activity.progressBar, false);
            // With authFailed and connecting both false, errorCode alone picks the message through
            // the switch in showErrorDialog.
            PartnerSettingsActivity.showErrorDialog(this.activity, errorCode, false, false);
        }
    }

    static class ErrorDialogRunnable
            implements Runnable
    {
        final PartnerSettingsActivity activity;
        final int messageId;

        ErrorDialogRunnable(PartnerSettingsActivity activity, int messageId)
        {
            this.activity = activity;
            this.messageId = messageId;
        }

        @Override
        public void run()
        {
            // Only the message resource varies; the other two resources passed to createDialog are
            // fixed.
            Dialogs.showDialog(this.activity, Dialogs.createDialog(this.activity, R.string.aw, this.messageId, R.string.af));
        }
    }
}
