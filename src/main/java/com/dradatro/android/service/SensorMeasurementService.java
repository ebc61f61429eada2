package com.dradatro.android.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dradatro.android.activities.AdditionalInfoActivity;
import com.dradatro.android.common.data.VoiceCommand;
import com.dradatro.android.common.util.BooleanWrapper;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.ComputationUtil;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.common.voicefeedback.EnglishTTSEngine;
import com.dradatro.android.common.voicefeedback.FrenchTTSEngine;
import com.dradatro.android.common.voicefeedback.GermanTTSEngine;
import com.dradatro.android.common.voicefeedback.ItalianTTSEngine;
import com.dradatro.android.common.voicefeedback.JapaneseTTSEngine;
import com.dradatro.android.common.voicefeedback.SpainTTSEngine;
import com.dradatro.android.common.voicefeedback.TTSEngine;
import com.dradatro.android.common.voicefeedback.VoiceFeedbackManager;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.data.HeartRateZoneStatistics;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.data.SessionData;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.filter.VoiceFeedbackFilter;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.RemainingSensorValuesReceivedEvent;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.events.system.InvalidSessionEvent;
import com.dradatro.android.events.system.PauseSessionEvent;
import com.dradatro.android.events.system.ResumeSessionEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionPausedEvent;
import com.dradatro.android.events.system.SessionResumedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.events.voiceFeedback.SessionDataEvent;
import com.dradatro.android.events.voiceFeedback.WorkoutIntervalCompletionChangedEvent;
import com.dradatro.android.events.voiceFeedback.WorkoutIntervalCountdownEvent;
import com.dradatro.android.events.voiceFeedback.WorkoutIntervalStartedEvent;
import com.dradatro.android.music.DradatroMusicPlayer;
import com.dradatro.android.music.library.player.MusicFile;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorManager;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;
import com.dradatro.android.viewmodel.ConnectivitySettings.ConnectivityMode;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.HeartRateZoneSettingsViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's sensor service. Created, it builds the SensorManager and connects the sensors of the
 * application start. It turns the session requests (start, pause, resume, stop) into the session
 * events the sensor controllers listen for, keeps the current session's figures from the processed
 * sensor values, runs the session's workout (an interval workout's intervals, a story run's
 * story), has the voice coach speak the session's figures and intervals in the selected voice,
 * and at the stop saves the session with its workout, GPS trace and heart rates (and a story
 * run's position in its story), has the coach speak its summary and opens it. The screens bind
 * it; a running session keeps it started.
 */
public class SensorMeasurementService extends Service
{
	/**
	 * The last seconds of a time interval that are counted down.
	 */
	private static final int COUNTDOWN_SECONDS = 3;

	/**
	 * The file type of a voice pack's clips, each named after the word it says.
	 */
	private static final String CLIP_EXTENSION = ".wav";

	private SensorManager sensorManager;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private long startTime;
	private long pauseStartTime;
	private long pauseInMillis;
	private Location lastLocation;
	private final List<ContentValues> trace = Collections.synchronizedList(new ArrayList<ContentValues>());
	private final List<ContentValues> heartRates = Collections.synchronizedList(new ArrayList<ContentValues>());
	private boolean liveSession;
	private int avgHeartRate;
	private int maxHeartRate;
	private int heartRateSum;
	private HeartRateZoneStatistics zones;
	private boolean storyRun;
	private boolean manualPause;
	private float intervalStartDistance;
	private long intervalStartDuration;
	private int completedIntervals;
	private int countdownSeconds;
	private VoiceFeedbackManager voiceFeedbackManager;
	private VoiceFeedbackFilter voiceFeedbackFilter;

	/**
	 * Keeps the duration and average speed current, each second while the session runs.
	 */
	private final Runnable ticker = new Runnable()
	{
		@Override
		public void run()
		{
			updateFigures();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		zones = new HeartRateZoneStatistics(new HeartRateZoneSettingsViewModel());
		sensorManager = new SensorManager(this);
		sensorManager.connectSensors(Sensor.SensorConnectMoment.APPLICATION_START);
		connectConfiguredSensors();
		EventManager.getInstance().registerObserver(this, "onStartSession", StartSessionEvent.class);
		EventManager.getInstance().registerObserver(this, "onPauseSession", PauseSessionEvent.class);
		EventManager.getInstance().registerObserver(this, "onResumeSession", ResumeSessionEvent.class);
		EventManager.getInstance().registerObserver(this, "onStopSession", StopSessionEvent.class);
		EventManager.getInstance().registerObserver(this, "onSensorValueReceived", ProcessedSensorEvent.class);
		EventManager.getInstance().registerObserver(this, "onRemainingSensorValuesReceived", RemainingSensorValuesReceivedEvent.class);
		EventManager.getInstance().registerObserver(this, "onInvalidSession", InvalidSessionEvent.class);
		voiceFeedbackManager = new VoiceFeedbackManager(this);
		voiceFeedbackManager.start();
		voiceFeedbackFilter = new VoiceFeedbackFilter();
		EventManager.getInstance().registerObserver(this, "onSessionData", SessionDataEvent.class, voiceFeedbackFilter);
		EventManager.getInstance().registerObserver(this, "onIntervalStarted", WorkoutIntervalStartedEvent.class);
		EventManager.getInstance().registerObserver(this, "onIntervalCountdown", WorkoutIntervalCountdownEvent.class);
	}

	/**
	 * Connects the sensors of the CONFIGURATION group that the settings chose, as their settings
	 * screens do: the heart rate monitor of the stored kind, and the speed and cadence sensor where
	 * its mode is Bluetooth Smart.
	 */
	private void connectConfiguredSensors()
	{
		DradatroSettingsViewModel settings = DradatroViewModel.getInstance().getSettingsViewModel();
		boolean headset = settings.getHeartRateConnectivitySettings().mode.get() == ConnectivityMode.HEADSET;
		EventManager.getInstance().fire(new SensorConfigurationChangedEvent(headset ? Sensor.SourceType.HEART_RATE_HEADSET : Sensor.SourceType.HEART_RATE_BLE, Sensor.SourceCategory.HEART_RATE));
		if (settings.getSpeedCadenceConnectivitySettings().mode.get() == ConnectivityMode.BLE)
		{
			EventManager.getInstance().fire(new SensorConfigurationChangedEvent(Sensor.SourceType.CADENCE, Sensor.SourceCategory.CADENCE));
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new Binder();
	}

	@Override
	public void onDestroy()
	{
		EventManager.getInstance().unregisterObserver(this, StartSessionEvent.class);
		EventManager.getInstance().unregisterObserver(this, PauseSessionEvent.class);
		EventManager.getInstance().unregisterObserver(this, ResumeSessionEvent.class);
		EventManager.getInstance().unregisterObserver(this, StopSessionEvent.class);
		EventManager.getInstance().unregisterObserver(this, ProcessedSensorEvent.class);
		EventManager.getInstance().unregisterObserver(this, RemainingSensorValuesReceivedEvent.class);
		EventManager.getInstance().unregisterObserver(this, InvalidSessionEvent.class);
		EventManager.getInstance().unregisterObserver(this, SessionDataEvent.class);
		EventManager.getInstance().unregisterObserver(this, WorkoutIntervalStartedEvent.class);
		EventManager.getInstance().unregisterObserver(this, WorkoutIntervalCountdownEvent.class);
		voiceFeedbackManager.release();
		handler.removeCallbacks(ticker);
		sensorManager.unsubscribeFromEvents();
		sensorManager.shutdown();
		super.onDestroy();
	}

	public void onStartSession(StartSessionEvent event)
	{
		CurrentSessionViewModel session = getSession();
		if (session.isSessionRunning())
		{
			return;
		}
		startService(new Intent(this, SensorMeasurementService.class));
		startTime = System.currentTimeMillis();
		pauseInMillis = 0;
		lastLocation = null;
		trace.clear();
		heartRates.clear();
		heartRateSum = 0;
		session.avgHeartRate.set(0);
		session.maxHeartRate.set(0);
		liveSession = event.isLiveTrackingActive();
		session.distance.set(0f);
		session.speed.set(0f);
		session.sessionInvalid.set(false);
		session.lifeFitnessSession.set(event.isLiveTrackingActive() && "lifeFitness".equalsIgnoreCase(event.getRequestedName()));
		session.sessionState.set(CurrentSessionViewModel.SessionState.RUNNING);
		completedIntervals = 0;
		session.intervalWorkoutIndex.set(-1);
		voiceFeedbackFilter.reset();
		Workout workout = session.workout.get();
		if (session.workoutType.get() == WorkoutType.Type.Interval && workout != null && !workout.intervals.isEmpty())
		{
			startInterval(0, runtime());
		}
		updateFigures();
		EventManager.getInstance().fire(new SessionStartedEvent(false, session.sportType.get(), event.isLiveTrackingActive(), event.getRequestedName()));
		sensorManager.connectSensors(Sensor.SensorConnectMoment.SESSION_START);
		handler.postDelayed(ticker, 1000);
		storyRun = session.workoutType.get() == WorkoutType.Type.StoryRun;
		if (storyRun)
		{
			DradatroMusicPlayer.getInstance(this).play(new MusicFile(session.storyRunFile.get()), session.storyRunProgress.get());
		}
	}

	public void onPauseSession(PauseSessionEvent event)
	{
		pause(event.isPaused());
	}

	public void onResumeSession(ResumeSessionEvent event)
	{
		resume(event.isResumed());
	}

	/**
	 * A manual pause is the user's; an automatic one comes from the auto-pause sensors.
	 */
	private void pause(boolean manual)
	{
		CurrentSessionViewModel session = getSession();
		if (session.sessionState.get() == CurrentSessionViewModel.SessionState.RUNNING)
		{
			handler.removeCallbacks(ticker);
			updateFigures();
			pauseStartTime = System.currentTimeMillis();
			manualPause = manual;
			lastLocation = null;
			session.speed.set(0f);
			session.sessionState.set(CurrentSessionViewModel.SessionState.PAUSED);
			if (storyRun)
			{
				DradatroMusicPlayer.getInstance(this).pause();
			}
			EventManager.getInstance().fire(new SessionPausedEvent(manual));
			DradatroViewModel.getInstance().getRemoteControlViewModel().requestRefreshScreen();
		}
	}

	private void resume(boolean manual)
	{
		CurrentSessionViewModel session = getSession();
		// a manual pause ends only with a manual resume
		if (session.isSessionPaused() && (manual || !manualPause))
		{
			pauseInMillis += System.currentTimeMillis() - pauseStartTime;
			session.sessionState.set(CurrentSessionViewModel.SessionState.RUNNING);
			if (storyRun)
			{
				DradatroMusicPlayer.getInstance(this).resume();
			}
			EventManager.getInstance().fire(new SessionResumedEvent(manual));
			updateFigures();
			handler.postDelayed(ticker, 1000);
		}
	}

	public void onStopSession(StopSessionEvent event)
	{
		CurrentSessionViewModel session = getSession();
		if (!session.isSessionRunning())
		{
			return;
		}
		handler.removeCallbacks(ticker);
		sensorManager.flushRemainingSensorValues();
		if (session.isSessionPaused())
		{
			pauseInMillis += System.currentTimeMillis() - pauseStartTime;
		}
		updateFigures();
		if (storyRun)
		{
			// the next start of the story run in this language goes on from here
			session.storyRunProgress.set(DradatroMusicPlayer.getInstance(this).getPosition());
			ContentValues progress = new ContentValues();
			progress.put("last_progress", session.storyRunProgress.get());
			getContentResolver().update(StoryRunningFacade.CONTENT_URI_STORY_RUN_ITEMS_ANY, progress, "story_run_id=? AND language=?",
				new String[] { String.valueOf(session.workoutSubTypeData2.get()), session.storyRunLanguage.get() });
			DradatroMusicPlayer.getInstance(this).stop();
		}
		int sessionId = saveSession();
		EventManager.getInstance().fire(new SessionDataEvent(sessionData(avgHeartRate), true));
		EventManager.getInstance().fire(new SessionCompletedEvent(sessionId));
		sensorManager.disconnectSensors(Sensor.SensorConnectMoment.SESSION_START);
		session.speed.set(0f);
		session.sessionState.set(CurrentSessionViewModel.SessionState.STOPPED);
		DradatroViewModel.getInstance().getRemoteControlViewModel().requestRefreshScreen();
		Intent summary = new Intent(this, AdditionalInfoActivity.class);
		summary.putExtra("sessionId", sessionId);
		summary.putExtra("avgHeartRate", avgHeartRate);
		summary.putExtra("maxHeartRate", maxHeartRate);
		summary.putExtra("isLiveSession", liveSession);
		if (storyRun)
		{
			summary.putExtra("storyRunId", session.workoutSubTypeData2.get());
		}
		summary.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(summary);
		stopSelf();
	}

	/**
	 * Saves the session row with its workout type and average and maximum heart rate, the workout
	 * row of a session with a workout (its type and its interval workout's or story run's id), its
	 * GPS trace and its heart rates; returns the row's id.
	 */
	private int saveSession()
	{
		CurrentSessionViewModel session = getSession();
		ContentValues[] samples = heartRates.toArray(new ContentValues[0]);
		avgHeartRate = session.avgHeartRate.get();
		maxHeartRate = session.maxHeartRate.get();
		ContentValues values = new ContentValues();
		values.put("userId", DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get());
		values.put("sportType", session.sportType.get());
		values.put("workoutType", session.workoutType.get().getCode());
		values.put("distance", session.distance.get());
		values.put("runtime", session.duration.get());
		values.put("avgSpeed", session.avgSpeed.get());
		values.put("pauseInMillis", pauseInMillis);
		values.put("avgPulse", avgHeartRate);
		values.put("maxPulse", maxHeartRate);
		values.put("startTime", startTime);
		int sessionId = Integer.parseInt(getContentResolver().insert(DradatroContentProvider.sessionsUri, values).toString());
		ContentValues[] fixes = trace.toArray(new ContentValues[0]);
		for (ContentValues fix : fixes)
		{
			fix.put("internalSessionId", sessionId);
		}
		getContentResolver().bulkInsert(DradatroContentProvider.sessionGpsUri, fixes);
		for (ContentValues sample : samples)
		{
			sample.put("internalSessionId", sessionId);
		}
		getContentResolver().bulkInsert(DradatroContentProvider.sessionHrUri, samples);
		if (session.workoutType.get() != WorkoutType.Type.BasicWorkout)
		{
			ContentValues workout = new ContentValues();
			workout.put("internalSessionId", sessionId);
			workout.put("workoutType", session.workoutType.get().getCode());
			workout.put("workoutSubTypeData2", session.workoutSubTypeData2.get());
			getContentResolver().insert(DradatroContentProvider.workoutsUri, workout);
		}
		return sessionId;
	}

	public void onSensorValueReceived(ProcessedSensorEvent event)
	{
		CurrentSessionViewModel session = getSession();
		SensorData data = event.getSensorData();
		boolean running = session.sessionState.get() == CurrentSessionViewModel.SessionState.RUNNING;
		switch (event.getSourceCategory())
		{
			case LOCATION:
				if (running && event.getSourceType() == Sensor.SourceType.LOCATION_GPS)
				{
					onLocationReceived((LocationData) data);
				}
				break;
			case LIFE_FITNESS:
				// the equipment counts the whole distance; -1 is its calibration sample
				if (running && data.getDistance() >= 0)
				{
					session.distance.set(data.getDistance());
					updateFigures();
				}
				break;
			case HEART_RATE:
				int heartRate = ((RawHeartRateData) data).getHeartRate();
				session.heartRate.set(heartRate);
				session.heartRateZone.set(zones.getHeartRateZone(heartRate));
				// -1 is no heart rate
				if (running && heartRate > 0)
				{
					ContentValues sample = new ContentValues();
					sample.put("heartRate", heartRate);
					sample.put("timestamp", data.getTimestamp());
					sample.put("duration", runtime());
					sample.put("distance", session.distance.get().intValue());
					heartRates.add(sample);
					heartRateSum += heartRate;
					session.avgHeartRate.set(heartRateSum / heartRates.size());
					session.maxHeartRate.set(Math.max(session.maxHeartRate.get(), heartRate));
				}
				break;
			case ALTITUDE:
				session.altitude.set(((AltitudeData) data).getAltitude());
				break;
			case SPECIAL:
				if (((AutoPauseData) data).isAutoPause())
				{
					pause(false);
				}
				else
				{
					resume(false);
				}
				break;
			default:
				break;
		}
	}

	public void onRemainingSensorValuesReceived(RemainingSensorValuesReceivedEvent event)
	{
		onSensorValueReceived(event.getProcessedEvent());
	}

	public void onInvalidSession(InvalidSessionEvent event)
	{
		getSession().sessionInvalid.set(true);
	}

	private void onLocationReceived(LocationData data)
	{
		CurrentSessionViewModel session = getSession();
		Location location = data.getLocation();
		if (lastLocation != null)
		{
			session.distance.set(session.distance.get() + ComputationUtil.getDistance(lastLocation, location));
		}
		lastLocation = location;
		session.speed.set(data.getSpeed());
		updateFigures();

		ContentValues fix = new ContentValues();
		fix.put("latitude", location.getLatitude());
		fix.put("longitude", location.getLongitude());
		fix.put("altitude", location.getAltitude());
		fix.put("accuracy", location.getAccuracy());
		fix.put("speed", data.getSpeed());
		fix.put("distance", session.distance.get());
		fix.put("runTime", session.duration.get());
		fix.put("systemTimestamp", data.getTimestamp());
		fix.put("locationTimestamp", location.getTime());
		trace.add(fix);
	}

	/**
	 * The duration leaves out the pauses; the average speed is over it. While the session runs,
	 * the figures go to the voice coach, whose filter decides whether they are spoken.
	 */
	private void updateFigures()
	{
		CurrentSessionViewModel session = getSession();
		long duration = runtime();
		session.duration.set(duration);
		session.avgSpeed.set(duration > 0 ? ComputationUtil.calculateSpeed(session.distance.get(), duration) : 0f);
		updateInterval(duration);
		if (session.sessionState.get() == CurrentSessionViewModel.SessionState.RUNNING)
		{
			EventManager.getInstance().fire(new SessionDataEvent(sessionData(session.heartRate.get())));
		}
		DradatroViewModel.getInstance().getRemoteControlViewModel().requestRefreshScreen();
	}

	private SessionData sessionData(int heartRate)
	{
		CurrentSessionViewModel session = getSession();
		return new SessionData(session.distance.get().intValue(), session.duration.get().intValue(), session.avgSpeed.get(), Math.max(0, heartRate));
	}

	/**
	 * Speaks the figures the voice feedback filter let through: the distance, the duration, the
	 * average speed and the heart rate, if there is one. The stop's forced event has them spoken
	 * as the session's summary.
	 */
	public void onSessionData(SessionDataEvent event)
	{
		SessionData data = event.getSessionData();
		TTSEngine engine = getEngine();
		if (data == null || engine == null)
		{
			return;
		}
		boolean summary = event.isForce();
		boolean metric = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
		String language = getVoice().getLanguage();
		List<String> words = new ArrayList<String>();
		words.addAll(engine.distanceWithTotalToWords(data.getDistance(), summary, summary, metric, 1, language));
		words.addAll(engine.timeToWords(data.getDuration() / 1000, true, summary, 0, language));
		words.addAll(engine.speedToWords(data.getAvgSpeed(), true, summary, metric, 1, language));
		if (data.getHeartRate() > 0)
		{
			words.addAll(engine.heartRateToWords(data.getHeartRate(), summary, 0, language));
		}
		speak(words);
	}

	/**
	 * Speaks the length of the interval that starts.
	 */
	public void onIntervalStarted(WorkoutIntervalStartedEvent event)
	{
		TTSEngine engine = getEngine();
		if (engine != null)
		{
			WorkoutInterval interval = event.getInterval();
			String language = getVoice().getLanguage();
			boolean metric = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
			speak(interval.base == Workout.WorkoutIntervalItemBase.DISTANCE ? engine.distanceWithTotalToWords(interval.value, false, false, metric, 1, language)
					: engine.timeToWords(interval.value / 1000, false, false, 0, language));
		}
	}

	/**
	 * Counts the last seconds of a time interval.
	 */
	public void onIntervalCountdown(WorkoutIntervalCountdownEvent event)
	{
		TTSEngine engine = getEngine();
		if (engine != null)
		{
			speak(engine.numberToWords(event.getSeconds(), TTSEngine.Gender.object, 0, TTSEngine.VoiceUsage.SECONDS, new BooleanWrapper(false)));
		}
	}

	private static VoiceFeedbackLanguageInfo getVoice()
	{
		return DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().selectedLanguageInfo.get();
	}

	/**
	 * The words of the selected voice's language, or null when no voice is selected.
	 */
	private static TTSEngine getEngine()
	{
		VoiceFeedbackLanguageInfo voice = getVoice();
		if (voice == null)
		{
			return null;
		}
		switch (voice.getLanguage())
		{
			case "de":
				return new GermanTTSEngine();
			case "fr":
				return new FrenchTTSEngine();
			case "it":
				return new ItalianTTSEngine();
			case "es":
				return new SpainTTSEngine();
			case "ja":
				return new JapaneseTTSEngine();
			default:
				return new EnglishTTSEngine();
		}
	}

	/**
	 * Queues the words as the clips of the selected voice's pack; the manager plays nothing while
	 * voice feedback is off.
	 */
	private void speak(List<String> words)
	{
		String folder = CommonUtils.getLanguageFolder(getVoice().getLanguageCode());
		List<VoiceCommand> commands = new ArrayList<VoiceCommand>();
		for (String word : words)
		{
			commands.add(new VoiceCommand(folder, word + CLIP_EXTENSION, "", false));
		}
		voiceFeedbackManager.enqueueCommands(commands, false);
	}

	/**
	 * The interval of the index starts at the session's distance now and the duration.
	 */
	private void startInterval(int index, long duration)
	{
		CurrentSessionViewModel session = getSession();
		intervalStartDistance = session.distance.get();
		intervalStartDuration = duration;
		countdownSeconds = COUNTDOWN_SECONDS + 1;
		session.intervalWorkoutIndex.set(index);
		WorkoutIntervalStartedEvent started = new WorkoutIntervalStartedEvent();
		started.setInterval(session.workout.get().intervals.get(index));
		started.setStarted(true);
		EventManager.getInstance().fire(started);
	}

	/**
	 * Runs the interval workout: the interval at intervalWorkoutIndex is done once the session has
	 * covered its distance (base 1, metres) or its time (base 2, milliseconds) since it started, and
	 * the next one starts. intervalRest shows what is left of it, and the last seconds of a time
	 * interval are counted down.
	 */
	private synchronized void updateInterval(long duration)
	{
		CurrentSessionViewModel session = getSession();
		int index = session.intervalWorkoutIndex.get();
		// no interval workout, or all its intervals done
		if (index < 0 || completedIntervals > index)
		{
			return;
		}
		List<WorkoutInterval> intervals = session.workout.get().intervals;
		WorkoutInterval interval = intervals.get(index);
		boolean lastInterval = index == intervals.size() - 1;
		boolean done;
		if (interval.base == Workout.WorkoutIntervalItemBase.DISTANCE)
		{
			float rest = Math.max(0f, interval.value - (session.distance.get() - intervalStartDistance));
			session.intervalRest.set(rest);
			done = rest == 0f;
		}
		else
		{
			long rest = Math.max(0L, interval.value - (duration - intervalStartDuration));
			session.intervalRest.set(rest);
			done = rest == 0L;
			int seconds = (int) ((rest + 999) / 1000);
			if (seconds > 0 && seconds < countdownSeconds)
			{
				countdownSeconds = seconds;
				WorkoutIntervalCountdownEvent countdown = new WorkoutIntervalCountdownEvent(seconds, lastInterval);
				countdown.setRemaining((int) rest);
				EventManager.getInstance().fire(countdown);
			}
		}
		if (done)
		{
			completedIntervals = index + 1;
			int current = lastInterval ? index : index + 1;
			EventManager.getInstance().fire(new WorkoutIntervalCompletionChangedEvent(4, completedIntervals, intervals.size(), current,
					(float) completedIntervals / intervals.size()));
			if (!lastInterval)
			{
				startInterval(current, duration);
				updateInterval(duration);
			}
		}
	}

	/**
	 * Milliseconds since the start, without the pauses.
	 */
	private long runtime()
	{
		return System.currentTimeMillis() - startTime - pauseInMillis;
	}

	private static CurrentSessionViewModel getSession()
	{
		return DradatroViewModel.getInstance().getCurrentSessionViewModel();
	}
}
