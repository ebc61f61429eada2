/*
 * The host activity must implement RouteSearchProvider; this fragment is registered as its
 * listener from attach until detach. When the activity is created, it fills the list from the
 * provider's current routes and then passes the newest last-known position among the enabled
 * location providers to setMyLocation. Row positions match the provider's route list because each
 * result change rebuilds the adapter from getRoutes in the same order.
 */
package com.dradatro.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dradatro.android.routes.RouteSearchChangedListener;
import com.dradatro.android.routes.RouteSearchProvider;
import com.dradatro.android.viewmodel.RouteViewModel;

/**
 * The routes of the route search as a list of their names. It starts the search at the device's
 * last known position, searches again when the options change, and opens the route tapped.
 */
public class RouteSearchListFragment extends ListFragment implements RouteSearchChangedListener
{
	private RouteSearchProvider	provider;

	public static RouteSearchListFragment newInstance()
	{
		return new RouteSearchListFragment();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity does not implement
		// RouteSearchProvider.
		provider = (RouteSearchProvider) activity;
		provider.addRouteSearchChangedListener(this);
	}

	@Override
	public void onDetach()
	{
		provider.removeRouteSearchChangedListener(this);
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1));
		// The adapter must already be set, because onSearchResultChanged casts and clears
		// getListAdapter.
		onSearchResultChanged();

		// The newest fix of the enabled providers.
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String name : locationManager.getProviders(true))
		{
			Location location = locationManager.getLastKnownLocation(name);
			// Providers with no fix are skipped, and the fix with the largest time wins. For
			// example, a GPS fix at time 1000 and a network fix at 1500 give the network fix.
			if (location != null && (last == null || location.getTime() > last.getTime()))
			{
				last = location;
			}
		}
		// If no enabled provider has a fix, setMyLocation is never called and the search is not
		// started from here.
		if (last != null)
		{
			provider.setMyLocation((float) last.getLatitude(), (float) last.getLongitude());
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
		// The position indexes the provider's current route list directly, so the list must not
		// change between filling the adapter and the tap.
		provider.onRouteSelected(provider.getRoutes().get(position));
	}

	@Override
	public void onSearchOptionsChanged()
	{
		// Any change of the search options restarts the search with true; a change of the search
		// area does nothing here.
		provider.startRouteSearch(true);
	}

	@Override
	public void onSearchAreaChanged()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSearchResultChanged()
	{
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) getListAdapter();
		adapter.clear();
		for (RouteViewModel route : provider.getRoutes())
		{
			adapter.add(route.name.get());
		}
	}
}
