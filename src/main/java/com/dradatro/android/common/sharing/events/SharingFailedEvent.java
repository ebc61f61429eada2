package com.dradatro.android.common.sharing.events;

/**
 * The app server gave no text to share (posted on the EventBus); the exception is null when it
 * answered with an error.
 */
public class SharingFailedEvent
{
	private final Exception exception;

	public SharingFailedEvent(Exception exception)
	{
		this.exception = exception;
	}
}
