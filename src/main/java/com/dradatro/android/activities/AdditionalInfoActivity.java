/*
 * Shows the summary screen after a session ends, where details are added before the session is
 * saved or discarded. onCreate needs a sessionId extra. It builds a fresh AdditionalInfoViewModel
 * for that id, stores it in the DradatroViewModel singleton, binds the layout and copies the
 * remaining intent extras into it. It then subscribes to voice-feedback changes and registers for
 * SaveSessionExternalEvent, and onDestroy undoes both. The done button, the back key and an
 * external save request all end in the view model's save command.
 */
package com.dradatro.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.common.sharing.provider.Facebook;
import com.dradatro.android.common.ui.layout.Dialogs;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;
import com.dradatro.android.common.viewmodel.VoiceFeedbackObservable;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.system.SaveSessionExternalEvent;
import com.dradatro.android.fragments.StoryRunningShareFragment;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.AdditionalInfoViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import gueei.binding.Binder;
import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.util.Collection;

public class AdditionalInfoActivity extends DradatroFragmentActivity implements Observer
{
	AdditionalInfoViewModel additionalInfoViewModel;
	private int sessionId;
	/**
	 * Stays -1 unless the intent carries a storyRunId. At -1 the story running share dialog is not
	 * shown.
	 */
	private int storyRunId = -1;
	/**
	 * True while voice feedback is in the PLAY or POWERSONG state and false after STOP. Any other
	 * state leaves it unchanged.
	 */
	private volatile boolean isPlaybackActive = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without a sessionId there is no session to summarise, so the else branch closes the
		// screen immediately.
		if (intent != null && intent.hasExtra("sessionId"))
		{
			sessionId = intent.getIntExtra("sessionId", -1);
			DradatroViewModel.getInstance().setAdditionalInfoViewModel(new AdditionalInfoViewModel(sessionId));
			additionalInfoViewModel = DradatroViewModel.getInstance().getAdditionalInfoViewModel();
			Binder.setAndBindContentView(this, R.layout.activity_additional_info, additionalInfoViewModel);

			// Absent extras fall back to fixed defaults: temperature -300, heart rates and
			// calories 0, and not live.
			additionalInfoViewModel.sessionTemperature.set(intent.getFloatExtra("temperature", -300));
			additionalInfoViewModel.avgHeartRate.set(intent.getIntExtra("avgHeartRate", 0));
			additionalInfoViewModel.maxHeartRate.set(intent.getIntExtra("maxHeartRate", 0));
			additionalInfoViewModel.isLiveSession.set(intent.getBooleanExtra("isLiveSession", false));
			additionalInfoViewModel.calories.set(intent.getIntExtra("calories", 0));

			// Weather is set only when a condition extra is present; otherwise the view model
			// keeps whatever it starts with.
			if (intent.hasExtra("condition"))
			{
				additionalInfoViewModel.setWeather(intent.getIntExtra("condition", 0), this);
			}

			additionalInfoViewModel.isNormalSession.set(true);

			boolean isLiveSession = additionalInfoViewModel.isLiveSession.get();

			View doneAndDiscardView = findViewById(R.id.activity_additional_info_done_discard);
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

				// A live session can only be saved, so its discard button is hidden. The bar
				// chosen below also shows only done for it.
				if (isLiveSession)
				{
					findViewById(R.id.actionbar_discard).setVisibility(View.GONE);
				}
			}
			else
			{
				((ViewGroup) doneAndDiscardView.getParent()).removeView(doneAndDiscardView);
			}
			
			if (isLiveSession)
			{
				showDoneBar(null);
			}
			else
			{
				showDoneDiscardBar();
			}
			
			VoiceFeedbackObservable.getInstance().subscribe(this);
			
			DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(RemoteControlViewModel.ScreenState.SAVE_SESSION);
	        DradatroViewModel.getInstance().getRemoteControlViewModel().setSaveSessionAllowed(true);
	        
	        // Registers for SaveSessionExternalEvent under the SESSION_COMPLETED_EXTERNAL name.
	        // onSessionCompletedExternal in this class takes that event type, and onDestroy
	        // removes the registration.
	        EventManager.getInstance().registerObserver(this, EventMethod.SESSION_COMPLETED_EXTERNAL.getName(), SaveSessionExternalEvent.class);
	        
	        // show the story running share dialog
	        storyRunId = intent.getIntExtra("storyRunId", -1);
	        // A story-run session shows the share dialog instead of running the invalid-session
	        // check, so the two dialogs never appear together.
	        if (storyRunId != -1) // story running sessions
	        {
	        	StoryRunningShareFragment.newInstance(storyRunId).show(getSupportFragmentManager(), "storyRunningDialog");	       
	        }
	        else if (DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionInvalid()) // check session validity
	        {
	        	Dialogs.showDialog(this, 
	    				Dialogs.createDialog(this, 
	    				R.string.invalid_session_title, 
	    				R.string.invalid_session_body, 
	    				R.string.ok));
	        }
			CommonTrackingHelper.getInstance().reportScreenView(this, "session_summary");
		}
		else
		{
			finish();
		}
	}

	/**
	 * Public with a single View parameter, the signature Android requires for click handlers named
	 * in a layout.
	 */
	public void onDoneClick(View view)
	{
		saveSession();
	}

	public void onDiscardClick(View view)
	{
		discardSession();
	}

	@Override
	public final void saveSession()
	{
		super.saveSession();
		additionalInfoViewModel.save.Invoke(new View(this));
	}

	@Override
	public final void discardSession()
	{
		super.discardSession();
		additionalInfoViewModel.discard.Invoke(new View(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Facebook.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Back does not close the screen directly and does not call super. It saves through the
		// view model just as done does, so back never discards.
		additionalInfoViewModel.save.Invoke(new View(this));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		additionalInfoViewModel = null;
		VoiceFeedbackObservable.getInstance().unsubscribe(this);
		EventManager.getInstance().unregisterObserver(this, SaveSessionExternalEvent.class);
	}
	
	public void onSessionCompletedExternal(final SaveSessionExternalEvent event)
	{
		// The handler changes bound properties and may finish the activity, so the work is posted
		// to the UI thread.
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{						
				// A save request first copies the feeling and surface carried by the event into
				// the view model, then saves as done would. Any other request discards through the
				// view model and closes the screen.
				if (event.isSaveRequested())
				{
					additionalInfoViewModel.feeling.set(event.getFeeling());
					additionalInfoViewModel.surface.set(event.getSurface());
					saveSession();
				}
				else						
				{
					additionalInfoViewModel.discardSession(AdditionalInfoActivity.this);
					finish();
				}
			}
		});
	}

	@Override
	public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators)
	{
		if (prop instanceof VoiceFeedbackObservable)
        {
            VoiceFeedbackObservable vfo = (VoiceFeedbackObservable)prop;
            if (vfo.getPlaybackState() == VoiceFeedbackObservable.PlaybackState.POWERSONG || vfo.getPlaybackState() == VoiceFeedbackObservable.PlaybackState.PLAY) {
				isPlaybackActive = true;
			} else if (vfo.getPlaybackState() == VoiceFeedbackObservable.PlaybackState.STOP) {
				isPlaybackActive = false;
			}
        }
	}
}
