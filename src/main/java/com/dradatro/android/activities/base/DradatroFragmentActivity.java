package com.dradatro.android.activities.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.roadbike.lite.R;

/**
 * Base of the road-bike screens.
 */
public class DradatroFragmentActivity extends DradatroBaseFragmentActivity
{
	/**
	 * Shows the fragment as the screen's content; a restored screen has it back already.
	 */
	public void showFragment(Fragment fragment, Bundle savedInstanceState)
	{
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	/**
	 * Puts done (saveSession) and discard (discardSession) into the action bar in place of its
	 * title. A screen without an action bar carries them itself (DradatroUtils.useInlineDoneDiscard).
	 */
	public void showDoneDiscardBar()
	{
		final ActionBar actionBar = getActionBar();
		if (actionBar == null)
		{
			return;
		}
		final View bar = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.actionbar_done_discard, null);
		bar.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveSession();
			}
		});
		bar.findViewById(R.id.actionbar_discard).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				discardSession();
			}
		});
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(bar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Puts done alone into the action bar in place of its title; without a listener (null) done
	 * calls saveSession.
	 */
	public void showDoneBar(View.OnClickListener doneListener)
	{
		showDoneDiscardBar();
		final ActionBar actionBar = getActionBar();
		if (actionBar != null)
		{
			actionBar.getCustomView().findViewById(R.id.actionbar_discard).setVisibility(View.GONE);
			if (doneListener != null)
			{
				actionBar.getCustomView().findViewById(R.id.actionbar_done).setOnClickListener(doneListener);
			}
		}
	}

	/**
	 * Done of the done/discard bar; screens override it to save what they show.
	 */
	public void saveSession()
	{
	}

	/**
	 * Discard of the done/discard bar.
	 */
	public void discardSession()
	{
	}

	/**
	 * Shows the layout as the screen's content; savedInstanceState is the one onCreate got.
	 */
	protected void setContentLayout(int layoutResId, Bundle savedInstanceState)
	{
		setContentView(layoutResId);
	}
}
