/*
 * Holds the user's persistent settings, each a SettingObservable with a key and a default.
 * getProfile names the seven profile fields that isDirty, setClean and resetUser walk over; the
 * login fields are reset separately by resetUser and never affect the dirty state.
 */
package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.binding.SettingObservable;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The user's profile and login. The profile fields are uploaded when they are dirty.
 */
public class User
{
	/**
	 * Values stored in loginType; isUserLoggedIn treats only LOGIN_TYPE_NONE as logged out.
	 */
	public static final int LOGIN_TYPE_NONE = 0;

	public static final int LOGIN_TYPE_DRADATRO = 1;

	public static final int LOGIN_TYPE_FACEBOOK = 2;

	public static final int LOGIN_TYPE_GOOGLE = 3;

	/**
	 * Defaults to 0; setUserData overwrites it with the id the server sends.
	 */
	public final SettingObservable<Long> id = new SettingObservable<Long>(Long.class, "UserId", 0L);

	public final SettingObservable<Integer> loginType = new SettingObservable<Integer>(Integer.class, "LoginType", LOGIN_TYPE_NONE);

	public final SettingObservable<String> email = new SettingObservable<String>(String.class, "Email", "");

	public final SettingObservable<String> password = new SettingObservable<String>(String.class, "Password", "");

	public final SettingObservable<String> fbAccessToken = new SettingObservable<String>(String.class, "FbAccessToken", "");

	public final SettingObservable<Long> fbAccessTokenExpirationTime = new SettingObservable<Long>(Long.class, "FbAccessTokenExpirationTime", 0L);

	public final SettingObservable<String> firstName = new SettingObservable<String>(String.class, "FirstName", "");

	public final SettingObservable<String> lastName = new SettingObservable<String>(String.class, "LastName", "");

	public final SettingObservable<String> gender = new SettingObservable<String>(String.class, "Gender", "m");

	public final SettingObservable<Calendar> birthday = new SettingObservable<Calendar>(Calendar.class, "Birthdate", new GregorianCalendar(1980, Calendar.JANUARY, 1));

	public final SettingObservable<String> countryCode = new SettingObservable<String>(String.class, "CountryCode", "");

	/**
	 * Kilograms.
	 */
	public final SettingObservable<Float> weight = new SettingObservable<Float>(Float.class, "Weight", 75f);

	/**
	 * Metres.
	 */
	public final SettingObservable<Float> height = new SettingObservable<Float>(Float.class, "Height", 1.8f);

	/**
	 * 1 is metric, 2 imperial.
	 */
	public final SettingObservable<Integer> unitSystemDistance = new SettingObservable<Integer>(Integer.class, "UnitSystem", 1);

	public final SettingObservable<Boolean> agbAccepted = new SettingObservable<Boolean>(Boolean.class, "AgbAccepted", false);

	public final SettingObservable<Boolean> isMyFitnessPalConnected = new SettingObservable<Boolean>(Boolean.class, "MyFitnessPalConnected", false);

	/**
	 * A new array on each call, so the list cannot be changed from outside; email and agbAccepted
	 * are not in it, so changing them never makes the user dirty.
	 */
	private SettingObservable<?>[] getProfile()
	{
		return new SettingObservable<?>[] { firstName, lastName, gender, birthday, countryCode, weight, height };
	}

	/**
	 * Any value other than 1 counts as not metric, e.g. 2.
	 */
	public boolean isMetric()
	{
		return unitSystemDistance.get().intValue() == 1;
	}

	public boolean isUserLoggedIn()
	{
		return loginType.get().intValue() != LOGIN_TYPE_NONE;
	}

	public boolean isDradatroLogin()
	{
		return loginType.get().intValue() == LOGIN_TYPE_DRADATRO;
	}

	public boolean isFacebookLogin()
	{
		return loginType.get().intValue() == LOGIN_TYPE_FACEBOOK;
	}

	public boolean isGoogleLogin()
	{
		return loginType.get().intValue() == LOGIN_TYPE_GOOGLE;
	}

	/**
	 * Both null and the empty default count as no token.
	 */
	public boolean hasFacebookAccessToken()
	{
		return fbAccessToken.get() != null && fbAccessToken.get().length() > 0;
	}

	/**
	 * Stops at the first dirty profile field; with all seven clean it returns false.
	 */
	public boolean isDirty()
	{
		for (SettingObservable<?> field : getProfile())
		{
			if (field.isDirty())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the dirty flag on every profile field, so isDirty returns false until one of them
	 * changes again.
	 */
	public void setClean()
	{
		for (SettingObservable<?> field : getProfile())
		{
			field.setClean();
		}
	}

	/**
	 * Forgets the login and the profile.
	 */
	public void resetUser()
	{
		// Covers the login state, the acceptance flag and the connection flag; unitSystemDistance
		// is in neither array, so it keeps its value.
		SettingObservable<?>[] login = { id, loginType, email, password, fbAccessToken, fbAccessTokenExpirationTime, agbAccepted, isMyFitnessPalConnected };
		for (SettingObservable<?> field : login)
		{
			field.restoreDefaultValue();
		}
		for (SettingObservable<?> field : getProfile())
		{
			field.restoreDefaultValue();
		}
	}
}
