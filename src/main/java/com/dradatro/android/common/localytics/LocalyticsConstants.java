package com.dradatro.android.common.localytics;

import android.content.Context;

/**
 * The events the app tags for its analytics.
 */
public final class LocalyticsConstants
{
	private LocalyticsConstants()
	{
	}

	public static final class Events
	{
		private Events()
		{
		}

		/**
		 * How a sign-in or registration ended: its method ("Email", "Facebook"), the screen it ran
		 * on, and the failure, null for a success.
		 */
		public static class SignInSummaryEvent
		{
			private final String method;

			private final String screen;

			private final String failure;

			public SignInSummaryEvent(String method, Context context, String failure)
			{
				this.method = method;
				this.screen = context.getClass().getSimpleName();
				this.failure = failure;
			}

			@Override
			public String toString()
			{
				return "SignInSummary method " + method + " on " + screen + (failure == null ? " succeeded" : " failed: " + failure);
			}
		}
	}
}
