package com.dradatro.android.common;

import android.app.Activity;
import android.content.Context;

import com.dradatro.android.common.localytics.LocalyticsConstants;
import com.dradatro.android.common.models.WelcomeItem;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What sets one flavour of the app apart from another.
 */
public abstract class ProjectConfiguration
{
	/**
	 * Analytics of screens and sign-in events; a stand-in that only logs what it is told.
	 */
	public static class BaseActivityInterceptor
	{
		private static final BaseActivityInterceptor instance = new BaseActivityInterceptor();

		public static BaseActivityInterceptor getInstance()
		{
			return instance;
		}

		public void tagScreen(String screenName)
		{
			Log.debug("tracking", "tagScreen " + screenName);
		}

		public void tagEvent(LocalyticsConstants.Events.SignInSummaryEvent event)
		{
			Log.debug("tracking", "tagEvent " + event);
		}
	}

	/**
	 * The pages of the what's-new tour.
	 */
	public static class WhatsNewConfiguration
	{
		private final List<WelcomeItem> pages;

		public WhatsNewConfiguration(List<WelcomeItem> pages)
		{
			this.pages = pages;
		}

		public List<WelcomeItem> getPages()
		{
			return pages;
		}
	}

	public abstract String getLogTag();

	/**
	 * The key the store's billing checks its answers with: no key ships with the app.
	 */
	public String getLicenseKey()
	{
		return null;
	}

	public abstract String getAppName(Context context);

	public abstract String getTrackingAppName();

	public abstract AppStartConfiguration getAppStartConfiguration();

	public abstract RegistrationConfiguration getRegistrationConfiguration();

	public abstract boolean isPro();

	public abstract boolean isDeveloperVersion();

	public abstract boolean isOnlineQueryLimited();

	/**
	 * How the app's anonymous usage statistics are handled: in mode 1 the user allows or refuses
	 * them in the settings, and the choice is sent to the app server.
	 */
	public abstract int getRbmcStatisticsMode();

	/**
	 * The page of the terms and conditions.
	 */
	public abstract String getTermsAndConditionsUrl();

	/**
	 * The flavour's main screen, where the login flow ends.
	 */
	public abstract Class<? extends Activity> getMainActivityClass();

	/**
	 * The user accepts the terms; a logged-in user's acceptance is sent to the app server too.
	 */
	public void acceptTermsAndConditions()
	{
		User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
		user.agbAccepted.set(true);
		if (user.isUserLoggedIn())
		{
			Webservice.updateUser(WebserviceDataWrapper.createUpdateUserRequest(user), new NetworkListener()
			{
				@Override
				public void onSuccess(int statusCode, Object data)
				{
					Log.debug(getLogTag(), "acceptTermsAndConditions, sent");
				}

				@Override
				public void onError(int statusCode, Exception e, String response)
				{
					Log.error(getLogTag(), "acceptTermsAndConditions, not sent: " + statusCode, e);
				}
			});
		}
	}

	/**
	 * Runs at each logout, after the account state is cleared; this flavour keeps nothing more to
	 * clear.
	 */
	public void onLogout(Activity activity)
	{
	}

	/**
	 * The what's-new tour that follows a login; a flavour without one has no pages.
	 */
	public WhatsNewConfiguration getWhatsNewConfiguration()
	{
		return new WhatsNewConfiguration(new ArrayList<WelcomeItem>());
	}
}
