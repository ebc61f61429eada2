/*
 * Keeps a list of speed samples: each time the session's distance observable fires, it appends the
 * current speed and redraws a one-series GraphView from the whole list, with the x-axis maximum
 * set to the session duration. Observer callbacks and the session-started event may arrive on
 * other threads, so both post to a main-looper Handler, and every read and write of the list
 * happens on the main thread. onCreateView creates the graph before registering, because
 * updateGraph uses graphView.
 */
package com.dradatro.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.fragments.base.DradatroFragment;
import com.dradatro.android.layout.GraphView;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.converter.SPEEDFORMAT;
import com.dradatro.android.viewmodel.converter.TIMEFORMAT;

import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The graphs page of the main screen: the speed of the running session at each change of its
 * distance. A new session starts a new graph.
 */
public class SessionGraphsFragment extends DradatroFragment
{
	private final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();

	/**
	 * Holds one entry per change of the session distance, not per time step; it is only touched on
	 * the main thread.
	 */
	private final List<Float> speeds = new ArrayList<Float>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private GraphView graphView;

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
					// Reads the speed when the posted runnable runs, which can be later than the
					// distance change that queued it.
					speeds.add(session.speed.get());
					updateGraph();
				}
			});
		}
	};

	public static SessionGraphsFragment newInstance()
	{
		return new SessionGraphsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final boolean metric = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
		graphView = new GraphView(getActivity(), new int[] { getResources().getColor(R.color.heart_rate_zone_easy) })
		{
			@Override
			protected String getLabelY(int value)
			{
				// Formats the whole-number tick as a speed in the unit system read once when the
				// view was created.
				return String.valueOf(SPEEDFORMAT.formatValue((float) value, metric));
			}

			@Override
			protected String getLabelX(long value)
			{
				// Scales the x tick by 1000 before formatting it as hh:mm:ss; for example, a tick
				// of 90 is formatted from 90000.
				return String.valueOf(TIMEFORMAT.formatValue(value * 1000, "hh:mm:ss"));
			}
		};
		updateGraph();
		registerEvents();
		registerObservers();
		return graphView;
	}

	private void updateGraph()
	{
		// Unboxes the list into the float[] that setValues takes, in the order the samples were
		// added.
		float[] values = new float[speeds.size()];
		for (int i = 0; i < values.length; i++)
		{
			values[i] = speeds.get(i);
		}
		graphView.setValues(0, values, true);
		graphView.setXMax(session.duration.get().intValue());
		graphView.invalidate();
	}

	@Override
	protected void registerEvents()
	{
		// EventManager calls the method named by SESSION_STARTED, so onSessionStarted must keep
		// that name and take SessionStartedEvent.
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
				// Drops the previous session's speeds so the new session's graph starts empty, and
				// redraws at once.
				speeds.clear();
				updateGraph();
			}
		});
	}
}
