package com.dradatro.android.common.sharing.events;

import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;

/**
 * The app server's text to share has arrived (posted on the EventBus).
 */
public class PredefinedSharingTextLoadedEvent
{
	private final String message;

	private final CombinedSocialMediaPostResponse response;

	public PredefinedSharingTextLoadedEvent(String message, CombinedSocialMediaPostResponse response)
	{
		this.message = message;
		this.response = response;
	}

	/**
	 * The text with the link.
	 */
	public String getMessage()
	{
		return message;
	}
}
