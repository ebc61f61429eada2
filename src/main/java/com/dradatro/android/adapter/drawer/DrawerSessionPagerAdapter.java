/*
 * Drives a three-page session pager for graphs, the main session view and the split table. The
 * constants fix each page's position. setState switches between stopped and started and notifies
 * the adapter so the pager asks for titles again. While stopped, only the main page has a title.
 * getItemId gives each page an id derived from its fragment class.
 */
package com.dradatro.android.adapter.drawer;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradatro.android.fragments.SessionGraphsFragment;
import com.dradatro.android.fragments.SessionMainFragment;
import com.dradatro.android.fragments.SplitTableFragment;
import com.dradatro.android.roadbike.lite.R;

public class DrawerSessionPagerAdapter extends FragmentPagerAdapter {
	public static enum State {
		Stopped,
		Started
	}
	
	/**
	 * These position constants are not final, so reassigning them would remap getItem,
	 * getPageTitle and getItemId together.
	 */
	public static int GRAPHS_POSITION = 0;
	public static int MAIN_POSITION = 1;
	public static int SPLIT_TABLE_POSITION = 2;
	
	private final String graphsTitle;
	private final String sessionTitle;
	private final String splitTableTitle;
	
	private State state = State.Stopped;
	
	
	public DrawerSessionPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		
		// Titles are resolved and upper-cased once at construction and reused for every
		// getPageTitle call.
		graphsTitle = context.getString(R.string.graphs).toUpperCase();
		sessionTitle = context.getString(R.string.session).toUpperCase();
		splitTableTitle = context.getString(R.string.split_table).toUpperCase();
	}
	
	/**
	 * notifyDataSetChanged makes the pager query getPageTitle again, so the titles follow the new
	 * state.
	 */
	public final void setState(State state) {
		this.state = state;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		if (position == DrawerSessionPagerAdapter.GRAPHS_POSITION) {
			return SessionGraphsFragment.newInstance();
		} else if (position == DrawerSessionPagerAdapter.MAIN_POSITION) {
			return SessionMainFragment.newInstance();
		} else if (position == DrawerSessionPagerAdapter.SPLIT_TABLE_POSITION) {
			return SplitTableFragment.newInstance();
		}
		
		// Only reachable for positions outside 0 to 2, which getCount excludes.
		return null;
	}
	
	@Override
	public int getCount() {
		return 3;
	}
	
    @Override
    public CharSequence getPageTitle(int position) {
    	if (state == State.Stopped) {
    		// only the session page has a title while stopped
    		if (position == DrawerSessionPagerAdapter.MAIN_POSITION) {
    			return sessionTitle;
    		}
    		
    		return "";
    	} else {
    		if (position == DrawerSessionPagerAdapter.GRAPHS_POSITION) {
    			return graphsTitle;
    		} else if (position == DrawerSessionPagerAdapter.MAIN_POSITION) {
    			return sessionTitle;
    		} else if (position == DrawerSessionPagerAdapter.SPLIT_TABLE_POSITION) {
    			return splitTableTitle;
    		}
    		
    		return "";
    	}
    }
    
    /**
     * FragmentPagerAdapter builds a fragment's tag from this id. Hashing the class name, such as
     * SessionMainFragment's at position 1, ties each fragment to its class rather than its index;
     * other positions return the position itself.
     */
    public long getItemId(int position)
    {
        return position == GRAPHS_POSITION ? SessionGraphsFragment.class.getName().hashCode() :
        	position == MAIN_POSITION ? SessionMainFragment.class.getName().hashCode() : 
        		position == SPLIT_TABLE_POSITION ? SplitTableFragment.class.getName().hashCode() : position;
    }
    
    /**
     * Builds a tag from the pager's view id and the given position in the "android:switcher:"
     * format.
     */
    public final String getTabTag(int position) {
    	return "android:switcher:" + R.id.navigator_pager + ":" + position;
    }
}
