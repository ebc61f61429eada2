/*
 * Runs share requests on the IntentService worker thread. It first posts the Share to the combined
 * social media webservice to get per-provider messages. For any task other than 2, it publishes
 * the predefined text on the EventBus. For task 2, it posts to Twitter and then Facebook and shows
 * the outcome. A SharingState travels through the listeners, and every notification uses the same
 * id, so progress, success and failure replace each other. On failure, a retry action restarts the
 * service as task 2 with the saved response, options, status and share data, so the webservice
 * step is skipped and only providers still marked as requested are tried again.
 */
package com.dradatro.android.common.sharing;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaRequest;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.compuware.CompuwareUtils;
import com.dradatro.android.common.sharing.events.PredefinedSharingTextLoadedEvent;
import com.dradatro.android.common.sharing.events.SharingFailedEvent;
import com.dradatro.android.common.sharing.provider.Facebook;
import com.dradatro.android.common.sharing.provider.Twitter;
import com.dradatro.android.common.sharing.shares.Share;
import com.dradatro.android.common.sharing.shares.SharingOptions;
import com.dradatro.android.common.sharing.util.SharingUtil;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.CompatibleNotificationBuilder;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.interfaces.TwitterAppInterface;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.WebserviceHelper;
import com.dradatro.android.webservice.callbacks.NetworkListener;
import com.dradatro.android.webservice.constants.Service;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SharingService extends IntentService
{
	/**
	 * Mutable per-request state handed from onHandleIntent through the network listeners to
	 * startSharing and onSharingDone.
	 */
	public class SharingState
	{
		SharingOptions options;
		public CombinedSocialMediaPostResponse response;
		Share shareData;
		public SharingStatus status;
		/**
		 * Task 2 goes straight on to posting; any other value only loads the predefined text.
		 */
		int task;

		SharingState(int task, SharingStatus status, SharingOptions options, Share shareData, CombinedSocialMediaPostResponse response)
		{
			this.task = task;
			this.status = status;
			this.options = options;
			this.shareData = shareData;
			this.response = response;
		}
	}

	class SharingNetworkListener implements NetworkListener
	{
		private final SharingState state;

		public SharingNetworkListener(SharingState state)
		{
			this.state = state;
		}

		@Override
		public void onError(int statusCode, Exception exception, String result)
		{
			Log.e(logTag, "CombinedSocialMediaService::SharingNetworkListener onError!", exception);

			SharingFailedEvent sharingFailedEvent = new SharingFailedEvent(exception);
			EventBus.getDefault().post(sharingFailedEvent);

			// task 2 shares right away instead of only loading the predefined text
			if (state.task == 2)
			{
				// A status code of -500 is recorded as noConnection and any other code as
				// serverError. onSharingDone then shows the matching failure text with a retry
				// action.
				if (-500 == statusCode)
				{
					state.status.noConnection = true;
				}
				else
				{
					state.status.serverError = true;
				}
				SharingService.this.onSharingDone(state);
			}
		}

		@Override
		public void onSuccess(int StatusCode, Object response)
		{
			Log.d(logTag, "CombinedSocialMediaService::SharingNetworkListener onSuccess status " + StatusCode);
			// Only a 200 carrying a CombinedSocialMediaPostResponse counts as success; anything
			// else is routed to onError with a null exception.
			if (StatusCode == 200 && response != null && (response instanceof CombinedSocialMediaPostResponse))
			{
				this.state.response = (CombinedSocialMediaPostResponse)response;
				if (this.state.task == 2)
				{
					SharingService.this.startSharing(this.state);
					return;
				}
				// For text-only tasks, the general message is combined with the share URL and
				// delivered to subscribers together with the response.
				String message = state.response.getGeneralShareMessage();
				String shareUrl = this.state.shareData.getUrl();
				message = SharingUtil.buildShareText(message, shareUrl);

				final PredefinedSharingTextLoadedEvent textLoadingFinishedEvent = new PredefinedSharingTextLoadedEvent(message, this.state.response);
				EventBus.getDefault().post(textLoadingFinishedEvent);

				return;
			}
			onError(StatusCode, null, null);
		}
	}

	private static final String INTENT_EXTRA_COMBINED_SOCIAL_MEDIA_RESPONSE = "intent_extra_combined_social_media_response";
	private static final String INTENT_EXTRA_SHARING_DATA = "intent_extra_sharing_data";
	private static final String INTENT_EXTRA_SHARING_OPTIONS = "intent_extra_sharing_options";
	private static final String INTENT_EXTRA_SHARING_STATUS = "intent_extra_sharing_status";
	private static final String INTENT_EXTRA_TASK = "intent_extra_task";
	protected static final String logTag = SharingService.class.getSimpleName();

	public SharingService()
	{
		super(logTag);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		SharingStatus status;
		// Missing task extra defaults to 0, which only loads text.
		int taskId = intent.getIntExtra(INTENT_EXTRA_TASK, 0);
		Share data = (Share)intent.getSerializableExtra(INTENT_EXTRA_SHARING_DATA);
		SharingOptions options = (SharingOptions)intent.getSerializableExtra(INTENT_EXTRA_SHARING_OPTIONS);
		if (intent.hasExtra(INTENT_EXTRA_SHARING_STATUS))
		{
			// A retry restores the previous status but clears the connection and server flags so
			// they are judged afresh; requested and failed flags carry over.
			status = (SharingStatus)intent.getSerializableExtra(INTENT_EXTRA_SHARING_STATUS);
			status.noConnection = status.serverError = false;
		}
		else
		{
			// A fresh request copies the wanted providers from the options; with null options
			// neither provider is requested.
			status = new SharingStatus();
			if (options != null)
			{
				status.facebookRequested = options.shareOnFacebook;
				status.twitterRequested = options.shareOnTwitter;
			}
		}
		CombinedSocialMediaPostResponse combinedSocialMediaResponse = null;
		if (intent.hasExtra(INTENT_EXTRA_COMBINED_SOCIAL_MEDIA_RESPONSE))
		{
			combinedSocialMediaResponse = (CombinedSocialMediaPostResponse)intent.getSerializableExtra(INTENT_EXTRA_COMBINED_SOCIAL_MEDIA_RESPONSE);
		}
		SharingState state = new SharingState(taskId, status, options, data, combinedSocialMediaResponse);
		// A response saved in a retry intent lets posting start without calling the webservice
		// again; with neither a response nor share data nothing happens.
		if (state.response != null)
		{
			startSharing(state);
		}
		else if (data != null)
		{
			WebserviceHelper<CombinedSocialMediaRequest, CombinedSocialMediaPostResponse> webserviceHelper = WebserviceDataWrapper.createCombinedSocialMediaHelper(state.shareData);

			Webservice.postCombinedSocialMedia(new Service(data.getServiceUrl()), webserviceHelper, new SharingNetworkListener(state));
		}
	}

	private void startSharing(SharingState state)
	{
		// Without a network, no provider is attempted and the request ends as noConnection.
		if (CommonUtils.isNetworkAvailable((ConnectivityManager)getSystemService("connectivity")))
		{
			if (state.status.twitterRequested)
			{
				Log.d(logTag, "Begin sharing twitter");
				showProgressNotification(getString(R.string.sharing_progress_provider, new Object[] { getString(R.string.twitter) }));
				if (state.options.hasImage)
				{
					shareImageOnTwitter(state);
				}
				else
				{
					TwitterAppInterface twitter = Twitter.getInstance(this);
					Exception exception = null;
					// Marked failed before the attempt so any exception leaves it failed. On
					// success twitterRequested is cleared so a later retry skips Twitter.
					state.status.twitterFailed = true;
					try
					{
						String url = twitter.postOnTwitter(state.response.getTwitter().getMessage());
						state.status.twitterFailed = false;
						state.status.twitterRequested = false;
						state.status.twitterPostUrl = url;
						Log.d(logTag, "TwitterPost successful");
					}
					catch (Exception e)
					{
						exception = e;
					}
					CompuwareUtils.reportAction("Share.Twitter");
					if (exception != null)
					{
						CompuwareUtils.reportError("Share.Twitter.Error", exception);
					}
				}
			}
			// Twitter posting runs synchronously here. Facebook posting finishes in a callback
			// that calls onSharingDone, so every branch below ends in exactly one onSharingDone
			// call.
			if (state.status.facebookRequested)
			{
				Log.d(logTag, "Begin sharing facebook");
				showProgressNotification(getString(R.string.sharing_progress_provider, new Object[] { getString(R.string.facebook) }));
				// An empty stored access token fails Facebook at once without a request.
				if (TextUtils.isEmpty(ViewModel.getInstance().getSettingsViewModel().getUserSettings().fbAccessToken.get()))
				{
					state.status.facebookFailed = true;
					onSharingDone(state);
				}
				else if (state.options.hasImage)
				{
					// Only the path part of the image URI is passed to the upload.
					postToFacebook(state, Uri.parse(state.options.imageUri).getPath());
				}
				else
				{
					postToFacebook(state, null);
				}
			}
			else
			{
				onSharingDone(state);
			}
		}
		else
		{
			state.status.noConnection = true;
			onSharingDone(state);
		}
	}

	final void onSharingDone(SharingState state)
	{
		// Success means none of the four failure flags is set. The names listed come from the
		// options, so both requested providers appear, e.g. "Facebook, Twitter".
		if (!state.status.facebookFailed && !state.status.twitterFailed && !state.status.serverError && !state.status.noConnection)
		{
			Log.d(logTag, "onSharingDone, all succeded");
			CompatibleNotificationBuilder builder = new CompatibleNotificationBuilder(this);
			builder.setSmallIcon(R.drawable.ic_stat_notification);
			builder.setContentTitle(getString(R.string.sharing_success_title));
			List<String> okNames = new ArrayList<String>(2);
			if (state.options.shareOnFacebook)
			{
				okNames.add(getString(R.string.facebook));
			}
			if (state.options.shareOnTwitter)
			{
				okNames.add(getString(R.string.twitter));
			}
			String okText = TextUtils.join(", ", okNames);
			builder.setContentText(getString(R.string.sharing_success_message, new Object[] { okText }));
			// A "view post" action is added only for providers that recorded a post URL.
			if (!TextUtils.isEmpty(state.status.twitterPostUrl))
			{
				Intent twitterIntent = new Intent("android.intent.action.VIEW");
				twitterIntent.setData(Uri.parse(state.status.twitterPostUrl));
				PendingIntent pendingTwitterIntent = PendingIntent.getActivity(this, 0, twitterIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.addAction(R.drawable.ic_action_twitter, getString(R.string.view_post), pendingTwitterIntent);
			}
			if (!TextUtils.isEmpty(state.status.facebookPostUrl))
			{
				Intent facebookIntent = new Intent("android.intent.action.VIEW");
				facebookIntent.setData(Uri.parse(state.status.facebookPostUrl));
				PendingIntent pendingFacebookIntent = PendingIntent.getActivity(this, 0, facebookIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.addAction(R.drawable.ic_action_facebook, getString(R.string.view_post), pendingFacebookIntent);
			}
			// Tapping the notification body opens the project's configured main activity.
			Intent intent = new Intent(this, ApplicationStatus.getInstance().getProjectConfiguration().getMainActivityClass());
			builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			Notification notification = builder.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			((NotificationManager)getSystemService("notification")).notify(2049, notification);
			return;
		}
		Log.d(logTag, "onSharingDone, an error occured");
		// The retry intent carries the whole current state and task 2, so a tap resumes posting
		// with the providers still marked as requested.
		Intent serviceIntent = new Intent(this, SharingService.class);
		serviceIntent.putExtra(INTENT_EXTRA_COMBINED_SOCIAL_MEDIA_RESPONSE, state.response);
		serviceIntent.putExtra(INTENT_EXTRA_SHARING_OPTIONS, state.options);
		serviceIntent.putExtra(INTENT_EXTRA_SHARING_STATUS, state.status);
		serviceIntent.putExtra(INTENT_EXTRA_SHARING_DATA, state.shareData);
		serviceIntent.putExtra(INTENT_EXTRA_TASK, 2);
		SharingStatus status = state.status;
		CompatibleNotificationBuilder builder = new CompatibleNotificationBuilder(this);
		builder.setSmallIcon(R.drawable.ic_stat_notification);
		List<String> failedNames = new ArrayList<String>(2);
		List<String> okNames = new ArrayList<String>(2);
		// A provider counts as failed if its flag is set, and as OK only if it was requested and
		// did not fail. For example, Facebook failed and Twitter worked gives title text for
		// "Facebook" and body text for "Twitter".
		if (status.facebookFailed)
		{
			failedNames.add(getString(R.string.facebook));
		}
		else if (state.options.shareOnFacebook)
		{
			okNames.add(getString(R.string.facebook));
		}
		if (status.twitterFailed)
		{
			failedNames.add(getString(R.string.twitter));
		}
		else if (state.options.shareOnTwitter)
		{
			okNames.add(getString(R.string.twitter));
		}
		String failedText = TextUtils.join(", ", failedNames);
		String okText = TextUtils.join(", ", okNames);
		// No connection takes precedence over a server error, which takes precedence over the
		// per-provider result.
		if (status.noConnection)
		{
			builder.setContentTitle(getString(R.string.sharing_failed_title));
			builder.setContentText(getString(R.string.no_network));
		}
		else if (status.serverError)
		{
			builder.setContentTitle(getString(R.string.sharing_failed_title));
			builder.setContentText(getString(R.string.sharing_server_error));
		}
		else
		{
			// When no provider succeeded, the failed names go into the body under the generic
			// failure title.
			if (okNames.isEmpty())
			{
				builder.setContentTitle(getString(R.string.sharing_failed_title));
				builder.setContentText(getString(R.string.sharing_failed_message, new Object[] { failedText }));
			}
			else
			{
				builder.setContentTitle(getString(R.string.sharing_failed_message, new Object[] { failedText }));
				builder.setContentText(getString(R.string.sharing_success_message, new Object[] { okText }));
			}
		}
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
		// retry always carries the latest state.
		PendingIntent pendingServiceIntent = PendingIntent.getService(this, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.addAction(R.drawable.ic_action_retry, getString(R.string.retry), pendingServiceIntent);
		((NotificationManager)getSystemService("notification")).notify(2049, builder.build());
	}

	/**
	 * Same flow as the text-only Twitter branch, but it uploads the image from the options' URI
	 * along with the Twitter message from the response.
	 */
	private void shareImageOnTwitter(SharingState state)
	{
		TwitterAppInterface twitter = Twitter.getInstance(this);
		Exception exception = null;
		String url = null;
		state.status.twitterFailed = true;
		try
		{
			String message = state.response.getTwitter().getMessage();
			url = twitter.postImageOnTwitter(state.options.imageUri, message);
			state.status.twitterFailed = false;
			state.status.twitterRequested = false;
			state.status.twitterPostUrl = url;
			Log.d(logTag, "TwitterPost successful");
		}
		catch (Exception e)
		{
			exception = e;
		}
		CompuwareUtils.reportAction("Share.Twitter");
		if (exception != null)
		{
			CompuwareUtils.reportError("Share.Twitter.Error", exception);
		}
	}

	/**
	 * Uploads the raw webservice response, the optional image path and the user's stored access
	 * token. Both callbacks update the status and then finish through onSharingDone.
	 */
	private void postToFacebook(final SharingState state, String imagePath)
	{
		User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
		Webservice.postFileToFacebook(state.response.getRawResponse(), imagePath, user.fbAccessToken.get(), new NetworkListener()
			{
				private String parsePostId(String responseJson)
				{
					String id = null;
					try
					{
						JSONObject jsonResponse = new JSONObject(responseJson);
						// optString with a null fallback yields null when the response has no id;
						// unparsable JSON also leaves null.
						id = jsonResponse.optString("id", null);
					}
					catch (JSONException e)
					{
						Log.e(SharingService.logTag, "Failed to get post id", e);
					}
					return id;
				}

				@Override
				public void onSuccess(int statusCode, Object result)
				{
					Log.d(SharingService.logTag, "postOnFacebook, onSuccess");
					CompuwareUtils.reportAction("Share.Facebook");
					String postId = parsePostId(result.toString());
					String userId = Facebook.getInstance(SharingService.this).getUserId();
					state.status.facebookFailed = false;
					state.status.facebookRequested = false;
					// The post link is built only when both the post id and the user id are known;
					// otherwise success is shown without a view action.
					if (postId != null && userId != null)
					{
						state.status.facebookPostUrl = String.format("https://www.facebook.com/n/?%s/posts/%s", userId, postId);
					}
					SharingService.this.onSharingDone(state);
				}
				@Override
				public void onError(int statusCode, Exception exception, String content)
				{
					Log.d(SharingService.logTag, "postOnFacebook, onError", exception);
					CompuwareUtils.reportAction("Share.Facebook");
					CompuwareUtils.reportError("Share.Facebook.Error", exception);
					state.status.facebookFailed = true;
					SharingService.this.onSharingDone(state);
				}
			});
	}

	/**
	 * Shows an indeterminate progress bar under the shared notification id, so the later result
	 * notification replaces it.
	 */
	private void showProgressNotification(String text)
	{
		CompatibleNotificationBuilder builder = new CompatibleNotificationBuilder(this);
		builder.setSmallIcon(R.drawable.ic_stat_notification).setProgress(0, 0, true).setContentTitle(getString(R.string.sharing_progress_title));
		if (!TextUtils.isEmpty(text))
		{
			builder.setContentText(text);
		}
		((NotificationManager)getSystemService("notification")).notify(2049, builder.build());
	}
}
