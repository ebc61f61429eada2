/*
 * Pages the what's-new items from the flavour's configuration, one WelcomeFragment per item in
 * list order.
 */
package com.dradatro.android.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.models.WelcomeItem;
import com.dradatro.android.common.ui.fragments.WelcomeFragment;

import java.util.List;

/**
 * The what's-new pages the flavour configures, each with its title and text.
 */
public class WhatsNewPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * Read when the adapter is constructed, so ApplicationStatus.init must have run before then.
	 * An empty list gives no pages.
	 */
	private final List<WelcomeItem> pages = ApplicationStatus.getInstance().getProjectConfiguration().getWhatsNewConfiguration().getPages();

	public WhatsNewPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		return WelcomeFragment.newInstance(pages.get(position));
	}

	@Override
	public int getCount()
	{
		return pages.size();
	}
}
