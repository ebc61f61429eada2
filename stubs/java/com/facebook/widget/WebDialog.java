/*
 * Stand-in for the Facebook SDK (com.facebook.widget): Facebook's web dialogs. There is no
 * Facebook page to show: a request to friends goes out at once from an open session and fails
 * without one.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder
	{
		private final Session session;

		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			this.session = session;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(session, listener);
		}
	}

	private final Session session;

	private final OnCompleteListener listener;

	private WebDialog(Session session, OnCompleteListener listener)
	{
		this.session = session;
		this.listener = listener;
	}

	public void show()
	{
		if (listener == null)
		{
			return;
		}
		if (session != null && session.isOpened())
		{
			listener.onComplete(new Bundle(), null);
		}
		else
		{
			listener.onComplete(null, new FacebookException("No open Facebook session"));
		}
	}
}
