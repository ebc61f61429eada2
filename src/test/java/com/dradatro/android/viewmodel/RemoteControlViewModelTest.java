package com.dradatro.android.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.system.PauseSessionEvent;
import com.dradatro.android.events.system.SaveSessionExternalEvent;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.viewmodel.CurrentSessionViewModel.SessionState;
import com.dradatro.android.viewmodel.RemoteControlViewModel.ScreenState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlViewModelTest
{
	static class Watch implements AppcessoryInterface
	{
		final List<ScreenState> screens = new ArrayList<ScreenState>();
		RemoteControlSessionData data;

		public void publishData(RemoteControlSessionData data, ScreenState screenState)
		{
			this.data = data;
			screens.add(screenState);
		}

		public void destroyWatchApp()
		{
		}
	}

	final List<Event> events = new ArrayList<Event>();

	void onEvent(PauseSessionEvent event)
	{
		events.add(event);
	}

	void onSave(SaveSessionExternalEvent event)
	{
		events.add(event);
	}

	@Test
	public void registeredControlsGetTheScreenAndTheSessionFigures()
	{
		RemoteControlViewModel hub = DradatroViewModel.getInstance().getRemoteControlViewModel();
		CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		Watch watch = new Watch();
		hub.addControl(AppcessoryInterface.AppcessoryType.SONY, watch);
		session.distance.set(1500f);
		session.avgSpeed.set(24f);

		hub.setAppState(ScreenState.MAIN);
		assertEquals(ScreenState.MAIN, watch.screens.get(0));
		assertEquals(1500f, watch.data.getDistance(), 0f);
		// the watches read the running flag as the metric flag and the altitude as the average speed
		assertTrue(watch.data.getSessionRunning());
		assertEquals(24f, watch.data.getAltitude(), 0f);

		// on the main screen a session in progress shows as running or paused
		session.sessionState.set(SessionState.RUNNING);
		hub.requestRefreshScreen();
		session.sessionState.set(SessionState.PAUSED);
		hub.requestRefreshScreen();
		session.sessionState.set(SessionState.STOPPED);
		hub.setAppState(ScreenState.SAVE_SESSION);
		assertEquals(ScreenState.MAIN_SESSION_RUNNING, watch.screens.get(1));
		assertEquals(ScreenState.MAIN_SESSION_PAUSED, watch.screens.get(2));
		assertEquals(ScreenState.SAVE_SESSION, watch.screens.get(3));

		hub.removeControl(AppcessoryInterface.AppcessoryType.SONY);
		hub.requestRefreshScreen();
		assertEquals(4, watch.screens.size());
	}

	@Test
	public void watchCommandsBecomeSessionEvents()
	{
		RemoteControlViewModel hub = DradatroViewModel.getInstance().getRemoteControlViewModel();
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
			EventManager.getInstance().unregisterObserver(this, PauseSessionEvent.class);
			EventManager.getInstance().unregisterObserver(this, SaveSessionExternalEvent.class);
		}
	}
}
