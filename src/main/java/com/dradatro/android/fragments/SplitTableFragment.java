/*
 * Builds a GPS trace of its own: each distance change appends a point with the session's altitude,
 * duration, distance and speed (other fields 0) and asks the split table view model to recompute
 * at its current split distance. All list changes run on the main thread through a main-looper
 * Handler. onCreateView hands the list to the view model before binding the layout and
 * registering. A session-started event clears the list and recomputes.
 */
package com.dradatro.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.fragments.base.DradatroFragment;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import gueei.binding.Binder;
import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The split table page of the main screen: the whole splits of the running session, from its
 * distance, duration and altitude at each change of its distance. A new session starts a new
 * table.
 */
public class SplitTableFragment extends DradatroFragment
{
	private final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();

	private final SplitTableViewModel splitTableViewModel = new SplitTableViewModel(true, DradatroViewModel.getInstance().getSettingsViewModel());

	/**
	 * Touched only on the main thread, with one point per change of the session distance.
	 */
	private final List<SessionGpsData> trace = new ArrayList<SessionGpsData>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Observer distanceObserver = new Observer()
	{
		@Override
		public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Reads the session values when the runnable runs; altitude and duration are
					// truncated by intValue, distance and speed go in as read, and zeros fill the
					// fields the session does not give.
					trace.add(new SessionGpsData(0, 0, session.altitude.get().intValue(), 0, session.duration.get().intValue(), session.distance.get(), 0, 0,
							session.speed.get(), 0, 0, 0));
					// Recomputes with the split distance shown now, so the chosen split length
					// stays after each new point.
					splitTableViewModel.calculateShownItems(splitTableViewModel.getShownSplitDistance());
				}
			});
		}
	};

	public static SplitTableFragment newInstance()
	{
		return new SplitTableFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Given to the view model before binding, so the bound views start from this list.
		splitTableViewModel.setGpsTrace(trace);
		View view = Binder.bindView(getActivity(), Binder.inflateView(getActivity(), R.layout.fragment_split_table, container, false), splitTableViewModel);
		registerEvents();
		registerObservers();
		return view;
	}

	@Override
	protected void registerEvents()
	{
		// EventManager calls onSessionStarted by the name SESSION_STARTED gives, so the method
		// must keep that name.
		EventManager.getInstance().registerObserver(this, EventMethod.SESSION_STARTED.getName(), SessionStartedEvent.class);
	}

	@Override
	protected void unregisterEvents()
	{
		EventManager.getInstance().unregisterObserver(this, SessionStartedEvent.class);
	}

	@Override
	protected void registerObservers()
	{
		session.distance.subscribe(distanceObserver);
	}

	@Override
	protected void unregisterObservers()
	{
		session.distance.unsubscribe(distanceObserver);
	}

	public void onSessionStarted(SessionStartedEvent event)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Removes the previous session's points, then recomputes so the table starts empty
				// for the new session.
				trace.clear();
				splitTableViewModel.calculateShownItems(splitTableViewModel.getShownSplitDistance());
			}
		});
	}
}
