package com.dradatro.android.common.ui.activities;

import com.myfitnesspal.android.api.OnSuccessListener;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.webservice.Webservice;

import org.json.JSONObject;

/**
 * Runs when MyFitnessPal authorization succeeds and passes its access token on to the server.
 */
class PartnerSettingsActivity$3
        implements OnSuccessListener
{
    final PartnerSettingsActivity activity;

    PartnerSettingsActivity$3(PartnerSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void a(JSONObject jsonObject)
    {
        // A missing "access_token" key makes getString throw JSONException. That path hides the
        // spinner and reports code 500, which gets the generic message.
        try
        {
            Webservice.connectMfp(WebserviceDataWrapper.getMyFitnessPalConnectRequest(jsonObject.getString("access_token")), new PartnerSettingsActivity$3$1(this));
        }
        catch (Exception e)
        {
            Log.error(this.activity.logTag, null, e);

            PartnerSettingsActivity.showProgress(this.activity, this.activity.progressBar, false);
            PartnerSettingsActivity.showErrorDialog(this.activity, 500, false, true);
        }
    }
}
