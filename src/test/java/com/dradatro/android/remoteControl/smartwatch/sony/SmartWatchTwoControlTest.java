/*
 * Drives a SmartWatchTwoControl through its lifecycle under Robolectric and checks what it draws
 * and which session events its taps fire. Both tests share the DradatroViewModel singletons. The
 * control reads the session and remote-control view models each time it redraws. Session events
 * fired through the EventManager are collected by handlers that are registered before each test
 * and removed after it. Each test sets the session back to STOPPED at its end, because that shared
 * state outlives the test.
 */
package com.dradatro.android.remoteControl.smartwatch.sony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradatro.android.activities.BoltLoginActivity;
import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.events.system.PauseSessionEvent;
import com.dradatro.android.events.system.ResumeSessionEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.CurrentSessionViewModel.SessionState;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel.ScreenState;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartWatchTwoControlTest
{
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * hub and session come from process-wide singletons, so any state one test sets is still there
	 * in the next.
	 */
	final RemoteControlViewModel hub = DradatroViewModel.getInstance().getRemoteControlViewModel();
	final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
	/**
	 * JUnit builds a new instance for each test, so this list starts empty every time.
	 */
	final List<Event> events = new ArrayList<Event>();

	/**
	 * The EventManager finds these four handlers by the method names passed in observe(), so
	 * renaming one silently breaks its registration.
	 */
	void onStart(StartSessionEvent event)
	{
		events.add(event);
	}

	void onPause(PauseSessionEvent event)
	{
		events.add(event);
	}

	void onResume(ResumeSessionEvent event)
	{
		events.add(event);
	}

	void onStop(StopSessionEvent event)
	{
		events.add(event);
	}

	@Before
	public void observe()
	{
		// Registering each test instance here and unregistering it in unobserve() keeps the
		// singleton EventManager from calling into finished tests.
		EventManager.getInstance().registerObserver(this, "onStart", StartSessionEvent.class);
		EventManager.getInstance().registerObserver(this, "onPause", PauseSessionEvent.class);
		EventManager.getInstance().registerObserver(this, "onResume", ResumeSessionEvent.class);
		EventManager.getInstance().registerObserver(this, "onStop", StopSessionEvent.class);
	}

	@After
	public void unobserve()
	{
		EventManager.getInstance().unregisterObserver(this, StartSessionEvent.class);
		EventManager.getInstance().unregisterObserver(this, PauseSessionEvent.class);
		EventManager.getInstance().unregisterObserver(this, ResumeSessionEvent.class);
		EventManager.getInstance().unregisterObserver(this, StopSessionEvent.class);
	}

	/** The screen the control drew last into its layout field. */
	public static View layout(SmartWatchControlBase control, String layoutField) throws Exception
	{
		// getDeclaredField looks only at the runtime class itself, so the field must be declared
		// in SmartWatchTwoControl rather than inherited; a wrong name throws NoSuchFieldException.
		Field field = control.getClass().getDeclaredField(layoutField);
		field.setAccessible(true);
		return (View) field.get(control);
	}

	/** The text of a view of that screen. */
	public static String text(SmartWatchControlBase control, String layoutField, int id) throws Exception
	{
		return ((TextView) layout(control, layoutField).findViewById(id)).getText().toString();
	}

	@Test
	public void aRunningSessionIsDrawnForTheWatchAndPagedBySwipes() throws Exception
	{
		SmartWatchTwoControl control = new SmartWatchTwoControl(app, "host");
		// Before any login the control shows the splash image.
		control.onStart();
		assertEquals(R.drawable.smartwatch2_splashscreen, control.getShownImage());
		// logged out: the login opens, and the control connects once the user has logged in
		assertEquals(BoltLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// After the login type is set, the main looper is advanced 1.5 s so that work the control
		// has posted runs.
		DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().loginType.set(User.LOGIN_TYPE_DRADATRO);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		// 125000 ms must show as 00:02:05, and 1500 m as 1.50 with the unit km.
		session.duration.set(125000L);
		session.distance.set(1500f);
		session.sessionState.set(SessionState.RUNNING);
		hub.setAppState(ScreenState.MAIN);
		// The bitmap sent to the watch is 220 by 176 pixels.
		Bitmap bitmap = control.getShownBitmap();
		assertEquals(220, bitmap.getWidth());
		assertEquals(176, bitmap.getHeight());
		assertEquals("00:02:05", text(control, "mainLayout", R.id.smartwatch_tv_mainValue));
		assertEquals("1.50", text(control, "mainLayout", R.id.smartwatch_tv_leftValue));
		assertEquals("km", text(control, "mainLayout", R.id.smartwatch_tv_leftUnit));

		// without a heart rate the four pages wrap around
		control.onSwipe(3);
		assertEquals(app.getString(R.string.altitude), text(control, "mainLayout", R.id.smartwatch_tv_mainLabel));
		// From the altitude page, two swipes in direction 2 lead to the pace page.
		control.onSwipe(2);
		control.onSwipe(2);
		assertEquals(app.getString(R.string.pace), text(control, "mainLayout", R.id.smartwatch_tv_mainLabel));

		// a control the host ended is drawn no more
		control.onDestroy();
		// After onDestroy a refresh must leave the very same Bitmap object, so nothing is drawn
		// again.
		bitmap = control.getShownBitmap();
		hub.requestRefreshScreen();
		assertSame(bitmap, control.getShownBitmap());
		// Resets the shared session so the next test starts from STOPPED.
		session.sessionState.set(SessionState.STOPPED);
	}

	@Test
	public void tapsPauseResumeAndStopButStartNoSessionInTheLiteApp() throws Exception
	{
		SmartWatchTwoControl control = new SmartWatchTwoControl(app, "host");
		// Connecting straight to the hub skips the login path that onStart takes.
		control.onConnectionEstablished(hub);
		hub.setAppState(ScreenState.MAIN);

		// a press is no tap, and taps within 500 ms count once
		control.onTouch(new ControlTouchEvent(0, 10, 10));
		// Only one event is expected at the end. This release comes before the session runs and
		// fires nothing, yet it opens the 500 ms window. So the release right after RUNNING is
		// dropped, and only the one after the sleep pauses.
		control.onTouch(new ControlTouchEvent(2, 10, 10));
		session.sessionState.set(SessionState.RUNNING);
		control.onTouch(new ControlTouchEvent(2, 10, 10));
		Thread.sleep(510);
		// The 510 ms sleep puts this release past the 500 ms window, so it counts as a new tap on
		// the RUNNING session and fires the pause.
		control.onTouch(new ControlTouchEvent(2, 10, 10));
		assertEquals(1, events.size());
		assertTrue(events.get(0) instanceof PauseSessionEvent);

		// The paused screen is drawn into the sessionPauseLayout field, which the text helper
		// reads by reflection.
		session.sessionState.set(SessionState.PAUSED);
		// each redraw of the pause screen still says so
		hub.requestRefreshScreen();
		hub.requestRefreshScreen();
		assertEquals(app.getString(R.string.session_paused), text(control, "sessionPauseLayout", R.id.smartwatch_tv_status));
		Thread.sleep(510);
		// On the pause screen, a tap at y 80 resumes and one at y 100 stops. Each comes after a
		// sleep past the 500 ms window, so neither is swallowed.
		control.onTouch(new ControlTouchEvent(2, 10, 80));
		Thread.sleep(510);
		control.onTouch(new ControlTouchEvent(2, 10, 100));
		assertTrue(events.get(1) instanceof ResumeSessionEvent);
		assertTrue(events.get(2) instanceof StopSessionEvent);
		assertEquals(3, events.size());

		// Disconnecting and stopping the session clear the shared state this test changed.
		control.disconnect();
		session.sessionState.set(SessionState.STOPPED);
	}
}
