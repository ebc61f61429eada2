/*
 * Checks PebbleControl's exchange with the watch app through the broadcasts Robolectric records. A
 * stub state provider reports a connected watch. The connection broadcast alone is expected to
 * change nothing in the lite app, so the test calls onConnectionEstablished itself. It then checks
 * the app start intent and the data sent for a running session. It also checks that each incoming
 * message is acknowledged and toggles the session through PauseSessionEvent or StartSessionEvent,
 * which EventManager observers collect. Observers, session state and the watch app are undone in
 * finally, since the view models come from the DradatroViewModel singleton.
 */
package com.dradatro.android.remoteControl.smartwatch.pebble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.system.PauseSessionEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.CurrentSessionViewModel.SessionState;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel.ScreenState;
import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.util.PebbleDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PebbleControlTest
{
	/** The Pebble phone app's state provider: one row, the watch is connected. */
	public static class WatchState extends ContentProvider
	{
		/**
		 * Returning true reports a successful load, so the provider can serve queries.
		 */
		public boolean onCreate()
		{
			return true;
		}

		/**
		 * Answers every query with a single row whose connected column is 1, whatever the uri or
		 * selection.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] { "connected" });
			cursor.addRow(new Object[] { 1 });
			return cursor;
		}

		public String getType(Uri uri)
		{
			return null;
		}

		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	/**
	 * Filled by onStart and onPause in the order EventManager delivers the events.
	 */
	final List<Event> events = new ArrayList<Event>();

	/**
	 * Registered by its method name, so renaming it breaks the observer registration below.
	 */
	void onStart(StartSessionEvent event)
	{
		events.add(event);
	}

	void onPause(PauseSessionEvent event)
	{
		events.add(event);
	}

	@Test
	public void theWatchGetsTheSessionAndItsMessagesDriveTheSession() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Registered under the authority com.getpebble.android.provider, so connection queries to
		// it reach the stub.
		Robolectric.buildContentProvider(WatchState.class).create("com.getpebble.android.provider");
		RemoteControlViewModel hub = DradatroViewModel.getInstance().getRemoteControlViewModel();
		CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		// Turns the watch setting on, so the setting is not what keeps the receiver from acting.
		DradatroViewModel.getInstance().getSettingsViewModel().getWatchSettingsViewModel().pebbleSettings.set(true);

		// smartwatch control is paid: the lite app leaves the connected watch alone
		app.sendBroadcast(new Intent("com.getpebble.action.PEBBLE_CONNECTED"));
		ShadowLooper.idleMainLooper();
		// The one broadcast is the test's own connected intent; no start intent followed it.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());

		// past the gate, as the receiver goes on
		PebbleControl control = PebbleControl.getInstance(app);
		control.onConnectionEstablished(hub);
		EventManager.getInstance().registerObserver(this, "onStart", StartSessionEvent.class);
		EventManager.getInstance().registerObserver(this, "onPause", PauseSessionEvent.class);
		try
		{
			// Index 1 is the first broadcast after the test's own: the intent that starts the
			// sports watch app.
			Intent start = shadowOf(app).getBroadcastIntents().get(1);
			assertEquals("com.getpebble.action.app.START", start.getAction());
			assertEquals(Constants.SPORTS_UUID, start.getSerializableExtra("uuid"));

			// 125000 ms is 2 min 5 s and 1500 m is 1.50 km, the values expected in the dictionary.
			session.duration.set(125000L);
			session.distance.set(1500f);
			session.sessionState.set(SessionState.RUNNING);
			hub.setAppState(ScreenState.MAIN);
			// Setting the screen state pushes the session data as broadcast 2.
			Intent send = shadowOf(app).getBroadcastIntents().get(2);
			assertEquals("com.getpebble.action.app.SEND", send.getAction());
			// msg_data holds the dictionary as JSON. Keys 0 and 1 carry the time and the distance,
			// and key 3 carries an unsigned value expected to be 1.
			PebbleDictionary sent = PebbleDictionary.fromJson(send.getStringExtra("msg_data"));
			assertEquals("00:02:05", sent.getString(0));
			assertEquals("1.50", sent.getString(1));
			assertEquals(1L, (long) sent.getUnsignedIntegerAsLong(3));

			// any message is acknowledged; a running session is paused, none running is started
			Intent message = new Intent("com.getpebble.action.app.RECEIVE").putExtra("uuid", Constants.SPORTS_UUID)
					.putExtra("transaction_id", 7).putExtra("msg_data", "[]");
			// Incoming message with transaction 7 and empty data, sent while the session runs.
			app.sendBroadcast(message);
			ShadowLooper.idleMainLooper();
			// Stopped between the two messages, so the second message starts a session instead of
			// pausing one.
			session.sessionState.set(SessionState.STOPPED);
			app.sendBroadcast(message);
			ShadowLooper.idleMainLooper();
			// Broadcast 3 is the first incoming message itself, so its acknowledgement is expected
			// at 4 with the same transaction id.
			Intent ack = shadowOf(app).getBroadcastIntents().get(4);
			assertEquals("com.getpebble.action.app.ACK", ack.getAction());
			assertEquals(7, ack.getIntExtra("transaction_id", 0));
			assertTrue(events.get(0) instanceof PauseSessionEvent);
			assertTrue(events.get(1) instanceof StartSessionEvent);
		}
		finally
		{
			EventManager.getInstance().unregisterObserver(this, StartSessionEvent.class);
			EventManager.getInstance().unregisterObserver(this, PauseSessionEvent.class);
			// Leaves the shared session stopped for other tests.
			session.sessionState.set(SessionState.STOPPED);
			control.destroyWatchApp();
		}
	}
}
