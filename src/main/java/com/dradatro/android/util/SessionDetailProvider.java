package com.dradatro.android.util;

import com.dradatro.android.viewmodel.HistoryViewModel;

/**
 * A screen that shows one stored session: its pages read the session from it.
 */
public interface SessionDetailProvider
{
	HistoryViewModel.SessionDetailViewModel getSessionDetailViewModel();
}
