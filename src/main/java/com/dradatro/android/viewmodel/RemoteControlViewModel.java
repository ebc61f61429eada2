package com.dradatro.android.viewmodel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.os.Handler;
import android.os.Looper;

import com.dradatro.android.common.util.ComputationUtil;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.sensor.SensorStatusEvent;
import com.dradatro.android.events.system.PauseSessionEvent;
import com.dradatro.android.events.system.ResumeSessionEvent;
import com.dradatro.android.events.system.SaveSessionExternalEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.remoteControl.AppcessoryCommunicationDelegate;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;

/**
 * The hub between the app and the watch controls: it publishes the app's screen and the session's
 * figures to every registered control, and turns the watches' commands into session events.
 */
public class RemoteControlViewModel implements AppcessoryCommunicationDelegate
{
	public enum ScreenState
	{
		SPLASH_SCREEN(0), MAIN(1), MAIN_SESSION_RUNNING(2), MAIN_SESSION_PAUSED(3), HISTORY(4), SAVE_SESSION(5), PHONE_ATTENTION(6);

		private final int code;

		private ScreenState(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return code;
		}
	}

	private final Map<AppcessoryInterface.AppcessoryType, AppcessoryInterface> controls = new ConcurrentHashMap<AppcessoryInterface.AppcessoryType, AppcessoryInterface>();

	private ScreenState appState = ScreenState.SPLASH_SCREEN;

	private boolean saveSessionAllowed;

	/**
	 * Whether the GPS delivers fixes of a valid quality, as the sensor manager reports it.
	 */
	private volatile boolean gpsSignalAvailable;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The stored session the history screen shows, and the one the app recorded last.
	 */
	private HistoryViewModel.SessionDetailViewModel historySession;

	private int historySessionId = -1;

	private int lastRecordedSessionId = -1;

	public RemoteControlViewModel()
	{
		EventManager.getInstance().registerObserver(this, "onSensorStatus", SensorStatusEvent.class);
		EventManager.getInstance().registerObserver(this, "onSessionCompleted", SessionCompletedEvent.class);
	}

