/*
 * Drives the headset heart rate sensor under Robolectric and watches the configuration changes it
 * posts for the heart rate headset source through the shared EventManager. Before each test, the
 * heart rate connectivity mode is set to HEADSET, the observer is registered and a fresh sensor is
 * built. The observer is unregistered afterwards so later tests sharing the singleton do not fill
 * its queue. Plugging and unplugging are simulated as ACTION_HEADSET_PLUG broadcasts, and the
 * queue lets each expected change be awaited in order.
 */
package com.dradatro.android.sensor.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.sensor.Sensor.SourceType;
import com.dradatro.android.viewmodel.ConnectivitySettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HeadSetHeartRateSensorTest
{
	/**
	 * Takes the configuration changes the sensor asks the sensor manager for.
	 */
	public static class ConfigurationObserver
	{
		/**
		 * Filled by EventManager delivery and drained by next(), so changes are checked in the
		 * order they arrived.
		 */
		final BlockingQueue<SensorConfigurationChangedEvent> received = new LinkedBlockingQueue<SensorConfigurationChangedEvent>();

		public void onConfigurationChanged(SensorConfigurationChangedEvent event)
		{
			received.add(event);
		}

		SensorConfigurationChangedEvent next() throws InterruptedException
		{
			// Waits at most five seconds and fails the test on a timeout instead of returning
			// null. The source type check also fails the test on a change meant for another
			// sensor.
			SensorConfigurationChangedEvent event = received.poll(5, TimeUnit.SECONDS);
			assertTrue("no configuration change", event != null);
			assertSame(SourceType.HEART_RATE_HEADSET, event.getSourceType());
			return event;
		}
	}

	private final Application application = RuntimeEnvironment.getApplication();

	private final ConfigurationObserver observer = new ConfigurationObserver();

	private HeadSetHeartRateSensor sensor;

	@Before
	public void headsetMode()
	{
		DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateConnectivitySettings().mode.set(ConnectivitySettings.ConnectivityMode.HEADSET);
		EventManager.getInstance().registerObserver(observer, "onConfigurationChanged", SensorConfigurationChangedEvent.class);
		sensor = new HeadSetHeartRateSensor(application);
	}

	@After
	public void stopListening()
	{
		EventManager.getInstance().unregisterObserver(observer, SensorConfigurationChangedEvent.class);
	}

	private void plug(int state)
	{
		application.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		// Runs the receivers on the main looper, so the sensor has reacted before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void unpluggingDropsTheHeartRateAndPluggingInAsksForTheHeadset() throws Exception
	{
		((AudioManager) application.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		// With the audio manager reporting a wired headset, the start succeeds. The beat of 75 at
		// 1000 is then read back with "0" as its first raw value.
		sensor.start();
		sensor.onHeartBeatReceived(75, 1000);
		assertEquals(75, sensor.get().getHeartRateData().getHeartRate());
		assertEquals("0", sensor.get().getHeartRateData().getRawValues()[0]);

		// State 0 unplugs: the rate falls to -1 and a connect-only change is asked for. State 1
		// then asks for a change that is not connect-only.
		plug(0);
		assertEquals(-1, sensor.get().getHeartRateData().getHeartRate());
		assertTrue(observer.next().isConnectOnly());

		plug(1);
		assertFalse(observer.next().isConnectOnly());
	}

	@Test
	public void withoutAHeadsetTheStartFailsAndAPairedStrapIsKept() throws Exception
	{
		// No wired headset is reported here, so the start posts a connect-only change. Pairing
		// afterwards stores the byte 5 as the text "5" in the preferred device address.
		sensor.start();
		assertTrue(observer.next().isConnectOnly());

		sensor.onDevicePaired((byte) 5);
		assertEquals("5", DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateConnectivitySettings().preferredDeviceAddress.get());
	}
}
