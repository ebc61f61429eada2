/*
 * Each factory copies its arguments into a server request object and wraps it in a RequestHelper,
 * which the caller then sends. Most helpers leave the reply to the caller. Two of them override
 * setResponse to store what comes back: session details go into the session and GPS tables through
 * the ContentResolver, and a route trace goes through ContentProviderManager.
 */
package com.dradatro.android.net;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import at.dradatro.server.comm.resources.data.geolocation.GeolocationSearchRequest;
import at.dradatro.server.comm.resources.data.geolocation.GeolocationSearchResponse;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunResponse;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeRequest;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.routes.RouteSearchRequest;
import at.dradatro.server.comm.resources.data.routes.RouteSearchResponse;
import at.dradatro.server.comm.resources.data.routes.RouteTraceResponse;
import at.dradatro.server.comm.resources.data.settings.PrivacySettings;
import at.dradatro.server.comm.resources.data.sportsession.SyncListRequest;
import at.dradatro.server.comm.resources.data.sportsession.SyncListResponse;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.ContentProviderManager;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.contentProvider.SQLiteTables;
import com.dradatro.android.data.DradatroGeoPoint;
import com.dradatro.android.webservice.WebserviceHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Builds the Webservice helpers of this app's screens and jobs (session history sync, settings,
 * promo codes, story-run purchase, route and place search); the login helpers are
 * WebserviceDataWrapper's.
 */
public class DradatroWebserviceDataWrapper extends WebserviceDataWrapper
{
	/**
	 * The user's sessions started between from and to (ms).
	 */
	public static WebserviceHelper<SyncListRequest, SyncListResponse> createSyncListHelper(long from, long to, Context context)
	{
		// The bounds go to the server unchanged, in the same milliseconds the caller gave.
		SyncListRequest request = new SyncListRequest();
		request.setFrom(from);
		request.setTo(to);
		return new RequestHelper<SyncListRequest, SyncListResponse>(request);
	}

	/**
	 * Takes the details of each session of a history sync and stores the session for the user: the
	 * session table's columns that the details name (a live session's duration as its runtime) and
	 * its points ({latitude, longitude, altitude}) as its GPS trace.
	 */
	public static WebserviceHelper<RunSessionDetailRequest, RunSessionDetailResponse> createSessionDetailsHelper(final Context context)
	{
		// The request is created empty here, with no field set, so it carries only what the caller
		// sets on it.
		return new RequestHelper<RunSessionDetailRequest, RunSessionDetailResponse>(new RunSessionDetailRequest())
		{
			@Override
			public void setResponse(RunSessionDetailResponse response)
			{
				// The session row is inserted before its points, because every point row needs the
				// id that the session insert returns.
				JsonObject session = response.getSession();
				ContentValues values = new ContentValues();
				for (String column : SQLiteTables.SessionTable.ALL_COLUMNS)
				{
					// Cuts off the first "session.".length() characters of each column name to get
					// the JSON key; for example, "session.runtime" looks up "runtime".
					String name = column.substring("session.".length());
					JsonElement value = session.get(name);
					// _ID is skipped so the provider assigns the row id, and missing values,
					// arrays, objects and JSON nulls are dropped; each other value is stored as
					// its string form.
					if (!name.equals("_ID") && value != null && value.isJsonPrimitive())
					{
						values.put(name, value.getAsString());
					}
				}
				// duration only fills runtime when the details had no runtime of their own.
				if (!values.containsKey("runtime") && session.has("duration"))
				{
					values.put("runtime", session.get("duration").getAsLong());
				}
				// runSessionId has to be in the reply, because getAsInt is called on whatever
				// session.get returns.
				values.put("serverSessionId", session.get("runSessionId").getAsInt());
				// The row is owned by the user whose settings are current when the reply arrives.
				values.put("userId", ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get());
				// The text of the insert's result is parsed as the local session id, and every
				// point row below refers to it.
				int sessionId = Integer.parseInt(context.getContentResolver().insert(DradatroContentProvider.sessionsUri, values).toString());
				if (session.has("points"))
				{
					List<ContentValues> trace = new ArrayList<ContentValues>();
					// Each point is read by position as [latitude, longitude, altitude]; for
					// example, [48.2, 16.37, 170] gives those three columns in that order.
					for (JsonElement point : session.getAsJsonArray("points"))
					{
						ContentValues fix = new ContentValues();
						fix.put("internalSessionId", sessionId);
						fix.put("latitude", point.getAsJsonArray().get(0).getAsFloat());
						fix.put("longitude", point.getAsJsonArray().get(1).getAsFloat());
						fix.put("altitude", point.getAsJsonArray().get(2).getAsFloat());
						trace.add(fix);
					}
					// The whole trace is written in one bulkInsert; an empty points array inserts
					// no rows.
					context.getContentResolver().bulkInsert(DradatroContentProvider.sessionGpsUri, trace.toArray(new ContentValues[0]));
				}
			}
		};
	}

