/*
 * Starts the app with a configuration that names a plain Activity as the main screen and sets two
 * what's-new pages. It finishes the post-login flow from a plain activity and follows the started
 * intent into WhatsNewActivity, whose pager and two menu items are then checked.
 */
package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.models.WelcomeItem;
import com.dradatro.android.common.ui.util.PostLoginFlowHelper;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WhatsNewActivityTest
{
	@Test
	public void theLoginFlowShowsTheConfiguredPagesAndDoneOpensTheNextScreen()
	{
		ApplicationStatus.init(RuntimeEnvironment.getApplication(), new DradatroConfiguration()
		{
			@Override
			public Class<? extends Activity> getMainActivityClass()
			{
				return Activity.class;
			}

			@Override
			public WhatsNewConfiguration getWhatsNewConfiguration()
			{
				return new WhatsNewConfiguration(Arrays.asList(new WelcomeItem(R.string.app_name, R.string.share), new WelcomeItem(R.string.app_name, R.string.retry)));
			}
		});
		// The terms are marked accepted first, and from this state the flow is expected to go to
		// the what's-new screen.
		DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().agbAccepted.set(true);
		Activity login = Robolectric.buildActivity(Activity.class).setup().get();
		new PostLoginFlowHelper(login).finishFlow();
		Intent tour = shadowOf(login).getNextStartedActivity();
		assertEquals(WhatsNewActivity.class.getName(), tour.getComponent().getClassName());

		// The activity is built from the very intent the flow started, so whatever extras the
		// helper set reach it.
		WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class, tour).setup().get();
		// The pager count of 2 matches the two WelcomeItems in the configuration.
		assertEquals(2, ((ViewPager) whatsNew.findViewById(R.id.cR)).getAdapter().getCount());
		// the upgrade link of this unpaid flavour
		shadowOf(whatsNew).clickMenuItem(R.id.bS);
		// replaceAll drops everything from the first ampersand on, so only the leading part of the
		// market link is compared and any later parameters may vary.
		assertEquals("market://details?id=com.dradatro.android.roadbike.pro", shadowOf(whatsNew).getNextStartedActivity().getDataString().replaceAll("&.*", ""));

		shadowOf(whatsNew).clickMenuItem(R.id.bT);
		assertEquals(Activity.class.getName(), shadowOf(whatsNew).getNextStartedActivity().getComponent().getClassName());
		assertTrue(whatsNew.isFinishing());
	}
}
