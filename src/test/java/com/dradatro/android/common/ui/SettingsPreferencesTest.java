/*
 * Builds a preference screen from the app's two settings XML files and works each custom
 * preference through its dialog. It checks the value passed to the change listener, the summary,
 * and what lands in the default shared preferences. Dialogs are opened by calling the preference's
 * click method reflectively, and their widgets are found by a depth-first search of the window's
 * views.
 */
package com.dradatro.android.common.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.SeekBar;

import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The settings' own preference widgets, as the settings XML makes them: each gives its listener
 * the value in the form the settings keep, and stores it for the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesTest
{
	/**
	 * An empty activity that only hosts the inflated preferences.
	 */
	public static class Screen extends PreferenceActivity
	{
	}

	@Test
	public void seekBarsAndTheDatePickerHandOnAndStoreTheirValues()
	{
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.addPreferencesFromResource(R.xml.preferences);
		screen.addPreferencesFromResource(R.xml.settings_voice_feedback);
		final List<Object> changes = new ArrayList<Object>();
		// Records every value in order; returning true lets each change be stored.
		Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				changes.add(newValue);
				return true;
			}
		};

		// each step of the playback speed is stored at once, as its entry value
		Preference speed = screen.findPreference("earthViewPlaybackSpeed");
		speed.setOnPreferenceChangeListener(listener);
		// Progress 2 is the third step: its entry value "4" goes to the listener and the store,
		// and the summary shows "4x".
		find(open(speed).getWindow().getDecorView(), SeekBar.class).setProgress(2);
		assertEquals("4", changes.get(0));
		assertEquals("4x", speed.getSummary());
		assertEquals("4", PreferenceManager.getDefaultSharedPreferences(screen).getString("earthViewPlaybackSpeed", null));

		// a distance's first step is half a unit, and 0 is off
		RtSeekBarDialogPreference distance = (RtSeekBarDialogPreference) screen.findPreference("vf_distance_interval");
		distance.setSuffix("km");
		distance.setDeactivatedString("off");
		distance.setIsDistance(true);
		distance.setOnPreferenceChangeListener(listener);
		// Before any change, the stored interval shows as 1 km.
		assertEquals("1 km", distance.getSummary());
		Dialog dialog = open(distance);
		find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(1);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Step 1 is half a unit, so with a distance in km the listener gets 500 as an Integer and
		// the summary reads 0.5 km.
		assertEquals(Integer.valueOf(500), changes.get(1));
		assertEquals("0.5 km", distance.getSummary());
		dialog = open(distance);
		find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(0);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Step 0 shows the deactivated string and is stored as the string "0". That change is the
		// third recorded value, so the birthdate follows at index 3.
		assertEquals("off", distance.getSummary());
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(screen).getString("vf_distance_interval", null));

		Preference birthdate = screen.findPreference("Birthdate");
		birthdate.setOnPreferenceChangeListener(listener);
		dialog = open(birthdate);
		find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(1990, Calendar.JUNE, 15);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Calendar picked = (Calendar) changes.get(3);
		// The picked date reaches the listener as a Calendar at local midnight of that day, and
		// its milliseconds are stored as a long.
		assertEquals(new GregorianCalendar(1990, Calendar.JUNE, 15).getTimeInMillis(), picked.getTimeInMillis());
		assertEquals(picked.getTimeInMillis(), PreferenceManager.getDefaultSharedPreferences(screen).getLong("Birthdate", 0));
	}

	/** The dialog a click on the preference opens. */
	static Dialog open(Preference preference)
	{
		// onClick is not public, so it is called reflectively; it shows the dialog that getDialog
		// then returns.
		ReflectionHelpers.callInstanceMethod(preference, "onClick");
		return ((DialogPreference) preference).getDialog();
	}

	static <T extends View> T find(View view, Class<T> type)
	{
		// The search is depth-first: the view itself first, then each child in order, returning
		// null when nothing matches.
		if (type.isInstance(view))
		{
			return type.cast(view);
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
