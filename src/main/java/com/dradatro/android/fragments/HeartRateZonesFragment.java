/*
 * Shows a session's heart-rate zones as a pie chart of zone percentages and its heart-rate trace
 * as a line graph. onCreateView binds the layout to the subclass's view model, builds the graph
 * and registers for trace-loaded events. onActivityCreated and onDetailTraceLoaded then refresh
 * the view model from the hosting activity, which must be a SessionDetailProvider, redraw the
 * graph and set traceLoaded. The pie chart is filled at most once: each of four callbacks calls
 * updateZoneChart only while the page is visible, the trace is loaded and zonesLoaded is still
 * false.
 */
package com.dradatro.android.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.common.fragments.base.DradatroPagerFragment;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.HeartRateZoneStatistics;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.system.DetailTraceLoadedEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.fragments.base.DradatroFragment;
import com.dradatro.android.layout.GraphView;
import com.dradatro.android.layout.PieChartElement;
import com.dradatro.android.layout.PieChartView;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.GraphViewComputationUtil;
import com.dradatro.android.util.SessionDetailProvider;
import com.dradatro.android.viewmodel.HeartRateZonesViewModel;
import com.dradatro.android.viewmodel.HistoryViewModel;

import gueei.binding.Binder;

import java.util.ArrayList;
import java.util.List;

public abstract class HeartRateZonesFragment extends DradatroFragment implements DradatroPagerFragment
{

	/**
	 * Cached from getViewModel() in onCreateView and read by updateZoneChart; while it is null,
	 * updateZoneChart returns false.
	 */
	HeartRateZonesViewModel viewModel;
	/**
	 * Set from updateZoneChart's result and never reset here, so once it is true every later
	 * caller skips the pie chart.
	 */
	private boolean zonesLoaded = false;
	/**
	 * Set only after the view model and graph have been refreshed; the pie chart is never drawn
	 * before this is true.
	 */
	private boolean traceLoaded = false;
	private View rootView;
	private PieChartView pieChartView;
	private GraphView graphView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View view;

		viewModel = getViewModel();

		view = Binder.inflateView(getActivity(),
				R.layout.fragment_heartrate_zones, container, false);

		rootView = Binder.bindView(getActivity(), view, viewModel);

		pieChartView = (PieChartView) rootView.findViewById(R.id.chartfragment_piechart);
		
		// Six colours in the same order as the pie slices in updateZoneChart: the five zones, then
		// grey for the rest.
		int[] graphColors = { getResources().getColor(R.color.heart_rate_zone_easy),
			getResources().getColor(R.color.heart_rate_zone_fatburning),
			getResources().getColor(R.color.heart_rate_zone_aerobic),
			getResources().getColor(R.color.heart_rate_zone_anaerobic),
			getResources().getColor(R.color.heart_rate_zone_redline),
			getResources().getColor(R.color.grey)}; 
		
		graphView = new GraphView(getActivity(), graphColors){

			@Override
			protected String getLabelY(int value)
			{
				return String.valueOf(value);
			}

			@Override
			protected String getLabelX(long value)
			{
				// Treats the value as seconds. With hours the label is "h:mm", plus "h" from ten
				// hours on; without hours it is "mm:ss", plus "min" from ten minutes on. For 3725:
				// hours 1, minutes 2, giving "1:02". For 754: minutes 12, seconds 34, giving
				// "12:34min". For 65: "01:05".
				int seconds = (int) (value % 60);
				int minutes = (int) (value / 60 % 60);
				int hours = (int) (value / 60 / 60);
				String result;
				if(minutes > 9)
				{
					result = String.valueOf(minutes);
				}
				else
				{
					result = "0"+String.valueOf(minutes);
				}
				if(hours > 0)
				{
					result = String.valueOf(hours) + ":" + result;
					if(hours > 9)
					{
						result += "h";
					}
					return result;
				}
				else
				{
					if(seconds < 10)
					{
						result += ":0"+String.valueOf(seconds);
					}
					else
					{
						result+=":"+String.valueOf(seconds);
					}
					if(minutes > 9)
					{
						result += "min";
					}
					return result;
				}
			}
		};


