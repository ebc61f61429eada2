/*
 * Drives RouteSearchActivity under Robolectric against a stub HTTP server that each test starts on
 * a free port. Each test first seeds routes or places through admin POSTs to the stub and sets the
 * shadow location manager's last GPS fix. It then builds the activity and polls the main looper
 * with waitFor until the asynchronous search results are posted back. Assertions combine the
 * visible views with the server's request log: searches counts search calls, and lastSearch
 * returns the newest search body so the JSON the app sent can be checked. The stub is stopped and
 * the base URL property cleared after every test.
 */
package com.dradatro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.common.adapter.AutoCompleteAdapter;
import com.dradatro.android.common.view.DradatroSearchView;
import com.dradatro.android.contentProvider.ContentProviderManager;
import com.dradatro.android.data.RouteSearchHistoryItem;
import com.dradatro.android.layout.RangeSeekBar;
import com.dradatro.android.roadbike.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The route search as the app starts it, against the stub server, which the app's base URL
 * setting points at; the device's last known position comes from the location manager.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RouteSearchActivityTest
{
	private StubServer	server;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the stub bind any free port, so the real URL is only known after start and
		// is read back through getBaseUrl.
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		// The property is set before getApplication, because with lazy loading that call is what
		// creates the application. The app therefore starts with the stub's URL already in place.
		System.setProperty("webservice.baseUrl", server.getBaseUrl());
		RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer()
	{
		server.stop();
		// Clearing the property keeps a later test from picking up a URL whose server is already
		// stopped.
		System.clearProperty("webservice.baseUrl");
	}

	@Test
	public void theRoutesAroundTheLastKnownPositionAreListedAndASportNarrowsTheSearch() throws Exception
	{
		// Both seeds lie within about 0.01 degrees of each other, so one search box around 48.2,
		// 16.37 finds both. Ring is sport type 3 and Danube is type 4, which the sport filter
		// below tells apart.
		seedRoute("Ring", 3, 0, 48.2, 16.37, "");
		seedRoute("Danube", 4, 0, 48.21, 16.38, "");

		// 47.0, 15.0 is far from both seeds, so the search on start finds nothing. The wait needs
		// both one search call and the progress view gone, so the empty state is checked only
		// after the reply has been handled.
		setLastKnownPosition(47.0, 15.0);
		final RouteSearchActivity nothingNear = Robolectric.buildActivity(RouteSearchActivity.class).setup().get();
		waitFor(() -> searches() == 1 && nothingNear.findViewById(R.id.activity_route_search_progress).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, nothingNear.findViewById(R.id.activity_route_search_no_routes).getVisibility());
		assertEquals("No routes found", ((TextView) nothingNear.findViewById(R.id.activity_route_search_no_routes_text)).getText().toString());

		setLastKnownPosition(48.2, 16.37);
		RouteSearchActivity activity = Robolectric.buildActivity(RouteSearchActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> list.getCount() == 2);
		assertEquals(View.GONE, activity.findViewById(R.id.activity_route_search_no_routes).getVisibility());
		// Only the leading digits are matched, so the check holds whatever scale and margin the
		// app uses, as long as the box's top edge begins 482.
		assertTrue(lastSearch().contains("\"topLeftLatitude\":482"));

		// the sport items: "any", then the app's one sport type, cycling (3)
		ViewGroup sportTypes = (ViewGroup) activity.findViewById(R.id.activity_route_search_options_sport_type);
		// Picking type 3 sends a new search: Danube (type 4) drops out and Ring alone remains.
		sportTypes.getChildAt(1).performClick();
		waitFor(() -> list.getCount() == 1);
		assertEquals("Ring", list.getItemAtPosition(0));
		// lastSearch is passed as the failure message so a mismatch prints the body that was
		// actually sent.
		assertTrue(lastSearch(), lastSearch().contains("\"sportType\":3"));
		assertEquals("Cycling", ((TextView) activity.findViewById(R.id.activity_route_search_option_sport_summary)).getText().toString());

		// no server: the routes found stay and the user is told
		server.stop();
		// Clicking "any" starts another search, which cannot connect now that the stub is stopped.
		sportTypes.getChildAt(0).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Can't connect to the server", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The earlier single result is kept rather than cleared by the failed search.
		assertEquals(1, list.getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.activity_route_search_progress).getVisibility());
	}

	@Test
	public void theElevationSliderNarrowsTheSearchByElevation() throws Exception
	{
		// Elevation gains of 30 and 80 straddle the 50 m lower bound the drag below produces.
		seedRoute("Flat", 3, 30, 48.2, 16.37, "");
		seedRoute("Hilly", 3, 80, 48.21, 16.38, "");
		setLastKnownPosition(48.2, 16.37);
		RouteSearchActivity activity = Robolectric.buildActivity(RouteSearchActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> list.getCount() == 2);

		activity.findViewById(R.id.activity_route_search_option_elevation).performClick();
		// Idling lets the click's work finish, so the seek bar is in the options container before
		// it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		RangeSeekBar<?> bar = (RangeSeekBar<?>) ((ViewGroup) activity.findViewById(R.id.activity_route_search_options_view_container)).getChildAt(0);
		// the left thumb dragged to the middle: 50 to 100 m
		drag(bar, 0, bar.getWidth() / 2f);
		// With the lower bound at 50, Flat (30 m) is excluded and Hilly (80 m) stays.
		waitFor(() -> list.getCount() == 1);
		assertEquals("Hilly", list.getItemAtPosition(0));
		assertTrue(lastSearch(), lastSearch().contains("\"minElevation\":50,\"maxElevation\":100"));
		// No distance key appears because only the elevation option was touched.
		assertFalse(lastSearch().contains("Distance"));
		assertEquals("Between 50-100 m", ((TextView) activity.findViewById(R.id.activity_route_search_option_elevation_summary)).getText().toString());
		assertEquals("No requirement", ((TextView) activity.findViewById(R.id.activity_route_search_option_distance_summary)).getText().toString());
	}

	@Test
	public void aPickedHistoryEntryIsSearchedAroundStoredAndOfferedNextTime() throws Exception
	{
		// The history is written straight into the content provider, so the activity finds it on
		// start without any search.
		ContentProviderManager manager = ContentProviderManager.getInstance(RuntimeEnvironment.getApplication());
		manager.addItemToRouteSearchHistory(new RouteSearchHistoryItem("Linz", "Upper Austria", 48.3f, 14.29f));
		manager.addItemToRouteSearchHistory(new RouteSearchHistoryItem("Graz", "", 47.07f, 15.44f));

		RouteSearchActivity activity = Robolectric.buildActivity(RouteSearchActivity.class).setup().get();
		AutoCompleteTextView field = searchField(activity);
		// Graz was added last yet comes first, so the suggestions list the newest entry at the
		// top.
		assertEquals("Graz", suggestion(field, 0));
		assertEquals("Linz", suggestion(field, 1));
		// Parent and view are passed as null, so this passes only if the listener works from the
		// position alone. Position 1 is Linz.
		field.getOnItemClickListener().onItemClick(null, null, 1, 1);
		waitFor(() -> searches() == 1);
		// 483 comes from Linz's stored latitude 48.3, not from the device position.
		assertTrue(lastSearch(), lastSearch().contains("\"topLeftLatitude\":483"));
		// The field shows the picked entry's title and description joined by ", ".
		assertEquals("Linz, Upper Austria", field.getText().toString());

		RouteSearchActivity next = Robolectric.buildActivity(RouteSearchActivity.class).setup().get();
		// Linz was added second yet now comes first, so picking it stored it again as the newest
		// entry.
		assertEquals("Linz", suggestion(searchField(next), 0));
	}

	@Test
	public void aTypedPlaceNameIsLookedUpAndThePickedPlaceSearchedAround() throws Exception
	{
		// The place exists only on the stub, so the suggestion must come from a server lookup and
		// not from local history.
		post("admin/places", "{\"name\":\"Linz\",\"description\":\"Upper Austria\",\"latitude\":48.3,\"longitude\":14.29}");
		setLastKnownPosition(47.0, 15.0);
		RouteSearchActivity activity = Robolectric.buildActivity(RouteSearchActivity.class).setup().get();
		final AutoCompleteTextView field = searchField(activity);
		field.setText("lin");
		// Advances the main looper's clock by 300 ms so any delayed task posted by the typing gets
		// to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Both the count and the title are checked, because the adapter may briefly hold other
		// items before the lookup reply lands.
		waitFor(() -> field.getAdapter().getCount() == 1 && suggestion(field, 0).equals("Linz"));
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// This waits on the body rather than on a search count, because the activity has already
		// searched around 47, 15 on start.
		waitFor(() -> lastSearch().contains("\"topLeftLatitude\":483"));
	}

	@Test
	public void selectingARouteNotStoredFetchesItsTraceAndOpensItsDetail() throws Exception
	{
		// The extra JSON adds three tags, one of which the app does not know.
		String id = seedRoute("Ring", 3, 0, 48.2, 16.37, ",\"tags\":[\"asphalt\",\"family\",\"nosuchtag\"]");
		setLastKnownPosition(48.2, 16.37);
		RouteSearchActivity activity = Robolectric.buildActivity(RouteSearchActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> list.getCount() == 1);

		list.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The newest request logged is the trace fetch for the seeded id, so the detail screen
		// opens only after that fetch.
		assertTrue(server.getRequests().get(server.getRequests().size() - 1).path.endsWith("routes/" + id + "/trace"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(id, intent.getStringExtra("RouteDetailActivity:routeServerId"));
		// Fetching the trace leaves the route not marked deleted in local storage.
		assertFalse(ContentProviderManager.getInstance(activity).isRouteDeleted(id));

		RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
		assertEquals("Ring", ((TextView) detail.findViewById(R.id.activity_route_detail_name)).getText().toString());
		// The unknown tag is dropped, and the known ones are capitalised and joined with ", ".
		assertEquals("Asphalt, Family", ((TextView) detail.findViewById(R.id.activity_route_detail_tags)).getText().toString());
	}

	private static AutoCompleteTextView searchField(RouteSearchActivity activity)
	{
		// The text field is the first child of the search view held as the action view of the
		// options menu's first item.
		DradatroSearchView<?> searchView = (DradatroSearchView<?>) shadowOf(activity).getOptionsMenu().getItem(0).getActionView();
		return (AutoCompleteTextView) searchView.getChildAt(0);
	}

	private static String suggestion(AutoCompleteTextView field, int position)
	{
		// Suggestions are compared by title only; the description is not part of the result.
		return ((AutoCompleteAdapter.AutoCompleteElement) field.getAdapter().getItem(position)).title;
	}

	/**
	 * Sends a down, a move and an up at the view's vertical centre, 10 ms apart, all sharing one
	 * down time so the view sees one gesture. Dragging from x 0 to half the width moves the left
	 * thumb to mid-range.
	 */
	private static void drag(View view, float fromX, float toX)
	{
		long now = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private static void setLastKnownPosition(double latitude, double longitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix is stamped with the current time, set on the GPS provider only.
		location.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Runs the main looper, where the app's listeners post their results, until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// A 10 second deadline makes a condition that never holds fail the test instead of hanging
		// it.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Sleeping gives the HTTP threads time to finish before the looper runs what they
			// posted.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private int searches()
	{
		int count = 0;
		for (StubServer.LoggedRequest request : server.getRequests())
		{
			// Only search calls count; admin seeding and trace fetches hit other paths.
			count += request.path.endsWith("routes/search") ? 1 : 0;
		}
		return count;
	}

	private String lastSearch()
	{
		List<StubServer.LoggedRequest> requests = server.getRequests();
		// Scans from the end so the newest search wins. It returns "" when there has been no
		// search, so contains checks fail instead of throwing.
		for (int i = requests.size() - 1; i >= 0; i--)
		{
			if (requests.get(i).path.endsWith("routes/search"))
			{
				return requests.get(i).body;
			}
		}
		return "";
	}

	/**
	 * extra is pasted inside the outer object after points, so it must be empty or start with a
	 * comma. The route's single point repeats the start position. The id is cut out of the reply
	 * by a regex; if no "id" field matches, replaceAll returns the whole body unchanged.
	 */
	private String seedRoute(String name, int sportType, int elevationGain, double latitude, double longitude, String extra) throws Exception
	{
		String body = post("admin/routes", "{\"entry\":{\"name\":\"" + name + "\",\"sportType\":" + sportType + ",\"elevationGain\":" + elevationGain + ",\"startLatitude\":" + latitude
				+ ",\"startLongitude\":" + longitude + "},\"points\":[[" + latitude + "," + longitude + ",170]]" + extra + "}");
		return body.replaceAll(".*\"id\":\"([^\"]*)\".*", "$1");
	}

	private String post(String path, String body) throws Exception
	{
		// getInputStream throws for an error status, so a rejected seed fails the test at once.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(body.getBytes("UTF-8"));
		}
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}
}
