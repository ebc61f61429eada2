/*
 * Checks that the terms screen loads the configured terms URL, and that accepting starts the
 * configuration's main activity with only the clear-top flag, finishes and records the acceptance.
 * It also checks that the read-only terms screen loads the same URL.
 */
package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionActivityTest
{
	@Test
	public void theTermsPageLoadsAndAcceptingOpensTheMainScreenOnTop()
	{
		// the main screen the flavour names
		ApplicationStatus.init(RuntimeEnvironment.getApplication(), new DradatroConfiguration()
		{
			@Override
			public Class<? extends Activity> getMainActivityClass()
			{
				return Activity.class;
			}
		});
		TermsAndConditionActivity terms = Robolectric.buildActivity(TermsAndConditionActivity.class).setup().get();
		assertEquals(DradatroConfiguration.termsAndConditionsUrl, shadowOf((WebView) terms.findViewById(R.id.ah)).getLastLoadedUrl());

		// onAccept is called directly, with a null view argument, rather than through a click.
		terms.onAccept(null);
		Intent main = shadowOf(terms).getNextStartedActivity();
		assertEquals(Activity.class.getName(), main.getComponent().getClassName());
		// The whole flag set is compared, so no flag other than clear-top may be added to the
		// intent.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
		assertTrue(terms.isFinishing());
		assertTrue(DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().agbAccepted.get());

		// the same page, to read only
		TermsOfServiceActivity read = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get();
		// The read-only screen's WebView is taken as the first child of the content root rather
		// than looked up by id.
		WebView page = (WebView) ((ViewGroup) read.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(DradatroConfiguration.termsAndConditionsUrl, shadowOf(page).getLastLoadedUrl());
	}
}
