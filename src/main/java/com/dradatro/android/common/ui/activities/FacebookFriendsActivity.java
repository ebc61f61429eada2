/*
 * Loads the user's Facebook friends into a bound view model list and sends app invites to the ones
 * checked in it. onResume starts the friends request behind a cancellable progress dialog, and the
 * success listener rebuilds and sorts the view model contacts on the UI thread. inviteFriends
 * trims the checked set and sends one app request. On success it updates the invite counters in
 * the general settings and reports them to tracking. Both failure paths share
 * showInviteFailedDialog, whose button closes the activity.
 */
package com.dradatro.android.common.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dradatro.android.common.R;
import com.dradatro.android.common.sharing.provider.Facebook;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.layout.Dialogs;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;
import com.dradatro.android.common.viewmodel.FacebookFriendsViewModel;
import com.dradatro.android.common.viewmodel.GeneralSettings;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.interfaces.FacebookAppInterface;
import com.dradatro.android.interfaces.FacebookContact;
import com.dradatro.android.interfaces.FacebookFriends;

import gueei.binding.Binder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class FacebookFriendsActivity extends DradatroBaseFragmentActivity
{
    /**
     * Null until the friends request succeeds. While it is null, onResume requests again and
     * inviteFriends does nothing.
     */
    ArrayList<FacebookContact> friends;

    /**
     * Set when the progress dialog is cancelled, so an answer that arrives afterwards does not
     * update the view model. Reset on each onResume.
     */
    boolean cancelled;

    /**
     * Size of the last invite batch, kept so the app request listener can add it to the settings
     * total.
     */
    int invitedCount;

    private boolean loading;

    private JSONObject requestData = null;

    private boolean loadTokenFromSettings = true;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);

	// The view model must exist before the layout is bound to it.
	ViewModel.getInstance().createFacebookFriendsViewModel(this);
	Binder.setAndBindContentView(this, R.layout.g, ViewModel.getInstance().getFacebookFriendsViewModel());

	// Defaults to true when the caller sends no extra.
	loadTokenFromSettings = getIntent().getBooleanExtra("LOAD_TOKEN_FROM_USER_SETTINGS", true);

	progressDialog = new ProgressDialog(this);
	progressDialog.setCancelable(true);
	progressDialog.setMessage(getString(R.string.bk));
	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	// Cancelling the spinner, for example with back, abandons the screen entirely.
	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	{
	    @Override
	    public void onCancel(DialogInterface di)
	    {
		di.dismiss();
		cancelled = true;
		finish();
	    }
	});

	getActionBar().setDisplayShowHomeEnabled(true);
	getActionBar().setDisplayUseLogoEnabled(false);
	getActionBar().setDisplayShowTitleEnabled(true);
	getActionBar().setTitle(R.string.ba);
	getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
	boolean ret = true;
	if (item.getItemId() == android.R.id.home)
	{
	    finish();
	}
	else
	{
	    ret = super.onOptionsItemSelected(item);
	}
	return ret;
    }

    @Override
    protected void onResume()
    {
	super.onResume();

	Facebook.getInstance(this).onResume(this);
	cancelled = false;
	loading = false;

	// The isShowing check stops a resume during a request that is still running from starting
	// another one.
	if (friends == null && !progressDialog.isShowing())
	{
	    progressDialog.show();

	    Bundle bundle = new Bundle();
	    // Limits the friend fields requested; devices feeds the per-contact count below.
	    bundle.putString("fields", "name,first_name,last_name,installed,devices");

	    Facebook.getInstance(this).requestMyFriends(this, bundle, new FacebookAppInterface.MyFriendsResponseListener()
	    {

		@Override
		public void onSuccess(FacebookFriends facebookFriends)
		{
		    friends = facebookFriends.getContacts();

		    if (!cancelled && friends != null)
		    {
			// The view model list is bound to the UI, so it is rebuilt on the UI thread.
			runOnUiThread(new Runnable()
			{

			    @Override
			    public void run()
			    {
				ViewModel.getInstance().getFacebookFriendsViewModel().contacts.clear();

				for (FacebookContact contact : friends)
				{
				    // A contact with no devices list counts as zero devices.
				    int devicesCount = contact.devices == null ? 0 : contact.devices.size();
				    ViewModel.getInstance().getFacebookFriendsViewModel().contacts
					    .add(new FacebookFriendsViewModel.FriendViewModel(contact.getId(), contact.getFirstName(), contact.getLastName(), devicesCount));

				}

				// Sorted by FriendViewModel's own ordering.
				Collections.sort(ViewModel.getInstance().getFacebookFriendsViewModel().contacts);
			    }
			});
		    }
		    dismissProgressDialog();
		}

		@Override
		public void onError(int errorCode)
		{
		    dismissProgressDialog();
		    showInviteFailedDialog();
		    dismissProgressDialog();
		}
	    });
	}
    }

    public final void inviteFriends()
    {
	if (friends != null)
	{
	    ArrayList<FacebookFriendsViewModel.FriendViewModel> checkedList = new ArrayList<FacebookFriendsViewModel.FriendViewModel>();
	    for (FacebookFriendsViewModel.FriendViewModel friendViewModel : ViewModel.getInstance().getFacebookFriendsViewModel().contacts)
	    {
		if (friendViewModel.checked.get())
		{
		    checkedList.add(friendViewModel);
		}
	    }

	    int invitedUserCount = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().appInvitesUsers.get();

	    // Trimming happens only when earlier invites exist, more friends are checked than that
	    // total, and at least 100 are checked. Example: 120 checked and 30 earlier gives diff 90.
	    // The size > i test stops after 60 removals from the front, leaving 60.
	    if (invitedUserCount > 0 && checkedList.size() > invitedUserCount)
	    {
		if (checkedList.size() >= 100)
		{
		    int diff = checkedList.size() - invitedUserCount;

		    for (int i = 0; i < diff; i++)
		    {
			if (checkedList.size() > i)
			{
			    checkedList.remove(0);
			}
		    }

		}
	    }

	    // At most 50 recipients go into one request, so with the 60 above only the first 50 are
	    // sent.
	    List<FacebookFriendsViewModel.FriendViewModel> invitedFriends = checkedList.subList(0, Math.min(checkedList.size(), 50));
	    invitedCount = invitedFriends.size();

	    Log.d("FACEBOOK", "Inviting FB Users: " + invitedFriends.size());
	    Bundle bundle = new Bundle();

	    JSONObject json = new JSONObject();
	    try
	    {
		json.putOpt("type", "invite");
		json.putOpt("version", "new");
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	    bundle.putString("data", json.toString());
	    bundle.putCharSequence("message", getString(R.string.bj));
	    // Recipients are joined with commas, using each view model's string form.
	    bundle.putString("to", TextUtils.join(",", invitedFriends));

	    Facebook.getInstance(this).sendAppRequest(this, bundle, new FacebookAppInterface.AppRequestListener()
	    {
		@Override
		public void onSuccess()
		{
		    Log.d("FACEBOOK", "sharingDone");

		    GeneralSettings generalSettingsViewModel = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings();

		    // Counts one more completed invite round, and appInvitesUsers then grows by this
		    // batch's size.
		    generalSettingsViewModel.appInvitesCompleted.set(generalSettingsViewModel.appInvitesCompleted.get() + 1);

		    int invitedUserCount = generalSettingsViewModel.appInvitesUsers.get();
		    generalSettingsViewModel.appInvitesUsers.set(invitedUserCount + invitedCount);

		    int currentCompleteCount = generalSettingsViewModel.appInvitesCompleted.get();
		    CommonTrackingHelper.getInstance().trackAppInvites(currentCompleteCount, invitedCount);

		    finish();
		}

		@Override
		public void onError(Exception exception)
		{
		    showInviteFailedDialog();
		}
	    });
	}
    }

    /**
     * Dismisses the spinner first. The dialog is built on the UI thread, so listener callbacks on
     * any thread may call this method.
     */
    final void showInviteFailedDialog()
    {
	dismissProgressDialog();

	runOnUiThread(new Runnable()
	{
	    @Override
	    public void run()
	    {
		AlertDialog errorDialog = Dialogs.createDialog(FacebookFriendsActivity.this, getString(R.string.bi),
			getString(R.string.bh), getString(R.string.aA), new DialogInterface.OnClickListener()
			{
			    @Override
			    public void onClick(DialogInterface dialog, int which)
			    {
				finish();
			    }
			});

		Dialogs.showDialog(FacebookFriendsActivity.this, errorDialog);
	    }
	});
    }

    final void dismissProgressDialog()
    {
	if (progressDialog != null)
	{
	    progressDialog.dismiss();
	}
    }
}
