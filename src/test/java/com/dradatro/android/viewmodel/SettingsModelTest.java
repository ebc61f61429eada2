/*
 * Checks the settings view models behind DradatroViewModel: the singleton they share, how
 * SettingObservable.updateSetting changes a model and the default preferences, the dirty flag, and
 * whether a freshly built DradatroViewModel reads back what was stored. The second test ties the
 * selected voice id to its row in the voice table.
 */
package com.dradatro.android.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.binding.SettingObservable;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.common.viewmodel.ViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsModelTest
{
	@Test
	public void settingsAreSharedTrackedAndKeptAcrossAStart()
	{
		DradatroViewModel viewModel = DradatroViewModel.getInstance();
		// The DradatroViewModel singleton is the same object the common ViewModel base hands out.
		assertSame(viewModel, ViewModel.getInstance());
		User user = viewModel.getSettingsViewModel().getUserSettings();
		assertTrue(user.isMetric());
		assertFalse(user.isDirty());

		// the settings screen stores its own String under the same key in the default preferences
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Weight", "70").commit();
		// updateSetting sets the bound observable and also writes the preference. The unit system
		// value 2 makes isMetric false and marks the user dirty until setClean.
		SettingObservable.updateSetting("Weight", 70f);
		SettingObservable.updateSetting("UnitSystem", 2);
		assertEquals(70f, user.weight.get(), 0f);
		assertFalse(user.isMetric());
		// the screen shows what the model holds, its lists' numbers as Strings
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("UnitSystem", null));
		assertTrue(user.isDirty());
		user.setClean();
		assertFalse(user.isDirty());

		user.birthday.set(new GregorianCalendar(1990, 5, 15));
		viewModel.getSettingsViewModel().getHeartRateConnectivitySettings().mode.set(ConnectivitySettings.ConnectivityMode.HEADSET);
		user.loginType.set(User.LOGIN_TYPE_FACEBOOK);
		// A Facebook login type on its own is enough for ApplicationStatus to count the user as
		// logged in.
		assertTrue(ApplicationStatus.getInstance().isUserLoggedIn(RuntimeEnvironment.getApplication()));

		// the next start reads what was stored
		User restarted = new DradatroViewModel().getSettingsViewModel().getUserSettings();
		assertEquals(70f, restarted.weight.get(), 0f);
		assertFalse(restarted.isMetric());
		assertEquals(new GregorianCalendar(1990, 5, 15).getTimeInMillis(), restarted.birthday.get().getTimeInMillis());
		assertSame(ConnectivitySettings.ConnectivityMode.HEADSET, DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateConnectivitySettings().mode.get());
		assertTrue(restarted.isFacebookLogin());

		// logging out forgets the login and the profile
		restarted.resetUser();
		assertFalse(restarted.isUserLoggedIn());
		// resetUser puts the profile back to its defaults, 75 for weight, and clears the login.
		assertEquals(75f, restarted.weight.get(), 0f);
		DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.set("token");
		// restoreDefaultValue is stored too: a model built afterwards reads the token as null.
		DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.restoreDefaultValue();
		assertNull(new DradatroViewModel().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.get());
	}

	@Test
	public void theSelectedVoiceIsTheRowOfTheSelectedIdInTheVoiceTable()
	{
		DradatroVoiceFeedbackSettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings();
		// The table holds nine voices; with nothing chosen, the selection is the en1 row, which
		// counts as available and up to date.
		assertEquals(9, settings.getLanguageInfos().size());
		assertEquals("en1", settings.selectedLanguageInfo.get().getLanguageCode());
		assertTrue(settings.selectedLanguageInfo.get().isLanguageAvailableAndActual());

		// the settings screen's list gives the id as a String
		SettingObservable.updateSetting("vf_selected_language", "6");
		// The String 6 is stored as the Integer id 6, and the selected info follows to that row:
		// code de2, gender 2, not available.
		assertEquals(6, settings.selectedLanguageId.get().intValue());
		VoiceFeedbackLanguageInfo selected = settings.selectedLanguageInfo.get();
		assertEquals("de2", selected.getLanguageCode());
		assertEquals(2, selected.getGender());
		assertFalse(selected.isAvailable.get());
	}
}
