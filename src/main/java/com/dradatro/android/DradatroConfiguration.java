package com.dradatro.android;

import android.app.Activity;
import android.content.Context;

import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.data.SportType;
import com.dradatro.android.roadbike.lite.R;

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
