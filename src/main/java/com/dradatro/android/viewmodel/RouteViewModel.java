/*
 * Copies a search result's id, name and distance into observables once, at construction; later
 * changes to the entry do not reach them.
 */
package com.dradatro.android.viewmodel;

import at.dradatro.server.comm.resources.data.routes.RouteSearchResponseRoutesEntry;

import gueei.binding.Observable;

/**
 * A route that the route search found.
 */
public class RouteViewModel
{
	public final Observable<String>	serverRouteId	= new Observable<String>(String.class);
	public final Observable<String>	name			= new Observable<String>(String.class);
	/**
	 * Metres.
	 */
	public final Observable<Float>	distance		= new Observable<Float>(Float.class);

	/**
	 * The entry must not be null, since each of its getters is called here.
	 */
	public RouteViewModel(RouteSearchResponseRoutesEntry entry)
	{
		serverRouteId.set(entry.getId());
		name.set(entry.getName());
		distance.set(entry.getDistance());
	}
}
