/*
 * Exercises RemoteControlViewModel, the hub between the app and its watch controls. One test runs
 * a real recording on the main screen, fed by a simulated heart rate monitor and GPS fixes, and
 * reads what three watch controls broadcast or draw. The other tests drive the hub directly, with
 * a recording Watch and with observers on the EventManager. Since PebbleControl and SamsungControl
 * send their data as broadcasts, the recording test reads the last broadcast of each action.
 */
package com.dradatro.android.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.adapter.drawer.DrawerSessionPagerAdapter;
import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.events.system.PauseSessionEvent;
import com.dradatro.android.events.system.SaveSessionExternalEvent;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.remoteControl.smartwatch.pebble.PebbleControl;
import com.dradatro.android.remoteControl.smartwatch.pebble.PebbleControlTest;
import com.dradatro.android.remoteControl.smartwatch.samsung.SamsungControl;
import com.dradatro.android.remoteControl.smartwatch.sony.SmartWatchTwoControl;
import com.dradatro.android.remoteControl.smartwatch.sony.SmartWatchTwoControlTest;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.service.SensorMeasurementService;
import com.dradatro.android.viewmodel.CurrentSessionViewModel.SessionState;
import com.dradatro.android.viewmodel.RemoteControlViewModel.ScreenState;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.getpebble.android.kit.util.PebbleDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlViewModelTest
{
	/**
	 * A fake control that records, in order, each screen state the hub publishes and ignores the
	 * data.
	 */
	static class Watch implements AppcessoryInterface
	{
		final List<ScreenState> screens = new ArrayList<ScreenState>();
		public void publishData(RemoteControlSessionData data, ScreenState screenState)
		{
			screens.add(screenState);
		}

		public void destroyWatchApp()
		{
		}
	}

	/**
	 * Events delivered to onEvent and onSave, which watchCommandsBecomeSessionEvents registers by
	 * method name.
	 */
	final List<Event> events = new ArrayList<Event>();

	void onEvent(PauseSessionEvent event)
	{
		events.add(event);
	}

	void onSave(SaveSessionExternalEvent event)
	{
		events.add(event);
	}

	/** The last broadcast of the given action. */
	static Intent last(Application app, String action)
	{
		Intent found = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
		{
			// Keeps the latest match while walking the broadcasts in order; the result is null if
			// the action was never sent.
			found = action.equals(intent.getAction()) ? intent : found;
		}
		return found;
	}

	@Test
	public void theWatchesShowTheSessionTheMainScreenRecordsWithItsHeartRate() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().loginType.set(User.LOGIN_TYPE_DRADATRO);
		// With the elevation service off, the wait below expects the session altitude to be the
		// 350 the fixes carry.
		DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().useDradatroElevationService.set(false);
		Robolectric.buildContentProvider(PebbleControlTest.WatchState.class).create("com.getpebble.android.provider");
		ActivityController<NavigatorActivity> controller = Robolectric.buildActivity(NavigatorActivity.class).setup();
		ServiceController<SensorMeasurementService> service = Robolectric.buildService(SensorMeasurementService.class).create();
		RemoteControlViewModel hub = DradatroViewModel.getInstance().getRemoteControlViewModel();
		CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		// the watches as they connect, past the lite app's gate
		PebbleControl.getInstance(app).onConnectionEstablished(hub);
		SamsungControl.getInstance(app).onConnectionEstablished(hub);
		SmartWatchTwoControl smartWatch = new SmartWatchTwoControl(app, "host");
		smartWatch.onConnectionEstablished(hub);
		try
		{
			assertFalse(hub.isGpsSignalAvailable());
			assertFalse(hub.isHeartRateAvailable());
			// the heart rate monitor picked in the settings
			EventManager.getInstance().fire(new SensorConfigurationChangedEvent(Sensor.SourceType.HEART_RATE_ANTPLUS, Sensor.SourceCategory.HEART_RATE));
			// Completes the monitor connection that the configuration change requested, giving the
			// test a handle to push readings.
			AntPlusHeartRatePcc monitor = AntPlusHeartRatePcc.grantLastRequest();
			ViewPager pager = (ViewPager) controller.get().findViewById(R.id.navigator_pager);
			// Tab 1 of the navigator pager holds the fragment whose start button begins the
			// recording.
			String tag = ((DrawerSessionPagerAdapter) pager.getAdapter()).getTabTag(1);
			((ViewGroup) controller.get().getSupportFragmentManager().findFragmentByTag(tag).getView()).findViewById(R.id.session_main_start).performClick();
			// Readings of 90 then 72 give a current value of 72, a maximum of 90 and an average of
			// (90 + 72) / 2 = 81, which the SamsungControl bundle checks.
			monitor.receiveHeartRate(90);
			Thread.sleep(2);
			monitor.receiveHeartRate(72);

			// GPS fixes 11 m apart each two seconds at 350 m
			LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			for (int i = 0; i < 3; i++)
			{
				Thread.sleep(2);
				// Advancing the main looper by 2 s before each fix keeps the clock in step with
				// the fixes' 2000 ms spacing; a latitude step of 0.0001 degrees is about 11.1 m.
				ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
				Location location = new Location(LocationManager.GPS_PROVIDER);
				location.setLatitude(48.0 + i * 0.0001);
				location.setLongitude(15.44);
				location.setAltitude(350);
				location.setAccuracy(5f);
				// 5.5 m/s × 3.6 = 19.8 km/h, and 3600 / 19.8 = 181.8 s per km, shown as 03:01.
				location.setSpeed(5.5f);
				location.setTime(2000L * (i + 1));
				location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				shadowOf(locationManager).simulateLocation(location);
			}
			// Polls up to 250 times, 20 ms apart, until the GPS signal, the altitude and the
			// average heart rate have all reached the session, then runs one more second of looper
			// time before the checks.
			for (int i = 0; i < 250 && !(hub.isGpsSignalAvailable() && session.altitude.get() == 350f && session.avgHeartRate.get() == 81); i++)
			{
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertTrue(hub.isGpsSignalAvailable());
			assertTrue(hub.isHeartRateAvailable());

			// 19.8 km/h is a pace of 3:01 per km
			PebbleDictionary pebble = PebbleDictionary.fromJson(last(app, "com.getpebble.action.app.SEND").getStringExtra("msg_data"));
			// Key 2 of the dictionary in the PebbleControl broadcast carries the pace string.
			assertEquals("03:01", pebble.getString(2));
			Bundle samsung = last(app, SamsungControl.ACTION_ACCESSORY_DATA).getBundleExtra("data");
			assertEquals("03:01", samsung.getString("pace"));
			assertEquals("72", samsung.getString("heartrate"));
			assertEquals("81 90", samsung.getString("avgHeartrate") + " " + samsung.getString("maxHeartrate"));
			assertEquals("350", samsung.getString("elevation"));
			// with a heart rate the SmartWatch 2 has five pages: back from the first is the heart rate's
			View header = SmartWatchTwoControlTest.layout(smartWatch, "mainLayout").findViewById(R.id.smartwatch_header);
			// The GPS field of the header turns green once a signal is available.
			assertEquals(Color.GREEN, ((TextView) header.findViewById(R.id.smartwatch_tv_gps)).getCurrentTextColor());
			// Four backward swipes round five pages end one page after the first, which shows the
			// pace; the pages passed on the way show the heart rate and then the elevation.
			smartWatch.onSwipe(3);
			assertEquals("72", SmartWatchTwoControlTest.text(smartWatch, "mainLayout", R.id.smartwatch_tv_mainValue));
			smartWatch.onSwipe(3);
			assertEquals("350", SmartWatchTwoControlTest.text(smartWatch, "mainLayout", R.id.smartwatch_tv_mainValue));
			smartWatch.onSwipe(3);
			smartWatch.onSwipe(3);
			assertEquals("03:01", SmartWatchTwoControlTest.text(smartWatch, "mainLayout", R.id.smartwatch_tv_mainValue));
		}
		finally
		{
			// Tears down the three controls, the service and the activity even when an assertion
			// fails, because the hub and the view models are singletons that outlive this test.
			PebbleControl.getInstance(app).destroyWatchApp();
			SamsungControl.getInstance(app).disconnect();
			smartWatch.disconnect();
			service.destroy();
			controller.destroy();
		}
	}

	@Test
	public void registeredControlsGetTheScreenOfTheApp()
	{
		RemoteControlViewModel hub = DradatroViewModel.getInstance().getRemoteControlViewModel();
		CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		Watch watch = new Watch();
		hub.addControl(AppcessoryInterface.AppcessoryType.SONY, watch);

		hub.setAppState(ScreenState.MAIN);
		assertEquals(ScreenState.MAIN, watch.screens.get(0));

		// on the main screen a session in progress shows as running or paused
		session.sessionState.set(SessionState.RUNNING);
		// requestRefreshScreen republishes the main screen in the form that matches the session
		// state; once the session is stopped, setAppState publishes the save screen as given.
		hub.requestRefreshScreen();
		session.sessionState.set(SessionState.PAUSED);
		hub.requestRefreshScreen();
		session.sessionState.set(SessionState.STOPPED);
		hub.setAppState(ScreenState.SAVE_SESSION);
		assertEquals(ScreenState.MAIN_SESSION_RUNNING, watch.screens.get(1));
		assertEquals(ScreenState.MAIN_SESSION_PAUSED, watch.screens.get(2));
		assertEquals(ScreenState.SAVE_SESSION, watch.screens.get(3));

		hub.removeControl(AppcessoryInterface.AppcessoryType.SONY);
		// After removeControl, the refresh reaches no watch, so the count stays at the four states
		// above.
		hub.requestRefreshScreen();
		assertEquals(4, watch.screens.size());
	}

	@Test
	public void watchCommandsBecomeSessionEvents()
	{
		RemoteControlViewModel hub = DradatroViewModel.getInstance().getRemoteControlViewModel();
		// EventManager calls the named method for each event of that class, so the events list
		// grows as the hub fires them.
		EventManager.getInstance().registerObserver(this, "onEvent", PauseSessionEvent.class);
		EventManager.getInstance().registerObserver(this, "onSave", SaveSessionExternalEvent.class);
		try
		{
			hub.onPauseSession();
			assertTrue(events.get(0) instanceof PauseSessionEvent);

			// a watch saves the session only from the save screen, and once
			hub.saveSessionExternal(true, 2, 3);
			hub.setSaveSessionAllowed(true);
			hub.saveSessionExternal(true, 2, 3);
			hub.saveSessionExternal(true, 2, 3);
			assertEquals(2, events.size());
			assertEquals(3, ((SaveSessionExternalEvent) events.get(1)).getSurface());
		}
		finally
		{
			// Unregistering in finally stops this test object from receiving events fired later
			// through the shared EventManager.
			EventManager.getInstance().unregisterObserver(this, PauseSessionEvent.class);
			EventManager.getInstance().unregisterObserver(this, SaveSessionExternalEvent.class);
		}
	}
}
