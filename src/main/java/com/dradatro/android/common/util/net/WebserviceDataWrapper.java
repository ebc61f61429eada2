/*
 * Static factories turn the app's objects into server request objects and wrap each in a
 * RequestHelper, and setUserData copies a server UserData back into a User's settings. The profile
 * goes out through createUpdateUserRequest and comes back through setUserData, so both must agree
 * on the birthday and unit encodings. Example: a stored unit setting of 2 is sent as 1, and a
 * reply of 1 maps back to 2.
 */
package com.dradatro.android.common.util.net;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.ext.mfp.ConnectMfpRequest;
import at.dradatro.server.comm.resources.data.ext.mfp.ConnectMfpResponse;
import at.dradatro.server.comm.resources.data.routes.RouteSyncRequest;
import at.dradatro.server.comm.resources.data.routes.SyncListResponse;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaRequest;
import at.dradatro.server.comm.resources.data.user.MeRequest;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.sharing.shares.Share;
import com.dradatro.android.common.util.binding.SettingObservable;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.webservice.WebserviceHelper;

/**
 * Builds the Webservice helpers of the common screens: the request from the app's objects, and
 * what becomes of the reply.
 */
public class WebserviceDataWrapper
{
	/**
	 * A helper with its request; the reply reaches the caller through its NetworkListener.
	 */
	protected static class RequestHelper<Q, R> implements WebserviceHelper<Q, R>
	{
		private final Q request;

		/**
		 * Keeps the request as given; getRequest returns this same object.
		 */
		public RequestHelper(Q request)
		{
			this.request = request;
		}

		@Override
		public Q getRequest()
		{
			return request;
		}

		/**
		 * Left empty, so the helper keeps no copy of the reply and getRequest stays the only data
		 * it holds.
		 */
		@Override
		public void setResponse(R response)
		{
		}
	}

	/**
	 * The routes changed after the given time in ms (0 for all).
	 */
	public static WebserviceHelper<RouteSyncRequest, SyncListResponse> createRoutesListHelper(long updatedSince)
	{
		RouteSyncRequest request = new RouteSyncRequest();
		// The value is passed through unchanged, in milliseconds.
		request.setUpdatedSince(updatedSince);
		return new RequestHelper<RouteSyncRequest, SyncListResponse>(request);
	}

	public static WebserviceHelper<LoginUserRequest, LoginUserResponse> createLoginHelper(String email, String password)
	{
		LoginUserRequest request = new LoginUserRequest();
		request.setEmail(email);
		request.setPassword(password);
		return new RequestHelper<LoginUserRequest, LoginUserResponse>(request);
	}

	public static WebserviceHelper<LoginFacebookUserRequest, LoginUserResponse> createFacebookLoginHelper(String accessToken)
	{
		LoginFacebookUserRequest request = new LoginFacebookUserRequest();
		request.setAccessToken(accessToken);
		return new RequestHelper<LoginFacebookUserRequest, LoginUserResponse>(request);
	}

	/**
	 * The caller builds and fills the request; this factory only pairs it with the response type.
	 */
	public static WebserviceHelper<RegisterUserRequest, RegisterUserResponse> createRegisterUserHelper(RegisterUserRequest request)
	{
		return new RequestHelper<RegisterUserRequest, RegisterUserResponse>(request);
	}

	/**
	 * The logged-in user's profile.
	 */
	public static WebserviceHelper<MeRequest, MeResponse> createMeHelper()
	{
		// The request is sent with no fields set.
		return new RequestHelper<MeRequest, MeResponse>(new MeRequest());
	}

	public static WebserviceHelper<ConnectMfpRequest, ConnectMfpResponse> getMyFitnessPalConnectRequest(String accessToken)
	{
		ConnectMfpRequest request = new ConnectMfpRequest();
		request.setAccessToken(accessToken);
		return new RequestHelper<ConnectMfpRequest, ConnectMfpResponse>(request);
	}

	/**
	 * The text and link of a share, for the service that makes each network's post of them.
	 */
	public static WebserviceHelper<CombinedSocialMediaRequest, CombinedSocialMediaPostResponse> createCombinedSocialMediaHelper(Share share)
	{
		CombinedSocialMediaRequest request = new CombinedSocialMediaRequest();
		// Only the share's text and URL are copied; the per-network posts come back in the
		// response.
		request.setText(share.getText());
		request.setUrl(share.getUrl());
		return new RequestHelper<CombinedSocialMediaRequest, CombinedSocialMediaPostResponse>(request);
	}