		ViewGroup graphContainer = (ViewGroup) rootView.findViewById(R.id.chartfragment_graph);
		graphContainer.addView(graphView);
		registerObservers();
		return rootView;
	}

	@Override
	protected void onSessionCompleted(SessionCompletedEvent event)
	{
		super.onSessionCompleted(event);

	}

	@Override
	protected final void registerObservers()
	{
		// Subscribes to DetailTraceLoadedEvent; final, so subclasses cannot change it, and
		// unregisterObservers removes the same event class.
		EventManager.getInstance().registerObserver(this, EventMethod.DETAIL_TRACE_LOADED.getMethodName(), DetailTraceLoadedEvent.class,
				EventManager.EventMethodCallType.SUPERCLASS);
	}

	@Override
	protected final void unregisterObservers()
	{
		EventManager.getInstance().unregisterObserver(this, DetailTraceLoadedEvent.class);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException unless the hosting activity implements
		// SessionDetailProvider.
		SessionDetailProvider sessionDetailProvider = (SessionDetailProvider) getActivity();
        getViewModel().update(
                getZoneStatistics(),
                sessionDetailProvider.getSessionDetailViewModel());
        updateGraph();
        pieChartView.setVisibility(View.VISIBLE);
        traceLoaded = true;
		// traceLoaded was just set, so in effect this checks only visibility and whether the chart
		// is already drawn.
		if (getUserVisibleHint() && traceLoaded && !zonesLoaded)
		{
			zonesLoaded = updateZoneChart();
		}
	}

	/**
	 * Same steps as onActivityCreated for a trace that arrives later: the graph and view model are
	 * refreshed on every event, the pie chart only if it is not yet drawn.
	 */
	public void onDetailTraceLoaded(DetailTraceLoadedEvent event)
	{
		SessionDetailProvider sessionDetailProvider = (SessionDetailProvider) getActivity();
        getViewModel().update(
                getZoneStatistics(),
                sessionDetailProvider.getSessionDetailViewModel());
        updateGraph();
        pieChartView.setVisibility(View.VISIBLE);
        traceLoaded = true;
		if (getUserVisibleHint() && traceLoaded && !zonesLoaded)
		{
			zonesLoaded = updateZoneChart();
		}
	}

	protected abstract HeartRateZonesViewModel getViewModel();
	protected abstract HeartRateZoneStatistics getZoneStatistics();

	@Override
	public void onPageSelected()
	{
		// Runs when the pager shows this page; checks isVisible() where the other callers check
		// getUserVisibleHint().
		if (isVisible() && traceLoaded && !zonesLoaded)
		{
			zonesLoaded = updateZoneChart();
		}
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (getUserVisibleHint() && traceLoaded && !zonesLoaded)
		{
			zonesLoaded = updateZoneChart();
		}
	}

	/**
	 * Returns true only when the chart was filled. A null zone1Time counts as "no zone data yet",
	 * and the false result lets a later caller try again.
	 */
	private boolean updateZoneChart()
	{
		boolean result = false;
		if(viewModel!=null && viewModel.zone1Time.get()!=null && !zonesLoaded)
		{
			// all slices start at zero before the zone percentages are applied
			List<PieChartElement> elements = new ArrayList<PieChartElement>();
			elements.add(new PieChartElement(getResources().getColor(R.color.heart_rate_zone_easy), 0));
			elements.add(new PieChartElement(getResources().getColor(R.color.heart_rate_zone_fatburning), 0));
			elements.add(new PieChartElement(getResources().getColor(R.color.heart_rate_zone_aerobic), 0));
			elements.add(new PieChartElement(getResources().getColor(R.color.heart_rate_zone_anaerobic), 0));
			elements.add(new PieChartElement(getResources().getColor(R.color.heart_rate_zone_redline), 0));
			elements.add(new PieChartElement(getResources().getColor(R.color.grey), 0));
			pieChartView.setElements(elements);
			pieChartView.setSum(100);

			List<PieChartElement> percentageElements = new ArrayList<PieChartElement>();
			// intValue() drops any fraction, e.g. 33.7 becomes 33, so the six slices can total
			// slightly less than the sum of 100.
			percentageElements.add(new PieChartElement(getResources().getColor(R.color.heart_rate_zone_easy), viewModel.zone1Percentage.get().intValue()));
			percentageElements.add(new PieChartElement(getResources().getColor(R.color.heart_rate_zone_fatburning), viewModel.zone2Percentage.get().intValue()));
			percentageElements.add(new PieChartElement(getResources().getColor(R.color.heart_rate_zone_aerobic), viewModel.zone3Percentage.get().intValue()));
			percentageElements.add(new PieChartElement(getResources().getColor(R.color.heart_rate_zone_anaerobic), viewModel.zone4Percentage.get().intValue()));
			percentageElements.add(new PieChartElement(getResources().getColor(R.color.heart_rate_zone_redline), viewModel.zone5Percentage.get().intValue()));
			percentageElements.add(new PieChartElement(getResources().getColor(R.color.grey), viewModel.zoneOtherPercentage.get().intValue()));

			for(int i = 0 ; i < percentageElements.size(); i++)
			{
				pieChartView.setValue(i,percentageElements.get(i).value,0);
			}
			pieChartView.invalidate();
			result = true;
		}
		return result;
	}
	
	private void updateGraph()
	{
		HistoryViewModel.SessionDetailViewModel model = ((SessionDetailProvider) getActivity()).getSessionDetailViewModel();
		float[] values = new GraphViewComputationUtil(50).computeHeartRateValues(model.heartRateTrace, model.duration.get().intValue());
		// The computed trace goes into slot 2 of the graph and is drawn as an outline; the x-axis
		// ends at the session duration.
		graphView.setValues(2, values, true);
		graphView.setStyle(2, Paint.Style.STROKE);
		graphView.setXMax(model.duration.get().intValue());
		graphView.invalidate();
	}

}
