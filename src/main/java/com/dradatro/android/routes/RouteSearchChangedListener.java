package com.dradatro.android.routes;

/**
 * Hears of the route search's changes; called on the UI thread.
 */
public interface RouteSearchChangedListener
{
	void onSearchOptionsChanged();

	void onSearchAreaChanged();

	/**
	 * New routes are in RouteSearchProvider.getRoutes().
	 */
	void onSearchResultChanged();
}
