package com.dradatro.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.roadbike.lite.R;

/**
 * Tells what story running is; the overview opens it the first time and from its help.
 */
public class StoryRunningIntroductionActivity extends DradatroBaseFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		int gap = getResources().getDimensionPixelSize(R.dimen.default_gap);
		text.setPadding(gap, gap, gap, gap);
		text.setText(R.string.story_running_introduction);
		setContentView(text);
	}
}
