package com.dradatro.android.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.SimpleCursorAdapter;

import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.roadbike.lite.R;

/**
 * The user's routes of one kind by name: 0 those a stored session ran, 1 those the user created, 2
 * those the user bookmarked. The device keeps only the routes it has fetched, with no mark of who
 * created or bookmarked them, so only the first kind is found here.
 */
public class RoutesListFragment extends ListFragment
{
	public static RoutesListFragment newInstance(int type)
	{
		RoutesListFragment fragment = new RoutesListFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("type", type);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setEmptyText(getString(R.string.no_routes));
		if (getArguments().getInt("type") == 0)
		{
			setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, getActivity().getContentResolver().query(
					DradatroContentProvider.routesUri, new String[] { "_id", "name" }, "deleted = 0 AND globalRouteId IN (SELECT routeId FROM session)", null, "name"),
					new String[] { "name" }, new int[] { android.R.id.text1 }, 0));
		}
		else
		{
			setListShown(true);
		}
	}

	@Override
	public void onDestroyView()
	{
		if (getListAdapter() instanceof SimpleCursorAdapter)
		{
			((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
		}
		super.onDestroyView();
	}
}