	public static WebserviceHelper<UserData, Void> getUserUpdateHelper(User user)
	{
		// Passes straight through to the inherited createUpdateUserRequest.
		return createUpdateUserRequest(user);
	}

	public static WebserviceHelper<PrivacySettings, Void> getPrivacySettingsHelper(boolean allowStatistics)
	{
		PrivacySettings request = new PrivacySettings();
		request.setAllowStatistics(allowStatistics);
		// The Void reply type means nothing from the reply is read.
		return new RequestHelper<PrivacySettings, Void>(request);
	}

	public static WebserviceHelper<RedeemPromoCodeRequest, RedeemPromoCodeResponse> getRedeemPromoCodeHelper(String promoCode)
	{
		RedeemPromoCodeRequest request = new RedeemPromoCodeRequest();
		request.setPromoCode(promoCode);
		return new RequestHelper<RedeemPromoCodeRequest, RedeemPromoCodeResponse>(request);
	}

	/**
	 * purchaseData is the store's purchase record, Base64-encoded.
	 */
	public static WebserviceHelper<PurchaseStoryRunRequest, PurchaseStoryRunResponse> getPurchaseStoryRunRequest(String storyRunKey, String purchaseData, String currency,
			float price, Date purchaseTime)
	{
		PurchaseStoryRunRequest request = new PurchaseStoryRunRequest();
		request.setStoryRunKey(storyRunKey);
		request.setPurchaseData(purchaseData);
		request.setCurrency(currency);
		request.setPrice(price);
		// The purchase time goes to the server as milliseconds since the epoch.
		request.setPurchaseTime(purchaseTime.getTime());
		return new RequestHelper<PurchaseStoryRunRequest, PurchaseStoryRunResponse>(request);
	}

	/**
	 * The routes that start in the area between the corners; a null filter is left out.
	 */
	public static WebserviceHelper<RouteSearchRequest, RouteSearchResponse> getRouteSearchHelper(Integer sportType, DradatroGeoPoint topLeft, DradatroGeoPoint bottomRight,
			Integer minDistance, Integer maxDistance, Integer minElevation, Integer maxElevation, int page, int pageSize, String sortBy, String sortOrder,
			Integer minDuration, Integer maxDuration)
	{
		RouteSearchRequest request = new RouteSearchRequest();
		request.setSportType(sportType);
		// The corners go to the server as E6 integers, degrees times one million; for example,
		// 48.2 degrees becomes 48200000.
		request.setTopLeftLatitude(topLeft.getLatitudeE6());
		request.setTopLeftLongitude(topLeft.getLongitudeE6());
		request.setBottomRightLatitude(bottomRight.getLatitudeE6());
		request.setBottomRightLongitude(bottomRight.getLongitudeE6());
		// The Integer filters are passed through as they are, so null stays null.
		request.setMinDistance(minDistance);
		request.setMaxDistance(maxDistance);
		request.setMinElevation(minElevation);
		request.setMaxElevation(maxElevation);
		request.setMinDuration(minDuration);
		request.setMaxDuration(maxDuration);
		request.setPage(page);
		request.setPageSize(pageSize);
		request.setSortBy(sortBy);
		request.setSortOrder(sortOrder);
		return new RequestHelper<RouteSearchRequest, RouteSearchResponse>(request);
	}

	/**
	 * The places that the server finds for the query, e.g. a typed place name.
	 */
	public static WebserviceHelper<GeolocationSearchRequest, GeolocationSearchResponse> getGeolocationSearchHelper(String query)
	{
		GeolocationSearchRequest request = new GeolocationSearchRequest();
		request.setQuery(query);
		return new RequestHelper<GeolocationSearchRequest, GeolocationSearchResponse>(request);
	}

	/**
	 * Stores the route of the trace, for the route detail screen; the route search, which asks for
	 * traces, has made the ContentProviderManager.
	 */
	public static WebserviceHelper<Void, RouteTraceResponse> getRouteTraceHelper()
	{
		// The request is null, so this helper sends no request body.
		return new RequestHelper<Void, RouteTraceResponse>(null)
		{
			@Override
			public void setResponse(RouteTraceResponse response)
			{
				// The tags are stored as one comma-joined string; for example, ["hill","park"]
				// becomes "hill,park", and null tags become the empty string.
				String tags = response.getTags() != null ? TextUtils.join(",", response.getTags()) : "";
				ContentProviderManager.getInstance(null).saveRoute(response.getRouteId(), response.getName(), tags);
			}
		};
	}
}
