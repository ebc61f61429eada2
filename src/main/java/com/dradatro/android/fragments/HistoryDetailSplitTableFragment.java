/*
 * Shows a session's split table by binding the fragment_split_table layout to a
 * SplitTableViewModel through the gueei Binder. The model lives on the session detail view model,
 * which comes from the parent fragment or, failing that, from the activity. The fragment creates
 * that model on first use, so later views built from the same session detail reuse it. Once the
 * view exists, the fragment listens for split-item and detail-trace events and recomputes the
 * shown rows at the current split distance after the activity is created and after each trace
 * load.
 */
package com.dradatro.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.common.fragments.base.DradatroPagerFragment;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.system.DetailTraceLoadedEvent;
import com.dradatro.android.events.ui.ChangeSplitItemEvent;
import com.dradatro.android.fragments.base.DradatroFragment;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.SessionDetailProvider;
import com.dradatro.android.viewmodel.HistoryViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import gueei.binding.Binder;

public class HistoryDetailSplitTableFragment extends DradatroFragment implements DradatroPagerFragment
{
    private SplitTableViewModel splitTableViewModel;
    private HistoryViewModel.SessionDetailViewModel sessionDetailViewModel;

    public static HistoryDetailSplitTableFragment newInstance()
    {
        return new HistoryDetailSplitTableFragment();
    }

    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // A parent fragment that provides session details wins over the activity; otherwise the
        // activity must implement SessionDetailProvider or the cast throws.
        if (getParentFragment() != null && (getParentFragment() instanceof SessionDetailProvider))
        {
            sessionDetailViewModel = ((SessionDetailProvider) getParentFragment()).getSessionDetailViewModel();
        } else
        {
            sessionDetailViewModel = ((SessionDetailProvider) getActivity()).getSessionDetailViewModel();
        }
        if (sessionDetailViewModel == null)
        {
            // With no session detail an empty placeholder view is returned, no events are
            // registered and splitTableViewModel stays null, which is why onActivityCreated checks
            // it.
            return new View(getActivity());
        }
        if (sessionDetailViewModel.splitTableViewModel == null)
        {
            sessionDetailViewModel.splitTableViewModel = new SplitTableViewModel(false, DradatroViewModel.getInstance().getSettingsViewModel());
        }
        splitTableViewModel = sessionDetailViewModel.splitTableViewModel;
        View view = Binder.inflateView(getActivity(), R.layout.fragment_split_table, viewgroup, false);
        // bindView's result replaces the inflated view, so the bound view is the one that gets set
        // up and returned.
        view = Binder.bindView(getActivity(), view, splitTableViewModel);
        registerEvents();
        setupView(view);
        return view;
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        if (splitTableViewModel != null)
        {
            splitTableViewModel.calculateShownItems(splitTableViewModel.getShownSplitDistance());
        }
    }

    /**
     * No null check is needed here: this observer is only registered after splitTableViewModel has
     * been assigned in onCreateView.
     */
    public void onDetailTraceLoaded(DetailTraceLoadedEvent detailtraceloadedevent)
    {
        splitTableViewModel.calculateShownItems(splitTableViewModel.getShownSplitDistance());
    }

    /**
     * Registered for split-item changes but takes no action on them.
     */
    public void onSplitItemChanged(ChangeSplitItemEvent changesplititemevent)
    {
    }

    protected final void registerEvents()
    {
        super.registerEvents();
        EventManager.getInstance().registerObserver(this, EventMethod.SPLIT_ITEM_CHANGED.getName(), ChangeSplitItemEvent.class);
        EventManager.getInstance().registerObserver(this, EventMethod.DETAIL_TRACE_LOADED.getName(), DetailTraceLoadedEvent.class);
    }

    /**
     * Removes the two observers that registerEvents adds, after the base class's own.
     */
    protected final void unregisterEvents()
    {
        super.unregisterEvents();
        EventManager.getInstance().unregisterObserver(this, ChangeSplitItemEvent.class);
        EventManager.getInstance().unregisterObserver(this, DetailTraceLoadedEvent.class);
    }

    /**
     * Nothing is refreshed when the pager shows this page.
     */
    public final void onPageSelected()
    {
    }
}
