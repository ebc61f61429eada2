package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The benefit pages before the registration: through them to the terms, or skipped.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegistrationBenefitsActivityTest
{
	@Test
	public void nextPagesOnToAcceptingTheTermsAndSkipTellsThePageLeft()
	{
		RuntimeEnvironment.getApplication();
		User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
		RegistrationBenefitsActivity benefits = Robolectric.buildActivity(RegistrationBenefitsActivity.class).setup().get();
		Button next = benefits.findViewById(R.id.registration_benefits_next);
		View terms = benefits.findViewById(R.id.registration_benefits_terms);
		assertEquals(benefits.getString(R.string.next).toUpperCase(), next.getText().toString());
		assertEquals(View.GONE, terms.getVisibility());
		next.performClick();
		next.performClick();

		// the last page asks to accept the terms, which can be read
		assertEquals(2, ((ViewPager) benefits.findViewById(R.id.registration_benefits_pager)).getCurrentItem());
		assertEquals(benefits.getString(R.string.registration_benefits_accept).toUpperCase(), next.getText().toString());
		assertEquals(View.VISIBLE, terms.getVisibility());
		terms.performClick();
		assertEquals(TermsOfServiceActivity.class.getName(), shadowOf(benefits).getNextStartedActivity().getComponent().getClassName());
		assertFalse(user.agbAccepted.get());
		next.performClick();
		assertTrue(benefits.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(benefits).getResultCode());
		assertTrue(user.agbAccepted.get());

		user.agbAccepted.set(false);
		benefits = Robolectric.buildActivity(RegistrationBenefitsActivity.class).setup().get();
		benefits.findViewById(R.id.registration_benefits_next).performClick();
		benefits.findViewById(R.id.registration_benefits_skip).performClick();
		assertTrue(benefits.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(benefits).getResultCode());
		assertEquals("2.analyze_your_progress", shadowOf(benefits).getResultIntent().getStringExtra("last_shown_screen"));
		assertFalse(user.agbAccepted.get());
	}
}
