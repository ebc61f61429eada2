package com.dradatro.android.routes;

import com.dradatro.android.viewmodel.RouteViewModel;

import java.util.List;

/**
 * The route search as its list and map see it.
 */
public interface RouteSearchProvider
{
	float getLatitude();

	float getLongitude();

	/**
	 * The device's position; a search around it starts unless one is running.
	 */
	void setMyLocation(float latitude, float longitude);

	/**
	 * The square around the point, n times the sport type's side length.
	 */
	void setSearchArea(float latitude, float longitude, int n);

	List<RouteViewModel> getRoutes();

	int getSelectedSportTypeId();

	RouteSearchOptions getSearchOptions();

	/**
	 * clearOldResult starts again at page 1.
	 */
	void startRouteSearch(boolean clearOldResult);

	void showProgress();

	void hideProgress();

	void addRouteSearchChangedListener(RouteSearchChangedListener listener);

	void removeRouteSearchChangedListener(RouteSearchChangedListener listener);

	void onRouteSelected(RouteViewModel route);

	RouteViewModel getSelectedRoute();

	void updateNoRoutesView();

	void hideOptions();
}