	/**
	 * The watches draw the GPS state in their headers: they are redrawn, on the main thread, when
	 * it changes.
	 */
	public void onSensorStatus(SensorStatusEvent event)
	{
		boolean available = !event.isInvalid();
		if (event.getSourceCategory() == Sensor.SourceCategory.LOCATION && available != gpsSignalAvailable)
		{
			gpsSignalAvailable = available;
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					requestRefreshScreen();
				}
			});
		}
	}

	public void onSessionCompleted(SessionCompletedEvent event)
	{
		lastRecordedSessionId = event.getSessionId();
	}

	/**
	 * The history screen's session, whose figures the watches get in the HISTORY state.
	 */
	public void setHistorySession(int sessionId, HistoryViewModel.SessionDetailViewModel session)
	{
		historySessionId = sessionId;
		historySession = session;
	}

	public void setAppState(ScreenState appState)
	{
		this.appState = appState;
		requestRefreshScreen();
	}

	public void setSaveSessionAllowed(boolean saveSessionAllowed)
	{
		this.saveSessionAllowed = saveSessionAllowed;
	}

	@Override
	public void addControl(AppcessoryInterface.AppcessoryType appcessoryType, AppcessoryInterface appcessoryInterface)
	{
		controls.put(appcessoryType, appcessoryInterface);
	}

	@Override
	public void removeControl(AppcessoryInterface.AppcessoryType appcessoryType)
	{
		controls.remove(appcessoryType);
	}

	/**
	 * On the main screen a running or paused session shows as its own state.
	 */
	@Override
	public ScreenState getCurrentScreenState()
	{
		if (appState == ScreenState.MAIN && isSessionRunning())
		{
			return isSessionPaused() ? ScreenState.MAIN_SESSION_PAUSED : ScreenState.MAIN_SESSION_RUNNING;
		}
		return appState;
	}

	@Override
	public void requestRefreshScreen()
	{
		RemoteControlSessionData data = createSessionData();
		ScreenState screenState = getCurrentScreenState();
		for (AppcessoryInterface control : controls.values())
		{
			control.publishData(data, screenState);
		}
	}

	/**
	 * The watches read some slots under other meanings (see RemoteControlSessionData): the
	 * running flag is the metric flag, the lap count the heart rate, the sport type the average
	 * and the split count the maximum heart rate, the calories the elevation, the cadence the
	 * average pace and the altitude the average speed. In the HISTORY state the figures are the
	 * shown session's.
	 */
	private RemoteControlSessionData createSessionData()
	{
		RemoteControlSessionData data = new RemoteControlSessionData();
		data.setSessionRunning(DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
		HistoryViewModel.SessionDetailViewModel history = historySession;
		if (appState == ScreenState.HISTORY && history != null)
		{
			long duration = history.duration.get();
			float avgSpeed = duration > 0 ? ComputationUtil.calculateSpeed(history.distance.get(), duration) : 0f;
			data.setElapsedTime(duration);
			data.setDistance(history.distance.get());
			data.setSpeed(avgSpeed);
			data.setPace(toPace(avgSpeed));
			data.setAltitude(avgSpeed);
			data.setCadence(toPace(avgSpeed));
			int sum = 0;
			int count = 0;
			int max = 0;
			for (HeartRateDataNew sample : history.heartRateTrace)
			{
				if (sample.getHeartRate() > 0)
				{
					sum += sample.getHeartRate();
					count++;
					max = Math.max(max, sample.getHeartRate());
				}
			}
			data.setSportType(count > 0 ? sum / count : 0);
			data.setSplitCount(max);
			return data;
		}
		CurrentSessionViewModel session = getCurrentSession();
		data.setElapsedTime(session.duration.get());
		data.setDistance(session.distance.get());
		data.setSpeed(session.speed.get());
		data.setPace(toPace(session.speed.get()));
		data.setAltitude(session.avgSpeed.get());
		data.setCadence(toPace(session.avgSpeed.get()));
		data.setLapCount(Math.max(session.heartRate.get(), 0));
		data.setSportType(session.avgHeartRate.get());
		data.setSplitCount(session.maxHeartRate.get());
		data.setCalories(session.altitude.get());
		return data;
	}

	/**
	 * Milliseconds per kilometre at a speed in km/h; 0 standing still.
	 */
	private static float toPace(float speed)
	{
		return speed > 0 ? 3600000f / speed : 0f;
	}

	@Override
	public void onStartSession()
	{
		EventManager.getInstance().fire(new StartSessionEvent());
	}

	@Override
	public void onPauseSession()
	{
		EventManager.getInstance().fire(new PauseSessionEvent(true));
	}

	@Override
	public void onResumeSession()
	{
		EventManager.getInstance().fire(new ResumeSessionEvent(true));
	}

	@Override
	public void onStopSession()
	{
		EventManager.getInstance().fire(new StopSessionEvent());
	}

	/**
	 * Only the save screen allows it, once.
	 */
	@Override
	public void saveSessionExternal(boolean starting, int lapCount, int splitCount)
	{
		if (saveSessionAllowed)
		{
			saveSessionAllowed = false;
			EventManager.getInstance().fire(new SaveSessionExternalEvent(starting, lapCount, splitCount));
		}
	}

	@Override
	public boolean isSessionRunning()
	{
		return getCurrentSession().isSessionRunning();
	}

	@Override
	public boolean isSessionPaused()
	{
		return getCurrentSession().isSessionPaused();
	}

	@Override
	public boolean isHeartRateAvailable()
	{
		return getCurrentSession().heartRate.get() > 0;
	}

	@Override
	public boolean isGpsSignalAvailable()
	{
		return gpsSignalAvailable;
	}

	/**
	 * Whether the history screen shows the session the app recorded last.
	 */
	@Override
	public boolean isCurrentHistorySessionNew()
	{
		return appState == ScreenState.HISTORY && historySession != null && historySessionId == lastRecordedSessionId;
	}

	@Override
	public int getSportType()
	{
		return getCurrentSession().sportType.get();
	}

	private CurrentSessionViewModel getCurrentSession()
	{
		return DradatroViewModel.getInstance().getCurrentSessionViewModel();
	}
}
