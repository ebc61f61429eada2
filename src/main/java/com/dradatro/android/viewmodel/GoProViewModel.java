/*
 * Keeps the given activity and a market address; the openMarket command starts a view intent for
 * that address from the activity.
 */
package com.dradatro.android.viewmodel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import gueei.binding.Command;

/**
 * The upgrade screen: its button opens the market page of the full version.
 */
public class GoProViewModel
{
	private final Activity activity;

	private String marketUrl;

	public final Command openMarket = new Command()
	{
		@Override
		public void Invoke(View view, Object... args)
		{
			// setMarketUrl has to run before the button is pressed, since the address is read and
			// parsed only here.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
		}
	};

	public GoProViewModel(Activity activity)
	{
		this.activity = activity;
	}

	public void setMarketUrl(String marketUrl)
	{
		this.marketUrl = marketUrl;
	}
}
