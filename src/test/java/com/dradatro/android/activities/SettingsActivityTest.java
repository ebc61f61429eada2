/*
 * Exercises SettingsActivity and the screens it opens under Robolectric, against a stub server
 * whose base URL is set before the lazily loaded application starts. Setup then fetches the shared
 * settings view model and its user; tests preset values on these before opening a screen and read
 * them back afterwards. Preference dialogs are driven through open, close and pick, which show a
 * dialog, answer it and idle the main looper so listeners and summaries update before any
 * assertion. The test instance subscribes itself to the app's EventManager for sensor events,
 * while LoginScreenRequests collects login-screen requests posted on EventBus. logIn registers a
 * user at the stub and installs the session token, and waitFor polls the looper until asynchronous
 * work has landed.
 */
package com.dradatro.android.activities;

import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.bluetoothLeContext;
import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.connect;
import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.sendNotification;
import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.service;
import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Environment;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.contentProvider.ContentProviderManager;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.contentProvider.DradatroSQLiteOpenHelper;
import com.dradatro.android.data.RouteSearchHistoryItem;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.events.ui.OpenLoginScreenEvent;
import com.dradatro.android.fragments.PartnerPreferenceFragment;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.cadence.data.CombinedBikeData;
import com.dradatro.android.service.SensorMeasurementService;
import com.dradatro.android.ui.dialog.DradatroPromoCodeDialog;
import com.dradatro.android.viewmodel.ConnectivitySettings.ConnectivityMode;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.NetworkListener;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The settings screen and the screens it opens, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsActivityTest
{
	/**
	 * EventBus finds subscriber methods named onEvent by reflection, so this class and its method
	 * are public.
	 */
	public static class LoginScreenRequests
	{
		final List<OpenLoginScreenEvent> events = new ArrayList<OpenLoginScreenEvent>();

		public void onEvent(OpenLoginScreenEvent event)
		{
			events.add(event);
		}
	}

	/**
	 * Filled only while the test is registered for configuration events, through the method name
	 * given at registration.
	 */
	private final List<SensorConfigurationChangedEvent> sensorChanges = new ArrayList<SensorConfigurationChangedEvent>();

	/**
	 * A copy-on-write list lets waitFor stream it while events are appended, without a
	 * ConcurrentModificationException should they come from another thread.
	 */
	private final List<CombinedBikeData> bikeData = new CopyOnWriteArrayList<CombinedBikeData>();

	private StubServer server;

	/**
	 * The same singleton the activities read, so values set here appear in their summaries and
	 * their changes show up here.
	 */
	private DradatroSettingsViewModel settings;

	private User user;

	@Before
	public void startApp() throws Exception
	{
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		System.setProperty("webservice.baseUrl", server.getBaseUrl());
		RuntimeEnvironment.getApplication();
		settings = DradatroViewModel.getInstance().getSettingsViewModel();
		user = settings.getUserSettings();
	}

	@After
	public void stopServer()
	{
		server.stop();
		System.clearProperty("webservice.baseUrl");
	}

	public void onSensorConfigurationChanged(SensorConfigurationChangedEvent event)
	{
		sensorChanges.add(event);
	}

	/**
	 * Only combined speed and cadence readings are kept; heart rate data reaches the session view
	 * model instead.
	 */
	public void onProcessed(ProcessedSensorEvent<?> event)
	{
		if (event.getSensorData() instanceof CombinedBikeData)
		{
			bikeData.add((CombinedBikeData) event.getSensorData());
		}
	}

	@Test
	public void theSummariesShowTheUsersValuesAndImperialUnitsRedoThemAndTheWidgets()
	{
		// Set before the screen is built so each summary is filled from these values on creation.
		user.firstName.set("Anna");
		user.countryCode.set("AT");
		user.gender.set("f");
		user.weight.set(70f);
		SettingsActivity activity = open(SettingsActivity.class);
		assertEquals("Anna", activity.findPreference("FirstName").getSummary());
		assertEquals("Austria", activity.findPreference("CountryCode").getSummary());
		assertEquals("Female", activity.findPreference("Gender").getSummary());
		assertEquals("Metric", activity.findPreference("UnitSystem").getSummary());
		assertEquals("70 kg", activity.findPreference("Weight").getSummary());
		// Height is not set here, so 180 cm is the user's default.
		assertEquals("180 cm", activity.findPreference("Height").getSummary().toString());

		pick((ListPreference) activity.findPreference("UnitSystem"), 1);
		assertFalse(user.isMetric());
		assertEquals("Imperial", activity.findPreference("UnitSystem").getSummary());
		// 70 kg × 2.2046 ≈ 154.3 lb; the stored weight is unchanged and only its display is
		// converted.
		assertEquals("154.3 lb", activity.findPreference("Weight").getSummary());
		// 180 cm ≈ 70.9 inches, shown as 5 feet 10 inches.
		assertEquals("5' 10''", activity.findPreference("Height").getSummary().toString());
		// A change of unit system is announced through a broadcast with this action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(intent -> "com.dradatro.android.DATABASE_CHANGED".equals(intent.getAction())));

		// the lite flavour shows its paid entries marked, opening the upgrade screen
		Preference autopause = activity.findPreference("autopause");
		assertTrue(autopause.getTitle().toString().endsWith(" [PRO]"));
		assertEquals("settings_autopause", autopause.getIntent().getStringExtra(GoProActivity.EXTRA_SOURCE));
		// Null means this entry is left out of the screen altogether.
		assertNull(activity.findPreference("ShowWhatsNewTour"));

		Intent partners = activity.findPreference("partners").getIntent();
		// The partners entry opens SettingsActivity again with an intent that makes it show the
		// partner fragment first.
		PreferenceActivity partnerScreen = Robolectric.buildActivity(SettingsActivity.class, partners).setup().get();
		PartnerPreferenceFragment fragment = (PartnerPreferenceFragment) partnerScreen.getFragmentManager().getFragments().get(0);
		assertEquals("com.dradatro.android.common.ui.activities.PartnerSettingsActivity", fragment.findPreference("myfitnesspal").getIntent().getComponent().getClassName());
	}

	@Test
	public void shortNamesAndBirthdatesUnder13AreRefusedAndAboutShowsTheVersion()
	{
		user.firstName.set("Anna");
		SettingsActivity activity = open(SettingsActivity.class);
		EditTextPreference firstName = (EditTextPreference) activity.findPreference("FirstName");
		Dialog dialog = open(firstName);
		// A two-letter name is refused on closing: the stored name stays Anna and an alert
		// explains why.
		firstName.getEditText().setText("Al");
		close(dialog);
		assertEquals("Anna", user.firstName.get());
		assertMessage(R.string.invalid_first_name);

		// the date picker starts at today
		close(open(activity.findPreference("Birthdate")));
		// The birthday keeps its January 1980 value, because accepting the date picker's start
		// date (today) gives an age under 13.
		assertEquals(new GregorianCalendar(1980, Calendar.JANUARY, 1).getTimeInMillis(), user.birthday.get().getTimeInMillis());
		assertMessage(R.string.wrong_birthday);

		Preference about = activity.findPreference("about");
		// The click listener is called directly, so no view has to be laid out.
		about.getOnPreferenceClickListener().onPreferenceClick(about);
		// Only the start is checked: the app name followed by the version 1.0.
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(activity.getString(R.string.app_name) + " 1.0"));
	}

	@Test
	public void loggedInPausingAfterAChangeSendsTheProfileAndThePrivacyChoice() throws Exception
	{
		// Logged in before the screen opens, so the login entry shows the logout title.
		logIn();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity activity = controller.get();
		assertEquals(activity.getString(R.string.logout), activity.findPreference("login").getTitle());
		EditTextPreference lastName = (EditTextPreference) activity.findPreference("LastName");
		Dialog dialog = open(lastName);
		lastName.getEditText().setText("Berg");
		close(dialog);
		assertEquals("Berg", lastName.getSummary());
		// The change listener is called directly with false instead of toggling a view.
		activity.findPreference("AllowStatistics").getOnPreferenceChangeListener().onPreferenceChange(activity.findPreference("AllowStatistics"), false);

		// Pausing triggers the upload; nothing is sent while the screen is in front.
		controller.pause();
		// The profile goes to the user's own path with the changed last name, and the privacy
		// choice to a separate endpoint.
		waitFor(() -> server.getRequests().stream().anyMatch(request -> request.path.equals("users/" + user.id.get()) && request.body.contains("\"lastName\":\"Berg\"")));
		waitFor(() -> server.getRequests().stream().anyMatch(request -> request.path.equals("users/me/privacy") && request.body.contains("false")));
		// A successful upload marks the user clean again.
		assertFalse(user.isDirty());
	}

	@Test
	public void logoutClearsTheSessionAndAsksForTheLoginScreen() throws Exception
	{
		logIn();
		SettingsActivity activity = open(SettingsActivity.class);
		LoginScreenRequests requests = new LoginScreenRequests();
		// Registered only around the click and unregistered in finally, so the default bus never
		// keeps this subscriber for other tests.
		EventBus.getDefault().register(requests);
		try
		{
			Preference login = activity.findPreference("login");
			login.getOnPreferenceClickListener().onPreferenceClick(login);
		}
		finally
		{
			EventBus.getDefault().unregister(requests);
		}
		assertEquals(1, requests.events.size());
		assertFalse(user.isUserLoggedIn());
		assertNull(Webservice.getSessionToken());
		// The activity reports RESULT_OK to whatever started it after a logout.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(activity.getString(R.string.login), activity.findPreference("login").getTitle());
	}

	@Test
	public void aPromoCodeAsksLoggedOutUsersToLogInFirst() throws Exception
	{
		SettingsActivity activity = open(SettingsActivity.class);
		Preference promoCode = activity.findPreference("promocode");
		promoCode.getOnPreferenceClickListener().onPreferenceClick(promoCode);
		AlertDialog loginFirst = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.login_first), String.valueOf(shadowOf(loginFirst).getMessage()));
		// No request reaches the stub while logged out.
		assertTrue(server.getRequests().isEmpty());
		loginFirst.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the button's click open the login screen before the next started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BoltLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		logIn();
		promoCode.getOnPreferenceClickListener().onPreferenceClick(promoCode);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DradatroPromoCodeDialog);
	}

	@Test
	public void theDataMovesToTheSdCardAndBackWithAllItsRowsAndAFailedMoveTakesTheLocationBack() throws Exception
	{
		// A mounted card enables the data location preference, which the assert below checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final SettingsActivity activity = open(SettingsActivity.class);
		ContentProviderManager storage = ContentProviderManager.getInstance(activity);
		ContentValues session = new ContentValues();
		session.put("userId", user.id.get());
		activity.getContentResolver().insert(DradatroContentProvider.sessionsUri, session);
		// Two session rows and three history rows give counts that must survive every move.
		activity.getContentResolver().insert(DradatroContentProvider.sessionsUri, session);
		for (int i = 0; i < 3; i++)
		{
			storage.addItemToRouteSearchHistory(new RouteSearchHistoryItem("Place " + i, "", 47f, 15f));
		}
		final AtomicInteger reopened = new AtomicInteger();
		// Counts each change notification on the sessions URI; one arrives each time the provider
		// reopens after a move.
		activity.getContentResolver().registerContentObserver(DradatroContentProvider.sessionsUri, false, new ContentObserver(null)
		{
			@Override
			public void onChange(boolean selfChange)
			{
				reopened.incrementAndGet();
			}
		});
		ListPreference location = (ListPreference) activity.findPreference("DataLocation");
		assertTrue(location.isEnabled());
		// Index 0 is the internal database and index 1 the copy on the card, matching the list
		// index picked.
		File[] databases = { activity.getDatabasePath(DradatroSQLiteOpenHelper.DATABASE_NAME), new File(FileUtil.getExternalStoragePath(activity), DradatroSQLiteOpenHelper.DATABASE_NAME) };
		// to the SD card and back, ten moves; the provider reopens where the data went
		for (int i = 0; i < 10; i++)
		{
			final int moves = i + 1;
			// Even moves pick index 1 (card) and odd moves index 0 (internal). Move 1 leaves the
			// file at databases[1] with the preference "2"; move 2 leaves it at databases[0] with
			// "1".
			pick(location, 1 - i % 2);
			// Waiting for exactly one new notification per move keeps each move's checks from
			// running against the previous one.
			waitFor(() -> reopened.get() == moves);
			assertEquals("move " + moves, 2, storage.getSessionSummary(null).getSessionCount());
			assertEquals(3, storage.getRouteSearchHistory().size());
			assertTrue(databases[1 - i % 2].isFile());
			// The source file is gone after each move, so there is never more than one copy.
			assertFalse(databases[i % 2].exists());
			assertEquals(String.valueOf(2 - i % 2), PreferenceManager.getDefaultSharedPreferences(activity).getString("DataLocation", null));
		}

		// nothing to move: the location stays where the data is
		assertTrue(databases[0].delete());
		pick(location, 1);
		waitFor(() -> activity.getString(R.string.data_move_operation_error).equals(ShadowToast.getTextOfLatestToast()));
		// After the failed move the preference stays at "1", where the data last was.
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("DataLocation", null));
	}

	@Test
	public void pickedSensorsAreStoredAndConnectedToTheDeviceFoundWhereNoneIsStored() throws Exception
	{
		// the session service starts both Bluetooth Smart sensors; no device is stored yet
		bluetoothLeContext();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// Only created, not started; it is destroyed in finally so its sensors do not outlive the
		// test.
		ServiceController<SensorMeasurementService> sensors = Robolectric.buildService(SensorMeasurementService.class).create();
		ListPreference mode = (ListPreference) open(SettingsHeartRateActivity.class).findPreference("HeartRateConnectivityMode");
		assertEquals("Bluetooth Smart", mode.getSummary());
		// The test is registered by method name, so onProcessed starts receiving processed sensor
		// events.
		EventManager.getInstance().registerObserver(this, "onProcessed", ProcessedSensorEvent.class);
		try
		{
			// picking Bluetooth Smart scans: the monitor found is stored and connected, its beats reach the session
			pick(mode, 0);
			// The adapter's single scan callback is fed the found device, and idling lets the app
			// store it as the preferred address.
			shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:99"), -60, new byte[0]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("00:11:22:33:44:99", settings.getHeartRateConnectivitySettings().preferredDeviceAddress.get());
			// The reading is expected to surface as heart rate 105 in the current session, showing
			// that the stored monitor was connected.
			sendNotification(connect("00:11:22:33:44:99", with(service(0x180D), 0x2A37, null)), 0x180D, 0x2A37, (byte) 0, (byte) 105);
			waitFor(() -> DradatroViewModel.getInstance().getCurrentSessionViewModel().heartRate.get() == 105);

			// so does picking the speed and cadence sensor's mode
			Preference cadence = open(SettingsSpeedAndCadenceActivity.class).findPreference("SpeedCadenceConnectivityMode");
			cadence.getOnPreferenceClickListener().onPreferenceClick(cadence);
			AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
			// This dialog offers one connectivity mode, which the click selects.
			assertEquals(1, modes.getListView().getCount());
			modes.getListView().performItemClick(null, 0, 0);
			assertEquals(ConnectivityMode.BLE, settings.getSpeedCadenceConnectivitySettings().mode.get());
			shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:AA"), -60, new byte[0]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("00:11:22:33:44:AA", settings.getSpeedCadenceConnectivitySettings().preferredDeviceAddress.get());

			// wheel and crank data a second apart give 14.5 km/h at 60 rpm
			BluetoothGatt gatt = connect("00:11:22:33:44:AA", with(service(0x1816), 0x2A5B, null));
			sendNotification(gatt, 0x1816, 0x2A5B, (byte) 0x03, (byte) 0x10, (byte) 0x27, (byte) 0, (byte) 0, (byte) 0x00, (byte) 0x04, (byte) 100, (byte) 0, (byte) 0x00, (byte) 0x08);
			// The two notifications are sent at different milliseconds.
			Thread.sleep(2);
			sendNotification(gatt, 0x1816, 0x2A5B, (byte) 0x03, (byte) 0x12, (byte) 0x27, (byte) 0, (byte) 0, (byte) 0x00, (byte) 0x08, (byte) 101, (byte) 0, (byte) 0x00, (byte) 0x0C);
			// Cadence has no getter shown, so it is read by reflection; speed is compared within
			// 0.001 to allow for float rounding.
			waitFor(() -> bikeData.stream().anyMatch(data -> Math.abs(data.getCurrentSpeed() - 14.544f) < 0.001f && ReflectionHelpers.<Integer>getField(data, "cadence") == 60));
		}
		finally
		{
			EventManager.getInstance().unregisterObserver(this, ProcessedSensorEvent.class);
			sensors.destroy();
		}

		// Registered only around the switch, so sensorChanges holds only the events it causes.
		EventManager.getInstance().registerObserver(this, "onSensorConfigurationChanged", SensorConfigurationChangedEvent.class);
		try
		{
			pick(mode, 1);
		}
		finally
		{
			EventManager.getInstance().unregisterObserver(this, SensorConfigurationChangedEvent.class);
		}
		assertEquals(ConnectivityMode.HEADSET, settings.getHeartRateConnectivitySettings().mode.get());
		assertEquals("Headset", mode.getSummary());
		// The first event recorded names the headset source in the heart rate category.
		assertEquals(Sensor.SourceType.HEART_RATE_HEADSET, sensorChanges.get(0).getSourceType());
		assertEquals(Sensor.SourceCategory.HEART_RATE, sensorChanges.get(0).getSourceCategory());
	}

	private static <T extends Activity> T open(Class<T> type)
	{
		// setup takes the activity through create, start and resume, so its preferences exist
		// before it is returned.
		return Robolectric.buildActivity(type).setup().get();
	}

	private static Dialog open(Preference preference)
	{
		// onClick is protected on Preference, so it is called by reflection; for a dialog
		// preference it shows the dialog returned below.
		ReflectionHelpers.callInstanceMethod(preference, "onClick");
		return ((DialogPreference) preference).getDialog();
	}

	private static void close(Dialog dialog)
	{
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the positive button's change listeners and summary updates run before the
		// caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pick(ListPreference preference, int index)
	{
		Dialog dialog = open(preference);
		((AlertDialog) dialog).getListView().performItemClick(null, index, index);
		// Dismissed explicitly in case the item click does not close the dialog.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertMessage(int messageId)
	{
		// Compares the newest alert's message with the app's text for the given resource id.
		assertEquals(RuntimeEnvironment.getApplication().getString(messageId), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/** Registers Ann at the stub and logs her in, as the registration does. */
	private void logIn() throws InterruptedException
	{
		// Counted down only on success; onError leaves it untouched, so a failed registration
		// shows up as the 10 second await failing.
		final CountDownLatch done = new CountDownLatch(1);
		// The request is built from JSON with Gson instead of through setters.
		RegisterUserRequest ann = new Gson().fromJson("{\"email\":\"ann@example.org\",\"password\":\"pw\",\"firstName\":\"Ann\",\"lastName\":\"Lee\"}", RegisterUserRequest.class);
		Webservice.registerUser(WebserviceDataWrapper.createRegisterUserHelper(ann), new NetworkListener()
		{
			@Override
			public void onSuccess(int status, Object result)
			{
				WebserviceDataWrapper.setUserData(user, ((RegisterUserResponse) result).getUserData());
				user.email.set("ann@example.org");
				user.loginType.set(User.LOGIN_TYPE_DRADATRO);
				// The user is marked clean after the server's data is copied in, so the profile
				// does not count as unsent changes.
				user.setClean();
				// Installing the returned token is what makes later requests from the app count as
				// logged in.
				Webservice.setSessionToken(((RegisterUserResponse) result).getSessionToken());
				done.countDown();
			}

			@Override
			public void onError(int code, Exception e, String body)
			{
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** The UI thread runs what the HTTP and download threads hand it until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// The sleep sits in the loop's update step, so the condition is checked first and a
		// condition that already holds returns without waiting. The loop then retries every 10 ms
		// until the 10 second deadline.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10))
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
