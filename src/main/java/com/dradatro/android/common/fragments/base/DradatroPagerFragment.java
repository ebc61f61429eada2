package com.dradatro.android.common.fragments.base;

/**
 * A page of a view pager that wants to know when it becomes the page shown.
 */
public interface DradatroPagerFragment
{
	void onPageSelected();
}
