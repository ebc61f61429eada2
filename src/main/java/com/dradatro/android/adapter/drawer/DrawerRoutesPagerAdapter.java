/*
 * Supplies the three route-list tabs of a pager, one RoutesListFragment per tab. The tab title
 * comes from titleResIds by position and is upper-cased. The page count is the length of that
 * array.
 */
package com.dradatro.android.adapter.drawer;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradatro.android.fragments.RoutesListFragment;
import com.dradatro.android.roadbike.lite.R;

public class DrawerRoutesPagerAdapter extends FragmentPagerAdapter {
	private Context context;
	/**
	 * The order of these titles fixes the tab order, and their count sets getCount.
	 */
	private int[] titleResIds = { R.string.routes_bookmarked, R.string.routes_created, R.string.routes_exercised };
	
	public DrawerRoutesPagerAdapter(FragmentManager fragmentManager, Context context) {
		super(fragmentManager);		
		this.context = context;
	}


	@Override
	public Fragment getItem(int position) {
		// the list display types run in reverse order of the tabs
		if (position == 2) {
			return RoutesListFragment.newInstance(0);
		} else if (position == 1) {
			return RoutesListFragment.newInstance(1);
		} else if (position == 0) {
			return RoutesListFragment.newInstance(2);
		}
		
		// Not reached while getCount returns 3; positions 0 to 2 map to display types 2, 1 and 0.
		return RoutesListFragment.newInstance(-1);
	}

	@Override
	public int getCount() {
		return titleResIds.length;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
    @Override
    public CharSequence getPageTitle(int position) {
    	// toUpperCase with no locale uses the device's default locale.
    	return context.getResources().getString(titleResIds[position]).toUpperCase();
    }
	
	
}
