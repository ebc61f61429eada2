/*
 * Runs NavigatorActivity end to end under Robolectric: a session fed by simulated GPS fixes and a
 * Bluetooth Smart heart rate monitor, its summary, stored rows and history; an interval workout's
 * events and spoken clips; the voice coach in a downloaded language; and the menu's screens.
 * Before each test a StubServer answers the web calls and a logged-in user is set in the
 * DradatroViewModel singleton. The tests watch the app through EventManager observers registered
 * by method name, move time by idling the main looper between short sleeps, and poll with await
 * where work runs off the main thread. Observers, the measurement service and the activity are
 * torn down in finally blocks so they do not outlive a failed test.
 */
package com.dradatro.android.activities;

import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.bluetoothLeContext;
import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.connect;
import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.sendNotification;
import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.service;
import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.adapter.drawer.DrawerSessionPagerAdapter;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.voicefeedback.GermanTTSEngine;
import com.dradatro.android.common.voicefeedback.JapaneseTTSEngine;
import com.dradatro.android.common.voicefeedback.TTSEngine;
import com.dradatro.android.common.voicefeedback.VoiceFeedbackDownloadManager;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanContentProviderManager;
import com.dradatro.android.data.SessionData;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.filter.VoiceFeedbackFilter;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.events.ui.OpenLoginScreenEvent;
import com.dradatro.android.events.voiceFeedback.SessionDataEvent;
import com.dradatro.android.events.voiceFeedback.WorkoutIntervalCompletionChangedEvent;
import com.dradatro.android.events.voiceFeedback.WorkoutIntervalCountdownEvent;
import com.dradatro.android.events.voiceFeedback.WorkoutIntervalStartedEvent;
import com.dradatro.android.fragments.SessionMainFragment;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.service.SensorMeasurementService;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.HeartRateZonesViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/**
 * The main screen of a logged-in user and the session it runs.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NavigatorActivityTest
{
	/**
	 * Filled by onSessionStarted; one entry per session start.
	 */
	private final List<SessionStartedEvent> started = new ArrayList<SessionStartedEvent>();

	private StubServer server;

	private Application app;

	/**
	 * The main screen logs a logged-in user in: the stub server answers.
	 */
	@Before
	public void logIn() throws IOException
	{
		// Port 0 takes any free port; the stub's URL is published as webservice.baseUrl for the
		// test's length, and stopServer clears it again.
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		System.setProperty("webservice.baseUrl", server.getBaseUrl());
		app = RuntimeEnvironment.getApplication();
		DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().loginType.set(User.LOGIN_TYPE_DRADATRO);
		DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().useDradatroElevationService.set(false);
	}

	@After
	public void stopServer()
	{
		server.stop();
		System.clearProperty("webservice.baseUrl");
	}

	/**
	 * Public because EventManager calls it by the name given to registerObserver.
	 */
	public void onSessionStarted(SessionStartedEvent event)
	{
		started.add(event);
	}

	/**
	 * A copy-on-write list, so the test can read it while events are still being added.
	 */
	private final List<Event> intervalEvents = new CopyOnWriteArrayList<Event>();

	/**
	 * Three overloads under one name; each is registered with its own event class.
	 */
	public void onIntervalEvent(WorkoutIntervalStartedEvent event)
	{
		intervalEvents.add(event);
	}

	public void onIntervalEvent(WorkoutIntervalCountdownEvent event)
	{
		intervalEvents.add(event);
	}

	public void onIntervalEvent(WorkoutIntervalCompletionChangedEvent event)
	{
		intervalEvents.add(event);
	}

	/**
	 * The texts of the session page's tile of the given row: title, value, unit.
	 */
	private static String tile(View page, int row)
	{
		// Children 0 to 2 of a tile are title, value and unit, joined by spaces, as in "Distance
		// 0.00 km".
		ViewGroup tile = (ViewGroup) ((ViewGroup) page).getChildAt(row);
		return ((TextView) tile.getChildAt(0)).getText() + " " + ((TextView) tile.getChildAt(1)).getText() + " " + ((TextView) tile.getChildAt(2)).getText();
	}

	/**
	 * The colour of the strip of the session page's tile of the given row.
	 */
	private static int strip(View page, int row)
	{
		// Child 3 is the strip; a background that is not a ColorDrawable throws here.
		return ((ColorDrawable) ((ViewGroup) ((ViewGroup) page).getChildAt(row)).getChildAt(3).getBackground()).getColor();
	}

	/**
	 * Counts fixes across calls within a test, so each call carries on from the last position and
	 * time.
	 */
	private int fixes;

	/**
	 * GPS fixes 11 m apart each two seconds, on from the last one.
	 */
	private void simulateFixes(int count) throws InterruptedException
	{
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (int n = 0; n < count; n++)
		{
			// Moves the looper two seconds ahead first, so the clock and the fix times advance
			// together.
			int i = fixes++;
			Thread.sleep(2);
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			Location location = new Location(LocationManager.GPS_PROVIDER);
			// Each fix lies 0.0001 degrees of latitude, about 11 m, north of the one before.
			location.setLatitude(48.0 + i * 0.0001);
			location.setLongitude(15.44);
			location.setAccuracy(5f);
			// 5.5 m/s is 19.8 km/h, the value the speed tile shows.
			location.setSpeed(5.5f);
			// Fix times run 2000, 4000, 6000 ms and so on.
			location.setTime(2000L * (i + 1));
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(locationManager).simulateLocation(location);
		}
	}

	/**
	 * Polls up to 250 times, 20 ms apart, idling the main looper each time, then checks once more
	 * so a timeout fails the test.
	 */
	private static void await(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 250 && !condition.call(); i++)
		{
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.call());
	}

	@Test
	public void theAppStartsOnTheSessionPageWhoseStartAndStopRunASessionIntoItsSummaryAndHistory() throws Exception
	{
		// a Bluetooth Smart heart rate monitor chosen before
		DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateConnectivitySettings().preferredDeviceAddress.set("00:11:22:33:44:99");
		bluetoothLeContext();
		// For a logged-in user, the login screen goes straight on to the navigator; its intent is
		// reused below.
		Robolectric.buildActivity(BoltLoginActivity.class).setup();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(NavigatorActivity.class.getName(), main.getComponent().getClassName());
		ActivityController<NavigatorActivity> controller = Robolectric.buildActivity(NavigatorActivity.class, main).setup();
		// Robolectric records startService calls without running the service, so it is created
		// here by hand.
		ServiceController<SensorMeasurementService> service = Robolectric.buildService(SensorMeasurementService.class).create();
		EventManager.getInstance().registerObserver(this, "onSessionStarted", SessionStartedEvent.class);
		try
		{
			ViewPager pager = (ViewPager) controller.get().findViewById(R.id.navigator_pager);
			DrawerSessionPagerAdapter pages = (DrawerSessionPagerAdapter) pager.getAdapter();
			// The pager opens on the main page; page 0 has no title until a session runs, then
			// shows GRAPHS.
			assertEquals(DrawerSessionPagerAdapter.MAIN_POSITION, pager.getCurrentItem());
			assertEquals("SESSION", pages.getPageTitle(1));
			assertEquals("", pages.getPageTitle(0));
			// support fragments wrap their view
			SessionMainFragment sessionPage = (SessionMainFragment) controller.get().getSupportFragmentManager().findFragmentByTag(pages.getTabTag(1));
			View page = ((ViewGroup) sessionPage.getView()).getChildAt(0);
			// 0x180D and 0x2A37 are the standard heart rate service and heart rate measurement
			// characteristic.
			BluetoothGatt monitor = connect("00:11:22:33:44:99", with(service(0x180D), 0x2A37, null));
			assertEquals("Distance 0.00 km", tile(page, 1));
			assertEquals(View.GONE, page.findViewById(R.id.session_main_stop).getVisibility());
			// No heart rate yet, so the strip has no colour.
			assertEquals(Color.TRANSPARENT, strip(page, 4));

			page.findViewById(R.id.session_main_start).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(1, started.size());
			assertEquals("GRAPHS", pages.getPageTitle(0));
			assertEquals(View.GONE, page.findViewById(R.id.session_main_start).getVisibility());
			assertEquals(View.VISIBLE, page.findViewById(R.id.session_main_pause).getVisibility());

			simulateFixes(3);
			// Three fixes span two gaps of about 11 m, about 22 m, shown as 0.02 km.
			await(() -> tile(page, 1).equals("Distance 0.02 km"));
			assertEquals("Speed 19.8 km/h", tile(page, 2));

			// the heart rate tile shows the rate with a strip in the colour of its zone
			sendNotification(monitor, 0x180D, 0x2A37, (byte) 0, (byte) 150);
			await(() -> tile(page, 4).equals("Heart rate 150 bpm"));
			assertEquals(app.getColor(R.color.heart_rate_zone_aerobic), strip(page, 4));
			Thread.sleep(50);
			sendNotification(monitor, 0x180D, 0x2A37, (byte) 0, (byte) 170);
			await(() -> tile(page, 4).equals("Heart rate 170 bpm"));
			assertEquals(app.getColor(R.color.heart_rate_zone_anaerobic), strip(page, 4));
			Thread.sleep(50);

			page.findViewById(R.id.session_main_stop).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("", pages.getPageTitle(0));
			Intent summary = shadowOf(app).getNextStartedActivity();
			assertEquals("com.dradatro.android.activities.AdditionalInfoActivity", summary.getComponent().getClassName());
			// -1 as the default makes a missing id fail the queries below.
			int sessionId = summary.getIntExtra("sessionId", -1);
			Cursor heartRates = app.getContentResolver().query(DradatroContentProvider.sessionHrUri, new String[] { "heartRate" }, "internalSessionId=?",
					new String[] { String.valueOf(sessionId) }, "_ID");
			// Both readings are stored under the session's id.
			assertEquals(2, heartRates.getCount());
			heartRates.close();

			// the summary's save keeps the session's heart rates
			ActivityController<AdditionalInfoActivity> done = Robolectric.buildActivity(AdditionalInfoActivity.class, summary).setup();
			done.get().getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
			done.destroy();
			Cursor row = app.getContentResolver().query(DradatroContentProvider.sessionsUri, new String[] { "_ID", "avgPulse", "maxPulse" }, null, null, null);
			assertTrue(row.moveToFirst());
			assertEquals(sessionId, row.getInt(0));
			// The average of 150 and 170 is 160; the maximum is 170.
			assertEquals(160, row.getInt(1));
			assertEquals(170, row.getInt(2));
			row.close();

			// the history splits the session's time between the two zones
			Intent history = new Intent(app, HistoryDetailActivity.class).putExtra("historyDetailInternalSessionId", sessionId);
			ActivityController<HistoryDetailActivity> detail = Robolectric.buildActivity(HistoryDetailActivity.class, history).setup();
			ViewPager detailPages = (ViewPager) detail.get().findViewById(R.id.history_detail_pager);
			// The page fragment is found by the "android:switcher:<pager id>:<position>" tag that
			// FragmentPagerAdapter gives it; its viewModel field is read by reflection.
			HeartRateZonesViewModel zones = ReflectionHelpers.getField(detail.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + detailPages.getId() + ":1"), "viewModel");
			await(() -> zones.zone3Percentage.get() > 0);
			assertTrue(zones.zone4Percentage.get() > 0);
			// Zones 3 and 4 together make 100 percent, so the session has no time in any other
			// zone.
			assertEquals(100f, zones.zone3Percentage.get() + zones.zone4Percentage.get(), 0.01f);
			detail.destroy();
		}
		finally
		{
			EventManager.getInstance().unregisterObserver(this, SessionStartedEvent.class);
			service.destroy();
			controller.destroy();
		}
	}

	@Test
	public void anIntervalWorkoutInUseRunsItsTimeAndDistanceIntervalsInTheSession() throws Exception
	{
		Workout workout = new Workout();
		// 5000 ms of time, then 50 m of distance at fast intensity.
		workout.intervals.add(interval(Workout.WorkoutIntervalItemBase.TIME, 5000));
		workout.intervals.add(interval(Workout.WorkoutIntervalItemBase.DISTANCE, 50));
		workout.intervals.get(1).intensity = Workout.WorkoutIntensity.FAST;
		// Saving gives the workout the id passed to the editor next.
		TrainingPlanContentProviderManager.getInstance(app).saveWorkout(workout);
		Intent detail = new Intent(app, IntervalDetailActivity.class).putExtra("workoutId", workout.id);
		Robolectric.buildActivity(IntervalDetailActivity.class, detail).setup().get().findViewById(R.id.fragment_interval_detail_use).performClick();
		// Use starts the navigator; the intent is taken from the application's queue.
		ActivityController<NavigatorActivity> controller = Robolectric.buildActivity(NavigatorActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		ServiceController<SensorMeasurementService> service = Robolectric.buildService(SensorMeasurementService.class).create();
		// the built-in English voice has no pack here: its clips are asked for, none plays
		List<String> asked = new CopyOnWriteArrayList<String>();
		// Records the file name of each clip asked for and returns no media info, so no clip
		// plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			asked.add(new File((String) ReflectionHelpers.getField(source, "dataSource")).getName());
			return null;
		});
		for (Class<? extends Event> type : Arrays.asList(WorkoutIntervalStartedEvent.class, WorkoutIntervalCountdownEvent.class, WorkoutIntervalCompletionChangedEvent.class))
			EventManager.getInstance().registerObserver(this, "onIntervalEvent", type);
		CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		try
		{
			View page = (View) controller.get().findViewById(R.id.session_main_start).getParent();
			page.findViewById(R.id.session_main_start).performClick();
			assertEquals(0, session.intervalWorkoutIndex.get().intValue());
			// Waits up to 10 s of real time, moving the looper 500 ms each round, until the 5 s
			// time interval ends and the index moves to 1.
			for (long end = System.currentTimeMillis() + 10000; session.intervalWorkoutIndex.get() == 0 && System.currentTimeMillis() < end;)
			{
				Thread.sleep(200);
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			}
			assertEquals(1, session.intervalWorkoutIndex.get().intValue());
			ShadowLooper.idleMainLooper();
			// Row 6 is the interval tile; it shows the fast 50 m interval in the fast colour.
			assertEquals("Interval 0.05 km", tile(page, 6));
			assertEquals(app.getColor(R.color.intensity_fast), strip(page, 6));

			// six fixes run 55 m
			simulateFixes(6);
			await(() -> intervalEvents.get(intervalEvents.size() - 1) instanceof WorkoutIntervalCompletionChangedEvent);
			assertEquals(5000, ((WorkoutIntervalStartedEvent) intervalEvents.get(0)).getInterval().value);
			// Countdown seconds must fall strictly, starting below 4; the remaining time may not
			// exceed the seconds said, and none is for the last interval.
			int seconds = 4;
			int i = 1;
			for (; intervalEvents.get(i) instanceof WorkoutIntervalCountdownEvent; i++)
			{
				WorkoutIntervalCountdownEvent countdown = (WorkoutIntervalCountdownEvent) intervalEvents.get(i);
				assertTrue(countdown.getSeconds() < seconds && countdown.getRemaining() <= countdown.getSeconds() * 1000 && !countdown.isLastInterval());
				seconds = countdown.getSeconds();
			}
			// At least one countdown must come before the first completion.
			assertTrue(i > 1);
			WorkoutIntervalCompletionChangedEvent first = (WorkoutIntervalCompletionChangedEvent) intervalEvents.get(i);
			// After the first interval: 1 of 2 done, the current index is 1, progress 0.5.
			assertEquals("1 of 2, at 1: 0.5", first.getCompletedIntervals() + " of " + first.getTotalIntervals() + ", at " + first.getCurrentIndex() + ": " + first.getProgress());
			assertEquals(50, ((WorkoutIntervalStartedEvent) intervalEvents.get(i + 1)).getInterval().value);
			WorkoutIntervalCompletionChangedEvent last = (WorkoutIntervalCompletionChangedEvent) intervalEvents.get(i + 2);
			assertEquals("2 of 2, at 1: 1.0", last.getCompletedIntervals() + " of " + last.getTotalIntervals() + ", at " + last.getCurrentIndex() + ": " + last.getProgress());
			// The exact order: start, countdowns, completion, start, completion, and nothing else.
			assertEquals(i + 3, intervalEvents.size());
			// the coach says each interval's length and counts the last seconds down
			List<String> said = new ArrayList<String>(Arrays.asList("5.wav", "seconds.wav"));
			for (int k = 1; k < i; k++)
				said.add(((WorkoutIntervalCountdownEvent) intervalEvents.get(k)).getSeconds() + ".wav");
			said.addAll(Arrays.asList("0.wav", "point.wav", "1.wav", "kilometers.wav"));
			await(() -> asked.size() >= said.size());
			assertEquals(said, asked);

			page.findViewById(R.id.session_main_stop).performClick();
			// The stored session is an interval session, and its workout row holds the workout's
			// id in workoutSubTypeData2.
			Cursor row = app.getContentResolver().query(DradatroContentProvider.sessionsUri, new String[] { "workoutType" }, null, null, null);
			assertTrue(row.moveToFirst());
			assertEquals(WorkoutType.Type.Interval.getCode(), row.getInt(0));
			row.close();
			row = app.getContentResolver().query(DradatroContentProvider.workoutsUri, new String[] { "workoutType", "workoutSubTypeData2" }, null, null, null);
			assertTrue(row.moveToFirst());
			assertEquals(WorkoutType.Type.Interval.getCode() + " " + workout.id, row.getInt(0) + " " + row.getInt(1));
			row.close();
		}
		finally
		{
			for (Class<? extends Event> type : Arrays.asList(WorkoutIntervalStartedEvent.class, WorkoutIntervalCountdownEvent.class, WorkoutIntervalCompletionChangedEvent.class))
				EventManager.getInstance().unregisterObserver(this, type);
			service.destroy();
			controller.destroy();
		}
	}

	private static WorkoutInterval interval(int base, int value)
	{
		WorkoutInterval interval = new WorkoutInterval();
		interval.base = base;
		interval.value = value;
		return interval;
	}

	/**
	 * Fixes until the session has covered the metres.
	 */
	private void rideTo(float metres) throws InterruptedException
	{
		// Adds one fix at a time, about 11 m each, until the session's distance reaches the
		// target; it has no limit, so it loops for as long as the distance does not grow.
		while (DradatroViewModel.getInstance().getCurrentSessionViewModel().distance.get() < metres)
		{
			simulateFixes(1);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * The voice chosen in the voice feedback settings, its pack downloaded from the stub server.
	 */
	private void chooseVoice(int index, int id) throws Exception
	{
		ActivityController<SettingsVoiceFeedbackActivity> settings = Robolectric.buildActivity(SettingsVoiceFeedbackActivity.class).setup();
		// Choosing an entry raises a confirm dialog; its yes starts the pack download from the
		// stub server, and await waits until the selected language id matches.
		SettingsActivityTest.pick((ListPreference) settings.get().findPreference("vf_selected_language"), index);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().selectedLanguageId.get() == id);
		settings.destroy();
	}

	/**
	 * Voice feedback switched in the voice feedback settings.
	 */
	private static void switchVoiceFeedback()
	{
		ActivityController<SettingsVoiceFeedbackActivity> settings = Robolectric.buildActivity(SettingsVoiceFeedbackActivity.class).setup();
		// Calls the preference's onClick by reflection, as a tap would, which flips voice feedback
		// each time.
		ReflectionHelpers.callInstanceMethod(settings.get().findPreference("VoiceFeedbackEnabled"), "onClick");
		settings.destroy();
	}

	private final List<SessionData> spoken = new CopyOnWriteArrayList<SessionData>();

	/**
	 * Registered with VoiceFeedbackFilter, so spoken holds only the figures that filter lets
	 * through.
	 */
	public void onSessionData(SessionDataEvent event)
	{
		spoken.add(event.getSessionData());
	}

	/**
	 * The distance, duration and average speed of the figures last let through to the coach, in
	 * the engine's words.
	 */
	private List<String> words(TTSEngine engine, String language, boolean summary)
	{
		// Uses the last figures let through; the list must not be empty.
		SessionData data = spoken.get(spoken.size() - 1);
		List<String> words = new ArrayList<String>(engine.distanceWithTotalToWords(data.getDistance(), summary, summary, true, 1, language));
		// The duration is given in milliseconds and passed to the engine in seconds.
		words.addAll(engine.timeToWords(data.getDuration() / 1000, true, summary, 0, language));
		words.addAll(engine.speedToWords(data.getAvgSpeed(), true, summary, true, 1, language));
		return words;
	}

	/**
	 * Plays the clips as they come until the clips of the words in the voice's pack were played.
	 */
	private static void assertPlayed(String voice, List<String> words, List<String> played) throws InterruptedException
	{
		List<String> clips = new ArrayList<String>();
		for (String word : words)
		{
			// Each word maps to word.wav in the voice's language folder.
			clips.add(new File(CommonUtils.getLanguageFolder(voice), word + ".wav").getPath());
		}
		// Polls for up to 10 s, moving the looper 100 ms a round, the length each clip plays.
		for (long end = System.currentTimeMillis() + 10000; played.size() < clips.size() && System.currentTimeMillis() < end;)
		{
			Thread.sleep(5);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// Every clip must have been played, in order, and nothing else.
		assertEquals(clips, played);
	}

	@Test
	public void theVoiceCoachSpeaksEachKilometreAndTheSummaryInTheVoiceDownloadedInTheSettings() throws Exception
	{
		// External storage is marked mounted for the downloaded voice pack.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VoiceFeedbackDownloadManager.voicePackHost = "http://127.0.0.1:" + server.getPort();
		List<String> played = new CopyOnWriteArrayList<String>();
		// a clip plays for a tenth of a second if its file is there
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String path = ReflectionHelpers.getField(source, "dataSource");
			played.add(path);
			// MediaInfo(100, 0) gives a clip of 100 ms; a missing file gives null, so that clip
			// does not play.
			return new File(path).isFile() ? new MediaInfo(100, 0) : null;
		});
		ActivityController<NavigatorActivity> controller = Robolectric.buildActivity(NavigatorActivity.class).setup();
		ServiceController<SensorMeasurementService> service = Robolectric.buildService(SensorMeasurementService.class).create();
		EventManager.getInstance().registerObserver(this, "onSessionData", SessionDataEvent.class, new VoiceFeedbackFilter());
		try
		{
			// yes to German, the female voice, downloads its pack and selects it
			chooseVoice(1, 2);
			View page = (View) controller.get().findViewById(R.id.session_main_start).getParent();
			page.findViewById(R.id.session_main_start).performClick();
			rideTo(1000);
			List<String> german = words(new GermanTTSEngine(), "de", false);
			// The first kilometre opens with "ein kilometer", then the duration.
			assertEquals(Arrays.asList("ein", "kilometer", "duration"), german.subList(0, 3));
			assertPlayed("de1", german, played);

			// Japanese in the running session
			chooseVoice(7, 8);
			played.clear();
			rideTo(2000);
			assertPlayed("ja1", words(new JapaneseTTSEngine(), "ja", false), played);

			// voice feedback switched off in the settings: nothing at the third kilometre
			switchVoiceFeedback();
			played.clear();
			rideTo(3000);
			// Leaves time for any clip to be asked for before checking that none was.
			Thread.sleep(100);
			assertEquals(0, played.size());

			// switched on, the stop's summary
			switchVoiceFeedback();
			page.findViewById(R.id.session_main_stop).performClick();
			// The summary comes in the Japanese voice still selected.
			assertPlayed("ja1", words(new JapaneseTTSEngine(), "ja", true), played);
		}
		finally
		{
			EventManager.getInstance().unregisterObserver(this, SessionDataEvent.class);
			service.destroy();
			controller.destroy();
		}
	}

	@Test
	public void theMenuShowsTheRoutesAStoredSessionRan()
	{
		// A route and a stored session that ran it, linked through globalRouteId "r1".
		ContentValues route = new ContentValues();
		route.put("globalRouteId", "r1");
		route.put("name", "Lakeside");
		route.put("deleted", 0);
		app.getContentResolver().insert(DradatroContentProvider.routesUri, route);
		ContentValues session = new ContentValues();
		session.put("userId", 0);
		session.put("routeId", "r1");
		app.getContentResolver().insert(DradatroContentProvider.sessionsUri, session);

		ActivityController<NavigatorActivity> controller = Robolectric.buildActivity(NavigatorActivity.class).setup();
		shadowOf(controller.get()).clickMenuItem(R.id.menu_navigator_routes);
		ViewPager routes = (ViewPager) controller.get().findViewById(R.id.navigator_routes_pager);
		// The routes pager takes the place of the main pager.
		assertEquals(View.GONE, controller.get().findViewById(R.id.navigator_pager).getVisibility());
		assertEquals("BOOKMARKED", routes.getAdapter().getPageTitle(0));
		assertEquals("EXERCISED", routes.getAdapter().getPageTitle(2));
		routes.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		// The fragment at position 2 is found by its FragmentPagerAdapter tag.
		ListFragment exercised = (ListFragment) controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + routes.getId() + ":2");
		assertEquals(1, exercised.getListAdapter().getCount());
		// Column 1 of the adapter's cursor holds the route's name.
		assertEquals("Lakeside", ((Cursor) exercised.getListAdapter().getItem(0)).getString(1));
		controller.destroy();
	}

	@Test
	public void theMenuOpensTheRouteSearchTheIntervalsTheStoryRunsAndTheSettings()
	{
		ActivityController<NavigatorActivity> controller = Robolectric.buildActivity(NavigatorActivity.class).setup();
		// Items and screens match by index; each click's started intent is taken off the queue
		// before the next.
		int[] items = { R.id.menu_navigator_route_search, R.id.menu_navigator_intervals, R.id.menu_navigator_story_running, R.id.menu_navigator_settings };
		Class<?>[] screens = { RouteSearchActivity.class, IntervalActivity.class, StoryRunningOverviewActivity.class, SettingsActivity.class };
		for (int i = 0; i < items.length; i++)
		{
			shadowOf(controller.get()).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		controller.destroy();
	}

	@Test
	public void loggingOutInTheSettingsOpensTheLoginScreen()
	{
		ActivityController<NavigatorActivity> controller = Robolectric.buildActivity(NavigatorActivity.class).setup();
		// Posting the event on the default EventBus makes the navigator open the login screen and
		// finish.
		EventBus.getDefault().post(new OpenLoginScreenEvent());
		assertEquals(BoltLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
		controller.destroy();
	}
}
