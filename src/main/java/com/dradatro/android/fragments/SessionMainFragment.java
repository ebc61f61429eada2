/*
 * Builds one observable tile per session value, each with an observer that copies the session
 * value into the tile's model and sets the tile again on the main thread. These observers sit in
 * one map keyed by the session observable, together with one for the session state that switches
 * the buttons. registerObservers subscribes every map entry; unregisterObservers unsubscribes them
 * all and empties the map. The four buttons only fire start, pause, resume or stop events, and
 * their visibility changes only when sessionState fires.
 */
package com.dradatro.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.system.PauseSessionEvent;
import com.dradatro.android.events.system.ResumeSessionEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.fragments.base.DradatroFragment;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.ValueFormatterUtil;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.CurrentSessionViewModel.SessionState;
import com.dradatro.android.viewmodel.CurrentSessionViewModel.TileViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.converter.MAINFORMAT;

import gueei.binding.Binder;
import gueei.binding.IObservable;
import gueei.binding.Observable;
import gueei.binding.Observer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The session page of the main screen: the tiles of the current session (formatted by MAINFORMAT)
 * and the buttons that start, pause, resume and stop it through the session events. The tiles and
 * buttons follow the session on the main thread, whichever thread changes it.
 */
public class SessionMainFragment extends DradatroFragment implements View.OnClickListener
{
	/**
	 * Starts as true and is replaced with the user setting each time the view is created.
	 */
	public final Observable<Boolean> metric = new Observable<Boolean>(Boolean.class, true);

	public Observable<TileViewModel> durationTile;

	public Observable<TileViewModel> distanceTile;

	public Observable<TileViewModel> speedTile;

	public Observable<TileViewModel> avgSpeedTile;

	public Observable<TileViewModel> heartRateTile;

	public Observable<TileViewModel> elevationTile;

	/**
	 * What is left of the interval being run; shown while the session has an interval workout.
	 */
	public Observable<TileViewModel> intervalTile;

	private final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();

	/**
	 * The same observable instance as the session's, so the layout follows it without an observer
	 * of its own.
	 */
	public final Observable<Boolean> intervalTileActive = session.intervalTileActive;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Keyed by the observable, so two tiles on the same session observable would replace each
	 * other's observer. Every tile here watches a different one.
	 */
	private final Map<IObservable<?>, Observer> observers = new HashMap<IObservable<?>, Observer>();

	private View start;

	private View pause;

	private View resume;

	private View stop;

	public static SessionMainFragment newInstance()
	{
		return new SessionMainFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Read once per view creation; a change of the setting shows only when the view is next
		// created.
		metric.set(DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
		durationTile = tile(MAINFORMAT.durationTile, session.duration, R.string.duration, "", "");
		distanceTile = tile(MAINFORMAT.distanceTile, session.distance, R.string.distance, ValueFormatterUtil.getDistanceUnit(true), ValueFormatterUtil.getDistanceUnit(false));
		speedTile = tile(MAINFORMAT.speedTile, session.speed, R.string.speed, ValueFormatterUtil.getSpeedUnit(true), ValueFormatterUtil.getSpeedUnit(false));
		avgSpeedTile = tile(MAINFORMAT.avgSpeedTile, session.avgSpeed, R.string.avg_speed, ValueFormatterUtil.getSpeedUnit(true), ValueFormatterUtil.getSpeedUnit(false));
		heartRateTile = tile(MAINFORMAT.heartRateTile, session.heartRate, R.string.heart_rate, ValueFormatterUtil.getHeartRateUnit(), ValueFormatterUtil.getHeartRateUnit());
		elevationTile = tile(MAINFORMAT.elevationTile, session.altitude, R.string.altitude, ValueFormatterUtil.getElevationUnit(true), ValueFormatterUtil.getElevationUnit(false));
		// The interval tile uses distance units for what is left of the interval.
		intervalTile = tile(MAINFORMAT.intervalTile, session.intervalRest, R.string.interval, ValueFormatterUtil.getDistanceUnit(true), ValueFormatterUtil.getDistanceUnit(false));
		// The layout is bound to this fragment's public observables, so every tile must exist
		// before bindView.
		View view = Binder.bindView(getActivity(), Binder.inflateView(getActivity(), R.layout.fragment_session_main, container, false), this);
		start = view.findViewById(R.id.session_main_start);
		pause = view.findViewById(R.id.session_main_pause);
		resume = view.findViewById(R.id.session_main_resume);
		stop = view.findViewById(R.id.session_main_stop);
		// All four buttons share one listener, and onClick tells them apart by identity.
		for (View button : new View[] { start, pause, resume, stop })
		{
			button.setOnClickListener(this);
		}
		// Runs after the buttons are found, because it sets their visibility straight away.
		registerObservers();
		return view;
	}

	/**
	 * A tile whose value follows the session's observable.
	 */
	private Observable<TileViewModel> tile(int tileType, final IObservable<?> value, int title, String metricUnit, String imperialUnit)
	{
		final TileViewModel model = new TileViewModel(tileType, getString(title), metricUnit, imperialUnit);
		// Seeds the text with the current value, so the tile is not blank until the first change.
		model.text = value.get();
		final Observable<TileViewModel> tile = new Observable<TileViewModel>(TileViewModel.class, model);
		// The observer is only stored here; registerObservers subscribes it later.
		observers.put(value, new Observer()
		{
			@Override
			public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Reads the value when the runnable runs, so several queued changes all
						// show the newest value. The same model instance is updated and then set
						// again on the tile.
						model.text = value.get();
						tile.set(model);
					}
				});
			}
		});
		return tile;
	}

	@Override
	protected void registerObservers()
	{
		// Added at each registration; put replaces any earlier observer for sessionState.
		observers.put(session.sessionState, new Observer()
		{
			@Override
			public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						updateButtons();
					}
				});
			}
		});
		for (Map.Entry<IObservable<?>, Observer> observer : observers.entrySet())
		{
			observer.getKey().subscribe(observer.getValue());
		}
		// Shows the right buttons for the current state without waiting for a change. This touches
		// views, so the caller must be on the main thread.
		updateButtons();
	}

	@Override
	protected void unregisterObservers()
	{
		for (Map.Entry<IObservable<?>, Observer> observer : observers.entrySet())
		{
			observer.getKey().unsubscribe(observer.getValue());
		}
		// Clearing also drops the tile observers; only onCreateView creates them again, so a later
		// registerObservers without it subscribes just the session-state observer.
		observers.clear();
	}

	/**
	 * Stopped: start. Running: pause and stop. Paused: resume and stop.
	 */
	private void updateButtons()
	{
		SessionState state = session.sessionState.get();
		start.setVisibility(state == SessionState.STOPPED ? View.VISIBLE : View.GONE);
		pause.setVisibility(state == SessionState.RUNNING ? View.VISIBLE : View.GONE);
		resume.setVisibility(state == SessionState.PAUSED ? View.VISIBLE : View.GONE);
		// Stop shows in every state except STOPPED, so it is visible both while running and while
		// paused.
		stop.setVisibility(state == SessionState.STOPPED ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View view)
	{
		if (view == start)
		{
			EventManager.getInstance().fire(new StartSessionEvent());
		}
		else if (view == pause)
		{
			EventManager.getInstance().fire(new PauseSessionEvent(true));
		}
		else if (view == resume)
		{
			EventManager.getInstance().fire(new ResumeSessionEvent(true));
		}
		else
		{
			// Any view other than start, pause or resume fires stop; only these four buttons have
			// this listener.
			EventManager.getInstance().fire(new StopSessionEvent());
		}
	}
}
