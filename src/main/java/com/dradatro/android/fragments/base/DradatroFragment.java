package com.dradatro.android.fragments.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dradatro.android.events.system.SessionCompletedEvent;

/**
 * Base of the road-bike fragments. A fragment registers its event observers when it makes its view
 * (registerEvents, registerObservers); the base unregisters them when the view goes.
 */
public class DradatroFragment extends Fragment
{
	/**
	 * Fragments of support-v4 r7 are never nested, so there is no parent fragment.
	 */
	public Fragment getParentFragment()
	{
		return null;
	}

	protected void registerEvents()
	{
	}

	protected void unregisterEvents()
	{
	}

	protected void registerObservers()
	{
	}

	protected void unregisterObservers()
	{
	}

	/**
	 * Called with the bound view; fragments that need more than their bindings set it up here.
	 */
	protected void setupView(View view)
	{
	}

	/**
	 * Fragments registered for SessionCompletedEvent hear of the end of the session here.
	 */
	protected void onSessionCompleted(SessionCompletedEvent event)
	{
	}

	@Override
	public void onDestroyView()
	{
		unregisterEvents();
		unregisterObservers();
		super.onDestroyView();
	}
}
