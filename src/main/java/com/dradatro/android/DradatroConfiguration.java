package com.dradatro.android;

import android.app.Activity;
import android.content.Context;

import com.dradatro.android.common.AppStartConfiguration;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.RegistrationConfiguration;
import com.dradatro.android.common.data.SportType;
import com.dradatro.android.common.models.RegistrationBenefit;
import com.dradatro.android.common.util.CommonConstants;
import com.dradatro.android.roadbike.lite.R;

import java.util.ArrayList;

/**
 * The road-bike lite flavour: every paid feature is off.
 */
public class DradatroConfiguration extends ProjectConfiguration
{
	/**
	 * The sport types this app records.
	 */
	private static final int[] SPORT_TYPES = { 3 };

	/**
	 * The terms page, served beside the app server (the stub server when it runs alone).
	 */
	public static String termsAndConditionsUrl = "http://127.0.0.1:8089/terms";

	@Override
	public String getLogTag()
	{
		return "dradatro";
	}

	@Override
	public String getAppName(Context context)
	{
		return context.getString(R.string.app_name);
	}

	@Override
	public String getTrackingAppName()
	{
		return "roadbike.lite";
	}

	@Override
	public Class<? extends Activity> getMainActivityClass()
	{
		return com.dradatro.android.activities.NavigatorActivity.class;
	}

	@Override
	public AppStartConfiguration getAppStartConfiguration()
	{
		return new AppStartConfiguration("com.dradatro.android.activities.BoltLoginActivity");
	}

	/**
	 * Three benefit pages before the registration; no pages after the login.
	 */
	@Override
	public RegistrationConfiguration getRegistrationConfiguration()
	{
		ArrayList<RegistrationBenefit> benefits = new ArrayList<RegistrationBenefit>();
		benefits.add(new RegistrationBenefit(R.string.registration_benefit_community, R.drawable.registration_benefit_community));
		benefits.add(new RegistrationBenefit(R.string.registration_benefit_progress, R.drawable.registration_benefit_progress));
		benefits.add(new RegistrationBenefit(R.string.registration_benefit_account, R.drawable.registration_benefit_account));
		return new RegistrationConfiguration(benefits, new ArrayList<String>());
	}

	@Override
	public String getTermsAndConditionsUrl()
	{
		return termsAndConditionsUrl;
	}

	@Override
	public boolean isPro()
	{
		return false;
	}

	@Override
	public boolean isDeveloperVersion()
	{
		return false;
	}

	@Override
	public boolean isOnlineQueryLimited()
	{
		return true;
	}

	@Override
	public int getRbmcStatisticsMode()
	{
		return 1;
	}

	public CommonConstants.DradatroAppType getAppType()
	{
		return CommonConstants.DradatroAppType.Biking;
	}

	/**
	 * The speed and cadence settings are offered (marked "[PRO]" in this flavour).
	 */
	public boolean isOptionalFeatureEnabled()
	{
		return true;
	}

	public boolean isRateUsEnabled()
	{
		return true;
	}

	public String getRateUsUrl()
	{
		return "market://details?id=com.dradatro.android.roadbike.lite";
	}

	public int getRateTextResId()
	{
		return R.string.settings_rate_us;
	}

	public boolean isMusicLinkEnabled()
	{
		return true;
	}

	public static String getMusicUrl()
	{
		return "https://www.vendor.example/music";
	}

	public boolean isProVersion()
	{
		return false;
	}

	public boolean isPremiumUser()
	{
		return false;
	}

	public boolean isAdFree()
	{
		return false;
	}

	public boolean isAdSupported()
	{
		return true;
	}

	public boolean isGoogleMarket()
	{
		return true;
	}

	public boolean hasAutoPause()
	{
		return false;
	}

	public boolean hasEarthView()
	{
		return false;
	}

	public boolean hasGeoTagging()
	{
		return false;
	}

	public boolean hasPowerSong()
	{
		return false;
	}

	public boolean hasSmartwatch()
	{
		return false;
	}

	/**
	 * The sport types this app records, e.g. for the route search's sport filter.
	 */
	public int[] getAllSportTypes()
	{
		return SPORT_TYPES.clone();
	}

	/**
	 * The names of the app's sport types, separated by commas.
	 */
	public String getSportTypesLabel(Context context)
	{
		StringBuilder label = new StringBuilder();
		for (int sportType : SPORT_TYPES)
		{
			if (label.length() > 0)
			{
				label.append(", ");
			}
			label.append(SportType.getName(context, sportType));
		}
		return label.toString();
	}

	/**
	 * availableDefault when the named paid feature is in this flavour, unavailableDefault when it
	 * is not, -1 for a name that is no feature.
	 */
	public int getFeatureOrDefault(String featureName, int availableDefault, int unavailableDefault)
	{
		boolean available;
		if ("autoPause".equals(featureName))
		{
			available = hasAutoPause();
		}
		else if ("earthView".equals(featureName))
		{
			available = hasEarthView();
		}
		else if ("geoTagging".equals(featureName))
		{
			available = hasGeoTagging();
		}
		else if ("powerSong".equals(featureName))
		{
			available = hasPowerSong();
		}
		else if ("smartwatch".equals(featureName))
		{
			available = hasSmartwatch();
		}
		else
		{
			return -1;
		}
		return available ? availableDefault : unavailableDefault;
	}
}
