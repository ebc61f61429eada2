/*
 * Lists interval workouts in an IntervalListFragment. The options menu adds a workout, edits the
 * interval zone borders, or goes back.
 */
package com.dradatro.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.fragments.IntervalListFragment;
import com.dradatro.android.roadbike.lite.R;

public class IntervalActivity extends DradatroFragmentActivity
{
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		showFragment(IntervalListFragment.newInstance(), savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_intervals, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int itemId = item.getItemId();
		// Return values differ by item: add starts the detail screen and returns true, edit
		// settings starts its screen and returns the base class result, home finishes and returns
		// true, and any other item is left to the base class.
		if (itemId == R.id.menu_intervals_add_interval_workout)
		{
			startActivity(new Intent(this, IntervalDetailActivity.class));
		}
		else if (itemId == R.id.menu_intervals_edit_settings)
		{
			startActivity(new Intent(this, SettingsIntervalZoneBorders.class));

			return super.onOptionsItemSelected(item);
		}
		else if (itemId == android.R.id.home)
		{
			finish();

			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
}
