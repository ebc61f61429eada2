/*
 * Stand-in for the route search's map, which needs Google Play Services' map view (not in this
 * build): a plain fragment without a view. The route search creates it only where Play Services
 * are available (GeneralSettings.playServicesAvailable, false by default).
 */
package com.dradatro.android.fragments.maps.googlev2;

import android.support.v4.app.Fragment;

public class GoogleV2RouteSearchMapFragment extends Fragment
{
	public static GoogleV2RouteSearchMapFragment newInstance()
	{
		return new GoogleV2RouteSearchMapFragment();
	}
}
