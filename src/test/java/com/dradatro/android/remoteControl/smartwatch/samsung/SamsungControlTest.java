/*
 * Checks that SamsungControl, once connected to the remote-control view model, publishes the
 * current screen and the formatted session. These go out as an ACTION_ACCESSORY_DATA broadcast
 * with a data bundle. The test then checks that publishing stops after disconnect, and pins which
 * RemoteControlSessionData fields fill the heartrate and calories keys.
 */
package com.dradatro.android.remoteControl.smartwatch.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel.ScreenState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SamsungControlTest
{
	@Test
	public void aConnectedWatchGetsTheScreenAndTheFormattedSessionAsABroadcast()
	{
		Application app = RuntimeEnvironment.getApplication();
		RemoteControlViewModel hub = DradatroViewModel.getInstance().getRemoteControlViewModel();
		// Set before connecting, so the first published session already has 1500 m and the main
		// screen.
		DradatroViewModel.getInstance().getCurrentSessionViewModel().distance.set(1500f);
		hub.setAppState(ScreenState.MAIN);

		// as the Samsung start intent does it
		SamsungControl control = SamsungControl.getInstance(app);
		control.onConnectionEstablished(hub);
		// Connecting and this refresh together produce exactly one broadcast.
		hub.requestRefreshScreen();

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals(SamsungControl.ACTION_ACCESSORY_DATA, sent.get(0).getAction());
		assertEquals("session", sent.get(0).getStringExtra("type"));
		assertEquals("update", sent.get(0).getStringExtra("subType"));
		Bundle data = sent.get(0).getBundleExtra("data");
		assertEquals(ScreenState.MAIN.getCode(), data.getInt("screenState"));
		// 1500 m is shown as 1.50 in kilometres, with metric units.
		assertEquals("1.50", data.getString("distance"));
		assertEquals("km", data.getString("distanceUnit"));
		assertEquals("km/h", data.getString("speedUnit"));
		assertTrue(data.getBoolean("isMetric"));

		// the heart rate and the calories are read from the slots the other watches read them from
		RemoteControlSessionData session = new RemoteControlSessionData();
		// The two values differ, so a swap between the two slots shows in the assertions.
		session.setLapCount(72);
		session.setHeartRate(350);
		// Published directly with the history screen, without going through the view model; this
		// becomes broadcast 1.
		control.publishData(session, ScreenState.HISTORY);
		data = shadowOf(app).getBroadcastIntents().get(1).getBundleExtra("data");
		assertEquals("72", data.getString("heartrate"));
		assertEquals("350", data.getString("calories"));

		control.disconnect();
		// After disconnect a refresh sends nothing, so the count stays at 2.
		hub.requestRefreshScreen();
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());
	}
}
