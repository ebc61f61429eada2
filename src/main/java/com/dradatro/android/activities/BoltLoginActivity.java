package com.dradatro.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.models.WelcomeItem;
import com.dradatro.android.common.sharing.provider.Facebook;
import com.dradatro.android.common.ui.adapter.LoginPagerAdapter;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;

/**
 * The app's start: logged out, the welcome pages, the choice of login and the e-mail login;
 * logged in, the main screen. Extras: "startMainActivityAfterLoginProcess" (default true; false
 * returns to the opening screen after the login) and "allowTryApp" (default true: the app may be
 * tried without an account).
 */
public class BoltLoginActivity extends DradatroFragmentActivity
{
	private ViewPager pager;

	private LoginPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn())
		{
			if (getIntent().getBooleanExtra("startMainActivityAfterLoginProcess", true))
			{
				startActivity(new Intent(this, ApplicationStatus.getInstance().getProjectConfiguration().getMainActivityClass()));
			}
			finish();
			return;
		}

		setContentView(R.layout.activity_login);
		ArrayList<WelcomeItem> welcomeItems = new ArrayList<WelcomeItem>();
		welcomeItems.add(new WelcomeItem(R.string.welcome, R.string.welcome_text));
		welcomeItems.add(new WelcomeItem(R.string.welcome_history, R.string.welcome_history_text));
		adapter = new LoginPagerAdapter(getSupportFragmentManager(), welcomeItems, getIntent().getBooleanExtra("allowTryApp", true));
		pager = (ViewPager) findViewById(R.id.login_pager);
		pager.setAdapter(adapter);
	}

	/**
	 * A Facebook login ends here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Facebook.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * From the e-mail login back to the choice of login.
	 */
	@Override
	public void onBackPressed()
	{
		if (pager != null && pager.getCurrentItem() == adapter.getLoginIndex())
		{
			pager.setCurrentItem(adapter.getSelectionIndex());
		}
		else
		{
			super.onBackPressed();
		}
	}
}
