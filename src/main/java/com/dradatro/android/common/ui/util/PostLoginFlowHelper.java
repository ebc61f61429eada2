package com.dradatro.android.common.ui.util;

import android.app.Activity;
import android.content.Intent;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.ui.activities.RegistrationAdditionsActivity;
import com.dradatro.android.common.ui.activities.TermsAndConditionActivity;
import com.dradatro.android.common.util.WhatsNewUtil;
import com.dradatro.android.common.viewmodel.ViewModel;

/**
 * The screens after a login or a registration: the additional pages where the flavour names any,
 * the terms while the user has not accepted them, what's new, then the main screen on top of the
 * app's screens. The screen that logged the user in starts the flow, a screen of the flow
 * finishes it when it is done; each closes itself.
 */
public class PostLoginFlowHelper
{
    private final Activity activity;

    public PostLoginFlowHelper(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * A login opened with "startMainActivityAfterLoginProcess" false only returns to the screen
     * that opened it. The additional pages finish the flow themselves when they are done.
     */
    public void startFlow()
    {
        if (activity instanceof RegistrationAdditionsActivity || !activity.getIntent().getBooleanExtra("startMainActivityAfterLoginProcess", true))
        {
            return;
        }
        if (ApplicationStatus.getInstance().getProjectConfiguration().getRegistrationConfiguration().getAdditionalInfoFragmentClassNames().isEmpty())
        {
            finishFlow();
        }
        else
        {
            activity.startActivity(new Intent(activity, RegistrationAdditionsActivity.class));
        }
    }

    /**
     * Opens the flow's next screen.
     */
    public void finishFlow()
    {
        ProjectConfiguration configuration = ApplicationStatus.getInstance().getProjectConfiguration();
        if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().agbAccepted.get())
        {
            activity.startActivity(new Intent(activity, TermsAndConditionActivity.class));
        }
        else if (WhatsNewUtil.shouldShowWhatsNew(activity))
        {
            WhatsNewUtil.showWhatsNew(activity, configuration.getMainActivityClass());
        }
        else
        {
            Intent main = new Intent(activity, configuration.getMainActivityClass());
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(main);
        }
    }
}
