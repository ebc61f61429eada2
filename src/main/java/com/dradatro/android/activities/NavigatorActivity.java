package com.dradatro.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.adapter.drawer.DrawerRoutesPagerAdapter;
import com.dradatro.android.adapter.drawer.DrawerSessionPagerAdapter;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.events.ui.OpenLoginScreenEvent;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.service.ServiceHelper;
import com.dradatro.android.util.UserHelper;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import de.greenrobot.event.EventBus;

/**
 * The main screen: the pages of the session (graphs, session, split table), the session page first,
 * and from the menu the user's routes, the entry of a session by hand, the route search, the
 * interval workouts, the story runs and the settings. Logged in, it logs in to the app server and
 * offers the first history sync. It binds the session service while it is shown, titles the
 * session pages by the session's state, and opens the login screen when the settings log the user
 * out. The routes have a pager of their own: support-v4 r7 tags a pager's fragments by position.
 */
public class NavigatorActivity extends DradatroFragmentActivity
{
	private final ServiceHelper serviceHelper = new ServiceHelper();

	private DrawerSessionPagerAdapter sessionPagerAdapter;

	private ViewPager sessionPager;

	private ViewPager routesPager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigator);
		sessionPagerAdapter = new DrawerSessionPagerAdapter(this, getSupportFragmentManager());
		if (DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning())
		{
			sessionPagerAdapter.setState(DrawerSessionPagerAdapter.State.Started);
		}
		sessionPager = (ViewPager) findViewById(R.id.navigator_pager);
		sessionPager.setAdapter(sessionPagerAdapter);
		sessionPager.setCurrentItem(DrawerSessionPagerAdapter.MAIN_POSITION);
		routesPager = (ViewPager) findViewById(R.id.navigator_routes_pager);
		EventManager.getInstance().registerObserver(this, EventMethod.SESSION_STARTED.getName(), SessionStartedEvent.class);
		EventManager.getInstance().registerObserver(this, EventMethod.SESSION_COMPLETED.getName(), SessionCompletedEvent.class);
		EventBus.getDefault().register(this);
		User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
		if (user.isUserLoggedIn())
		{
			UserHelper.loginToWebservice(this, new NetworkListener()
			{
				@Override
				public void onSuccess(int status, Object result)
				{
					Log.d("NavigatorActivity", "logged in, routes list synced: " + status);
				}

				@Override
				public void onError(int code, Exception e, String body)
				{
					Log.e("NavigatorActivity", "login at start failed: " + code + " " + body, e);
				}
			});
			UserHelper.startSessionHistorySync(this, user);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		serviceHelper.bind(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(RemoteControlViewModel.ScreenState.MAIN);
	}

	@Override
	protected void onStop()
	{
		serviceHelper.unbind(this);
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		EventManager.getInstance().unregisterObserver(this, SessionStartedEvent.class);
		EventManager.getInstance().unregisterObserver(this, SessionCompletedEvent.class);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_navigator, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_navigator_session || item.getItemId() == R.id.menu_navigator_routes)
		{
			boolean routes = item.getItemId() == R.id.menu_navigator_routes;
			if (routes && routesPager.getAdapter() == null)
			{
				routesPager.setAdapter(new DrawerRoutesPagerAdapter(getSupportFragmentManager(), this));
			}
			routesPager.setVisibility(routes ? View.VISIBLE : View.GONE);
			sessionPager.setVisibility(routes ? View.GONE : View.VISIBLE);
			return true;
		}
		Class<?> screen = null;
		switch (item.getItemId())
		{
			case R.id.menu_navigator_manual_session:
				screen = AddManualSessionActivity.class;
				break;
			case R.id.menu_navigator_route_search:
				screen = RouteSearchActivity.class;
				break;
			case R.id.menu_navigator_intervals:
				screen = IntervalActivity.class;
				break;
			case R.id.menu_navigator_story_running:
				screen = StoryRunningOverviewActivity.class;
				break;
			case R.id.menu_navigator_settings:
				screen = SettingsActivity.class;
				break;
		}
		if (screen != null)
		{
			startActivity(new Intent(this, screen));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onSessionStarted(SessionStartedEvent event)
	{
		showSessionState(DrawerSessionPagerAdapter.State.Started);
	}

	public void onSessionCompleted(SessionCompletedEvent event)
	{
		showSessionState(DrawerSessionPagerAdapter.State.Stopped);
	}

	private void showSessionState(final DrawerSessionPagerAdapter.State state)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				sessionPagerAdapter.setState(state);
			}
		});
	}

	/**
	 * Posted on the EventBus by the settings when the user logs out.
	 */
	public void onEvent(OpenLoginScreenEvent event)
	{
		startActivity(new Intent(this, BoltLoginActivity.class));
		finish();
	}
}