	/**
	 * The user's profile under the user's server id. The birthday goes as midnight GMT of its
	 * date, as the registration sends it; unit 0 is metric.
	 */
	public static WebserviceHelper<UserData, Void> createUpdateUserRequest(User user)
	{
		UserData userData = new UserData();
		// Taken from the stored id setting, which is 0 by default and overwritten by setUserData
		// with the server's id.
		userData.setId(user.id.get());
		userData.setEmail(user.email.get());
		userData.setFirstName(user.firstName.get());
		userData.setLastName(user.lastName.get());
		userData.setGender(user.gender.get());
		// GMT is used so the timestamp does not depend on the device's time zone; setUserData
		// reads it back in GMT as well.
		GregorianCalendar birthday = new GregorianCalendar(TimeZone.getTimeZone("GMT+00:00"));
		// The constructor fills in the current time, and set(year, month, day) touches only the
		// date fields; clear zeroes the rest, so 1 January 1980 becomes exactly 315532800000 ms.
		birthday.clear();
		birthday.set(user.birthday.get().get(GregorianCalendar.YEAR), user.birthday.get().get(GregorianCalendar.MONTH), user.birthday.get().get(GregorianCalendar.DAY_OF_MONTH));
		userData.setBirthday(birthday.getTimeInMillis());
		// The locale is the device's current one, e.g. "en_US", not a stored user setting.
		userData.setLocale(Locale.getDefault().toString());
		userData.setCountryCode(user.countryCode.get());
		// A unit setting of 1 is sent as 0 and any other value as 1, the reverse of the mapping in
		// setUserData.
		userData.setUnit((byte) (user.isMetric() ? 0 : 1));
		userData.setAgbAccepted(user.agbAccepted.get());
		userData.setWeight(user.weight.get());
		userData.setHeight(user.height.get());
		return new RequestHelper<UserData, Void>(userData);
	}

	/**
	 * Takes the server's profile of the user into the settings, the reverse of
	 * createUpdateUserRequest; what the server leaves out keeps its value.
	 */
	public static void setUserData(User user, UserData userData)
	{
		setIfSent(user.id, userData.getId());
		setIfSent(user.email, userData.getEmail());
		setIfSent(user.firstName, userData.getFirstName());
		setIfSent(user.lastName, userData.getLastName());
		setIfSent(user.gender, userData.getGender());
		// Handled outside setIfSent because the millisecond value must become a calendar first; a
		// null birthday leaves the stored date as it is.
		if (userData.getBirthday() != null)
		{
			// Reading the timestamp in GMT gives back the date that was sent; read in a zone at
			// GMT-5, midnight GMT would fall at 19:00 of the previous day.
			GregorianCalendar birthday = new GregorianCalendar(TimeZone.getTimeZone("GMT+00:00"));
			birthday.setTimeInMillis(userData.getBirthday());
			// The new calendar is in the device's default zone and holds only the date, matching
			// the default value's form.
			user.birthday.set(new GregorianCalendar(birthday.get(GregorianCalendar.YEAR), birthday.get(GregorianCalendar.MONTH), birthday.get(GregorianCalendar.DAY_OF_MONTH)));
		}
		setIfSent(user.countryCode, userData.getCountryCode());
		// A unit of 0 becomes setting 1 and any other byte becomes 2; a null unit is passed as
		// null, so the setting is kept.
		setIfSent(user.unitSystemDistance, userData.getUnit() == null ? null : Integer.valueOf(userData.getUnit().byteValue() == 0 ? 1 : 2));
		setIfSent(user.agbAccepted, userData.getAgbAccepted());
		setIfSent(user.weight, userData.getWeight());
		setIfSent(user.height, userData.getHeight());
	}

	/**
	 * Only null counts as not sent, so an empty string or a zero from the server does overwrite
	 * the stored value.
	 */
	private static <T> void setIfSent(SettingObservable<T> setting, T value)
	{
		if (value != null)
		{
			setting.set(value);
		}
	}
}
