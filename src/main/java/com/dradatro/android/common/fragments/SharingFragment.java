package com.dradatro.android.common.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.sharing.events.PredefinedSharingTextLoadedEvent;

import de.greenrobot.event.EventBus;

/**
 * The share screen's text. Its arguments are SharingService's extras (the share and the sharing
 * options): the service loads the app server's text to share, shown here, and share() has it post.
 */
public class SharingFragment extends Fragment
{
	private TextView textView;

	public static SharingFragment newInstance(Bundle arguments)
	{
		SharingFragment fragment = new SharingFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startSharingService(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		textView = new TextView(getActivity());
		EventBus.getDefault().register(this);
		return textView;
	}

	@Override
	public void onDestroyView()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	public void onEventMainThread(PredefinedSharingTextLoadedEvent event)
	{
		textView.setText(event.getMessage());
	}

	/**
	 * The post goes on in the background, with its notifications; the screen closes.
	 */
	public void share()
	{
		startSharingService(2);
		getActivity().finish();
	}

	private void startSharingService(int task)
	{
		Intent intent = new Intent(getActivity(), SharingService.class);
		intent.putExtras(getArguments());
		intent.putExtra("intent_extra_task", task);
		getActivity().startService(intent);
	}
}
