package com.dradatro.android.common.util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dradatro.android.common.AppStartHandler;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;

/**
 * Base of the application classes: sets up the content provider, hands the start of the
 * application to the flavour's AppStartHandler, then sets up the app server's client.
 */
public abstract class DradatroBaseApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		// the provider sets its static URIs in onCreate, which a host may put off until its first use;
		// a device creates it before the application, whose start reads it
		getContentResolver().acquireContentProviderClient(getPackageName() + ".contentProvider.SQLite").release();
		getAppStartHandler().onCreate(this);
		initWebservice();
	}

	public abstract AppStartHandler getAppStartHandler();

	/**
	 * The server is the meta-data WEBSERVICE_BASE_URL, or the system property webservice.baseUrl
	 * where it is set; requests are signed with the meta-data CLIENT_ID (Webservice reads APP_KEY
	 * and the version name itself). The stored session token is taken up again.
	 */
	private void initWebservice()
	{
		Bundle metaData;
		try
		{
			metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String operator = String.valueOf(telephony.getNetworkOperator());
		boolean hasMccMnc = operator.length() > 3;
		String[] carrier = { String.valueOf(telephony.getNetworkOperatorName()), hasMccMnc ? operator.substring(0, 3) : "", hasMccMnc ? operator.substring(3) : "" };
		DisplayMetrics display = getResources().getDisplayMetrics();
		Webservice.initialize(this, System.getProperty("webservice.baseUrl", metaData.getString("WEBSERVICE_BASE_URL")), metaData.getString("CLIENT_ID"), null, null,
				Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, carrier, null, display.widthPixels + "x" + display.heightPixels, null);
		Webservice.setAccessToken(ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.get());
	}
}
