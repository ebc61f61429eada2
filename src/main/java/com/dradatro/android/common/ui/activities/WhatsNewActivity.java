package com.dradatro.android.common.ui.activities;

import android.os.Bundle;

/**
 * The what's-new tour as the settings and the login flow open it: the pager of the configured
 * pages, whose read share is tracked unless the "doReport" extra is false.
 */
public class WhatsNewActivity extends OldWhatsNewActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		getIntent().putExtra("fr", getIntent().getBooleanExtra("doReport", true));
		super.onCreate(savedInstanceState);
	}
}
