package com.dradatro.android.common.util.events;

/**
 * Base of everything sent through the EventManager. The priority may be null; getPriority then
 * gives 0.
 */
public class Event
{
	private final Integer priority;

	public Event(Integer priority)
	{
		this.priority = priority;
	}

	public int getPriority()
	{
		return priority == null ? 0 : priority.intValue();
	}
}
