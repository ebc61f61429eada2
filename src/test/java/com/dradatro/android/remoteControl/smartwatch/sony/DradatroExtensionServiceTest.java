/*
 * Checks DradatroExtensionService and the SmartWatch control. The first test starts controls for
 * three host packages with different display sizes and sends the same touch to each. It collects
 * the resulting session events through EventManager observers and expects one StopSessionEvent and
 * then one ResumeSessionEvent. The second test connects a DradatroControlSmartWatch directly and
 * checks the size of the bitmap it draws for a running session. Shared session state, observers
 * and the service are put back after each test.
 */
package com.dradatro.android.remoteControl.smartwatch.sony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.events.system.ResumeSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.CurrentSessionViewModel.SessionState;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel.ScreenState;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DradatroExtensionServiceTest
{
	/**
	 * Both come from the DradatroViewModel singleton, so state set here is seen by the service and
	 * its controls.
	 */
	final RemoteControlViewModel hub = DradatroViewModel.getInstance().getRemoteControlViewModel();
	final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
	/**
	 * Filled by onResume and onStop, which EventManager finds by method name.
	 */
	final List<Event> events = new ArrayList<Event>();

	void onResume(ResumeSessionEvent event)
	{
		events.add(event);
	}

	void onStop(StopSessionEvent event)
	{
		events.add(event);
	}

	/**
	 * Sends the start-control intent for one host package with its display width and height; the
	 * start id 1 is not checked.
	 */
	static void start(ExtensionService service, String host, int width, int height)
	{
		service.onStartCommand(new Intent(ExtensionService.ACTION_START_CONTROL).putExtra(ExtensionService.EXTRA_HOST_PACKAGE, host)
				.putExtra(ExtensionService.EXTRA_WIDTH, width).putExtra(ExtensionService.EXTRA_HEIGHT, height), 0, 1);
	}

	@Test
	public void eachWatchGetsTheControlForItsDisplay()
	{
		DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().loginType.set(User.LOGIN_TYPE_DRADATRO);
		ExtensionService service = Robolectric.buildService(DradatroExtensionService.class).create().get();
		start(service, "smartwatch", 128, 128);
		start(service, "smartwatch2", 220, 176);
		start(service, "other", 100, 100);
		// Advances the main looper by 1500 ms, so tasks the controls scheduled at start have run
		// before the touches.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// Paused on the main screen, so a touch can either resume or stop the session.
		session.sessionState.set(SessionState.PAUSED);
		hub.setAppState(ScreenState.MAIN);

		EventManager.getInstance().registerObserver(this, "onResume", ResumeSessionEvent.class);
		EventManager.getInstance().registerObserver(this, "onStop", StopSessionEvent.class);
		try
		{
			// the same tap, upper right: the SmartWatch stops on its right half, the SmartWatch 2
			// resumes on its upper half, and an unsupported display has no control
			for (String host : new String[] { "smartwatch", "smartwatch2", "other" })
			{
				// Action code 2 at x 100, y 10: right of the middle of a 128-wide display, and
				// above the middle of a 176-high one.
				service.onStartCommand(new Intent(ExtensionService.ACTION_TOUCH).putExtra(ExtensionService.EXTRA_HOST_PACKAGE, host)
						.putExtra(ExtensionService.EXTRA_ACTION, 2).putExtra(ExtensionService.EXTRA_X, 100).putExtra(ExtensionService.EXTRA_Y, 10), 0, 2);
			}
			// The stop from the 128 by 128 display comes first and the resume from the 220 by 176
			// one second, following the loop order.
			assertEquals(2, events.size());
			assertTrue(events.get(0) instanceof StopSessionEvent);
			assertTrue(events.get(1) instanceof ResumeSessionEvent);
		}
		finally
		{
			EventManager.getInstance().unregisterObserver(this, ResumeSessionEvent.class);
			EventManager.getInstance().unregisterObserver(this, StopSessionEvent.class);
			// Puts the shared session back to stopped and ends the service, so no control outlives
			// the test.
			session.sessionState.set(SessionState.STOPPED);
			service.onDestroy();
		}
	}

	@Test
	public void theSmartWatchDrawsTheRunningSessionAtItsDisplaySize()
	{
		Application app = RuntimeEnvironment.getApplication();
		DradatroControlSmartWatch control = new DradatroControlSmartWatch("host", app);
		control.onConnectionEstablished(hub);
		session.sessionState.set(SessionState.RUNNING);
		hub.setAppState(ScreenState.MAIN);
		// The drawn bitmap is 128 by 128 even though no display size was passed to the
		// constructor.
		assertEquals(128, control.getShownBitmap().getWidth());
		assertEquals(128, control.getShownBitmap().getHeight());
		control.disconnect();
		session.sessionState.set(SessionState.STOPPED);
	}
}
