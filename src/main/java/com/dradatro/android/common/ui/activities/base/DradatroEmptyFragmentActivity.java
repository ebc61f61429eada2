package com.dradatro.android.common.ui.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dradatro.android.common.R;

/**
 * A screen that shows one fragment, made by createFragment, with the intent's extras as its
 * arguments.
 */
public abstract class DradatroEmptyFragmentActivity extends DradatroBaseFragmentActivity
{
	protected abstract Fragment createFragment();

	/**
	 * The arguments of the screen's fragment: the extras the screen was started with.
	 */
	public static Bundle extractFragmentArguments(Intent intent)
	{
		return intent.getExtras();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty_fragment);
		// After a recreation the fragment manager brings the fragment back.
		if (savedInstanceState == null)
		{
			Fragment fragment = createFragment();
			fragment.setArguments(extractFragmentArguments(getIntent()));
			getSupportFragmentManager().beginTransaction().add(R.id.activity_empty_fragment_root, fragment).commit();
		}
	}
}
