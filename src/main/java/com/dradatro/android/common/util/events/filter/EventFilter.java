package com.dradatro.android.common.util.events.filter;

import com.dradatro.android.common.util.events.Event;

/**
 * Decides which events of a stream are passed on.
 */
public interface EventFilter
{
	public boolean isRelevantEvent(Event event);

	public boolean isSticky();
}
