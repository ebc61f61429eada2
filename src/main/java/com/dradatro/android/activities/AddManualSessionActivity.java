/*
 * Shows a data-bound form for entering a session by hand, backed by a ManualSessionViewModel held
 * in the DradatroViewModel singleton. onCreate creates or reuses that view model, binds the layout
 * to it and wires the inline done and discard buttons to saveSession and discardSession. Saving
 * hands off to the view model's save command, while discarding only closes the screen.
 */
package com.dradatro.android.activities;

import android.os.Bundle;
import android.view.View;

import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.ManualSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import gueei.binding.Binder;

/**
 * Activity to add a session manually.
 */
public class AddManualSessionActivity extends DradatroFragmentActivity
{
	private ManualSessionViewModel manualSessionViewModel;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A fresh launch always starts a new view model. After recreation the existing one is kept
		// so entered values survive, unless the singleton no longer holds one, which the next
		// check covers.
		if (savedInstanceState == null)
		{
			DradatroViewModel.getInstance().createManualSessionViewModel();
		}
		
		if (DradatroViewModel.getInstance().getManualSessionViewModel() == null)
		{
			DradatroViewModel.getInstance().createManualSessionViewModel();
		}

		manualSessionViewModel = DradatroViewModel.getInstance().getManualSessionViewModel();
		manualSessionViewModel.setActivity(this);

		Binder.setAndBindContentView(this, R.layout.activity_add_manual_session, manualSessionViewModel);

		View doneAndDiscardView = findViewById(R.id.activity_add_manual_session_done_discard);

		if (DradatroUtils.useInlineDoneDiscard(this))
		{
			findViewById(R.id.actionbar_discard).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					discardSession();
				}
			});
			findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					saveSession();
				}
			});
			doneAndDiscardView.setVisibility(View.VISIBLE);
			doneAndDiscardView.setBackgroundResource(R.drawable.background_actionbar);
		}
		else
		{
			doneAndDiscardView.setVisibility(View.GONE);
		}

		// Runs in both branches, so the base class's done/discard bar is requested even when the
		// inline bar is hidden.
		this.showDoneDiscardBar();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		CommonTrackingHelper.getInstance().reportScreenView(this, "activity_manual");
	}

	@Override
	public final void saveSession()
	{
		super.saveSession();
		// The command receives a new, unattached View created on this activity. Unlike
		// discardSession, this method does not call finish, so closing the screen is left to the
		// view model.
		manualSessionViewModel.save.Invoke(new View(this));
	}

	@Override
	public final void discardSession()
	{
		super.discardSession();
		this.finish();
	}
}
