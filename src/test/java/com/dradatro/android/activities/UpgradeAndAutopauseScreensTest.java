/*
 * Checks two settings screens. The upgrade screen, opened with a source extra, sends its first
 * button's click to a market VIEW intent for the pro package, with the source carried into the
 * referrer. The autopause screen names its supported sport and keeps its checkbox and the
 * autoPause setting in step in both directions.
 */
package com.dradatro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dradatro.android.common.viewmodel.GeneralSettings;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeAndAutopauseScreensTest
{
	@Test
	public void goProButtonOpensTheMarketWithTheOrigin()
	{
		// The source given here is expected back as utm_content in the market link's referrer.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoProActivity.class).putExtra(GoProActivity.EXTRA_SOURCE, "settings_autopause");
		GoProActivity activity = Robolectric.buildActivity(GoProActivity.class, intent).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();

		// Robolectric only records the started activity, so the test inspects its intent.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString(), market.getDataString().startsWith("market://details?id=com.dradatro.android.roadbike.pro"));
		// getQueryParameter decodes the referrer before the check looks for utm_content.
		assertTrue(market.getData().getQueryParameter("referrer").contains("utm_content=settings_autopause"));
	}

	@Test
	public void autopauseScreenShowsTheSportTypesAndBindsTheSetting()
	{
		AutopauseSettingsActivity activity = Robolectric.buildActivity(AutopauseSettingsActivity.class).setup().get();
		assertEquals("Cycling", ((TextView) activity.findViewById(R.id.chkAutoPauseSupportedSportTypes)).getText().toString());

		GeneralSettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
		// The checkbox is found by position, the first child of the content root's first child, so
		// a change in the layout order breaks this lookup.
		CheckBox autoPause = (CheckBox) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The setting starts false here, so the checkbox starts unchecked.
		assertFalse(autoPause.isChecked());
		autoPause.performClick();
		assertTrue(settings.autoPause.get());
		// Setting the value from code unchecks the box, which shows the binding runs from setting
		// to view as well.
		settings.autoPause.set(false);
		assertFalse(autoPause.isChecked());
	}
}
