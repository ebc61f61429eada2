package com.dradatro.android.common.ui.activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.myfitnesspal.android.api.MFPImpl;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;

/**
 * Settings screen that links or unlinks the logged-in user's MyFitnessPal account. The connected
 * flag is kept in the shared user settings, not in this activity.
 */
public class PartnerSettingsActivity extends MFPImpl
{
    private TextView titleView;
    private TextView subtitleView;
    LinearLayout connectButton;
    ProgressBar progressBar;
    final String logTag = ApplicationStatus.getInstance().getAppConfiguration().getLogTag();

    // authFailed: the MyFitnessPal authorization itself failed, so errorCode is not used
    // connecting: the error happened while connecting rather than disconnecting
    static void showErrorDialog(PartnerSettingsActivity activity, int errorCode, boolean authFailed, boolean connecting)
    {
        int messageId;
        if (authFailed) {
            if (connecting) {
                messageId = R.string.as;
            } else {
                messageId = R.string.at;
            }
        } else {
            // Only reached when authFailed is false. Codes without a case fall back to the generic
            // message. For example, 500 lands in default, not in the -500 case.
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
            // Network callbacks can run off the main thread, so the dialog is posted to the UI
            // thread.
            activity.runOnUiThread(new PartnerSettingsActivity$7(activity, messageId));
        }
    }

    static void showProgress(PartnerSettingsActivity activity, ProgressBar bar, boolean show)
    {
        activity.runOnUiThread(new PartnerSettingsActivity$1(activity, bar, show));
    }

    static void requestDisconnect(PartnerSettingsActivity activity)
    {
        Webservice.disconnectMyFitnessPal(new PartnerSettingsActivity$6(activity));
    }

    /**
     * Called from network callbacks. The views read this flag, so set it before refreshing them.
     */
    static void markMyFitnessPalConnected()
    {
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMyFitnessPalConnected
                .set(Boolean.valueOf(true));
    }

    static void requestConnect(PartnerSettingsActivity activity)
    {
        activity.a("diary", new PartnerSettingsActivity$3(activity), new PartnerSettingsActivity$4(activity));
    }

    static void markMyFitnessPalDisconnected()
    {
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMyFitnessPalConnected
                .set(Boolean.valueOf(false));
    }

    static void updateViewsOnUiThread(PartnerSettingsActivity activity)
    {
        activity.runOnUiThread(new PartnerSettingsActivity$5(activity));
    }

    @Override
    public void onCreate(Bundle args)
    {
        a("dradatro");
        super.onCreate(args);

        setTitle("");

        setContentView(R.layout.v);

        this.titleView = ((TextView)findViewById(R.id.af));
        this.connectButton = ((LinearLayout)findViewById(R.id.ad));
        this.subtitleView = ((TextView)findViewById(R.id.ag));
        this.progressBar = ((ProgressBar)findViewById(R.id.ae));

        // The click handler disables the button on every tap. Only updateViews enables it again.
        this.connectButton.setOnClickListener(new PartnerSettingsActivity$2(this));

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

        // Refreshes on return, for example from the login screen opened by the click handler,
        // because the login state may have changed meanwhile.
        updateViews();
    }

    /**
     * Picks title and subtitle from login and connection state. It touches views, so code off the
     * UI thread goes through updateViewsOnUiThread.
     */
    final void updateViews()
    {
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

        this.connectButton.setEnabled(true);
    }

    static boolean isMyFitnessPalConnected()
    {
        // Unboxes the stored Boolean, so a null value throws NullPointerException.
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMyFitnessPalConnected.get().booleanValue();
    }
}
