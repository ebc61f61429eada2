/*
 * Shows the app's settings screen as a preference list inflated from an XML resource, attaches
 * change and click listeners to its entries, and hands accepted values to
 * SettingObservable.updateSetting. onCreate picks one of two modes: if the launching intent names
 * a fragment, only a theme is set; otherwise the XML is inflated, the shared listener instances
 * are built, every key from SettingObservable.getSettingKeys gets the plain listener, and
 * setupPreferences then swaps in specialised listeners and hides, relabels or redirects entries
 * according to the project configuration and the view model. Most listener subclasses pass an
 * accepted value on to NormalOnPreferenceChangeListener, which also handles unit-system switches
 * and data-location moves. The lifecycle methods bind the service helper while the activity is
 * started, refresh the login entry on resume, and on pause send changed user data and the
 * statistics setting to the webservice.
 */
package com.dradatro.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.MenuItem;
import android.widget.Toast;

import at.dradatro.server.comm.resources.data.settings.PrivacySettings;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.appWidget.DradatroAbstractAppWidgetProvider;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.compuware.CompuwareUtils;
import com.dradatro.android.common.ui.RtSeekBarDialogPreference;
import com.dradatro.android.common.ui.activities.WhatsNewActivity;
import com.dradatro.android.common.ui.layout.DradatroAlertDialog;
import com.dradatro.android.common.util.AppLinkUtil;
import com.dradatro.android.common.util.CommonConstants;
import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.UnitConverter;
import com.dradatro.android.common.util.binding.SettingObservable;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.common.voicefeedback.VoiceFeedbackDownloadManager;
import com.dradatro.android.contentProvider.ContentProviderManager;
import com.dradatro.android.contentProvider.voiceFeedback.VoiceFeebackContentProviderManager;
import com.dradatro.android.events.ui.OpenLoginScreenEvent;
import com.dradatro.android.fragments.PartnerPreferenceFragment;
import com.dradatro.android.layout.DradatroDialogs;
import com.dradatro.android.net.DradatroWebserviceDataWrapper;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.service.ServiceHelper;
import com.dradatro.android.ui.dialog.DradatroPromoCodeDialog;
import com.dradatro.android.util.DradatroUserHelper;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.tracking.DradatroTrackingHelper;
import com.dradatro.android.viewmodel.EarthViewSettings;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.DradatroAppSettings;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.DradatroVoiceFeedbackSettings;
import com.dradatro.android.viewmodel.converter.HEIGHTFORMAT;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.WebserviceHelper;
import com.dradatro.android.webservice.callbacks.NetworkListener;
import com.dradatro.android.webservice.callbacks.ProgressListener;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * The listener instances are created once in onCreate's full-screen branch and shared by every
	 * preference of their kind. They stay null when the activity only shows a fragment.
	 */
	private NormalOnPreferenceChangeListener normalPreferenceChangeListener;
	private ListPreferenceChangeListener listPreferenceChangeListener;
	private UnitsListPreferenceChangeListener unitsListPreferenceChangeListener;
	private NamePreferenceChangeListener namePreferenceChangeListener;
	private StringListPreferenceChangeListener stringListPreferenceChangeListener;
	/**
	 * Attached only through setupSeekBarPreference.
	 */
	private RtSeekBarPreferenceChangeListener seekBarPreferenceChangeListener;
	/**
	 * Attached only through setupVoiceFeedbackLanguages. It keeps per-change state in its own
	 * fields.
	 */
	private VFLanguagePreferenceChangeListener voiceLanguagePreferenceChangeListener;

	/**
	 * Looked up in setupPreferences and rebuilt by updateLoginPreference. It stays null in
	 * fragment mode, which is why updateLoginPreference checks for null.
	 */
	private Preference loginPreference;

	/**
	 * Assigned in onCreate in both modes, so onPause can read it even when only a fragment is
	 * shown.
	 */
	protected DradatroSettingsViewModel settingsViewModel;

	/**
	 * Holds the short distance label that matches the current unit system. It is set only through
	 * applyUnitSystem.
	 */
	protected String unitShortLabel;
	/**
	 * Cached unit system. The change listener compares against it to skip work when the value has
	 * not changed, and the weight and height summaries read it.
	 */
	private boolean metric;

	/**
	 * Evaluated when the activity object is constructed. The cast fails with a ClassCastException
	 * if the project configuration is not a DradatroConfiguration.
	 */
	final DradatroConfiguration config = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();

	/**
	 * Bound in onStart and unbound in onStop, so the binding lasts only while the activity is
	 * visible.
	 */
	private ServiceHelper serviceHelper = new ServiceHelper();

	/**
	 * Base listener that every other listener extends. It does the side effects for UnitSystem and
	 * DataLocation, forwards every accepted key and value to SettingObservable.updateSetting, and
	 * always returns true so the preference stores the new value.
	 */
	class NormalOnPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String key = preference.getKey();
			if (key.equals("UnitSystem")) {
				// Expects an Integer here, so callers must convert list strings first
				// (ListPreferenceChangeListener does this). A value of 1 selects metric.
				boolean isMetric = ((Integer) newValue).intValue() == 1;
				// Only on a real change are the cached unit flag, the weight and height summaries
				// (which depend on it) and the app widgets refreshed.
				if (isMetric != metric) {
					applyUnitSystem(isMetric);
					updateWeightSummary(findPreference("Weight"), DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().weight);
					updateHeightSummary(findPreference("Height"), DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().height);
					DradatroAbstractAppWidgetProvider.sendUpdateBroadcast(getApplicationContext());
				}
			} else if (key.equals("DataLocation")) {
				// the data is moved away from the other location
				int from = 2;

				if (((Integer) newValue).intValue() == 2) {
					from = 1;
				}

				// nothing to move if the location did not change
				if (preference instanceof ListPreference && ((Integer) newValue).toString().equals(((ListPreference) preference).getValue())) {
					return true;
				}

				Toast.makeText(getApplicationContext(), R.string.data_move_operation, Toast.LENGTH_SHORT).show();
				// The move reports back through dataMoveListener. That listener shows the result
				// toasts and, on failure, resets the setting to the other location.
				DradatroUtils.moveData(from, ((Integer) newValue).intValue(), getApplicationContext(), dataMoveListener);
			}

			SettingObservable.updateSetting(preference.getKey(), newValue);
			return true;
		}
	}

	/**
	 * Used for UnitSystem and DataLocation, whose entry values must be the strings "1", "2", … in
	 * entry order. For example, "2" selects entries[1] as the summary. The string is then parsed
	 * to an Integer, which the base class casts to.
	 */
	class ListPreferenceChangeListener extends NormalOnPreferenceChangeListener {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			preference.setSummary(((ListPreference) preference).getEntries()[Integer.parseInt((String) newValue) - 1]);
			super.onPreferenceChange(preference, Integer.parseInt((String) newValue));
			return true;
		}
	};

	/**
	 * Requires an Integer from the seek bar dialog. Any other type fails with a ClassCastException
	 * at the cast.
	 */
	class RtSeekBarPreferenceChangeListener extends NormalOnPreferenceChangeListener {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			super.onPreferenceChange(preference, ((Integer) newValue).intValue());
			return true;
		}

	}

	class UnitsListPreferenceChangeListener extends NormalOnPreferenceChangeListener {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Uses the new value as the title, so the value must be a String.
			preference.setTitle((String) newValue);
			super.onPreferenceChange(preference, newValue);
			return true;
		}
	};

	/**
	 * Attached to the Birthdate preference. It rejects a birthday later than exactly 13 years
	 * before now: it shows a message dialog and returns false so the stored date stays unchanged.
	 * Values that are not Calendar objects pass through unchecked.
	 */
	class DatePreferenceChangeListener extends NormalOnPreferenceChangeListener {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (newValue instanceof Calendar) {
				Calendar now = Calendar.getInstance();
				// Moves "now" back 13 years to form the latest allowed birthday. Any birthday
				// after that instant is too recent.
				now.add(Calendar.YEAR, -13);
				if (now.getTimeInMillis() < ((Calendar) newValue).getTimeInMillis()) {
					DradatroDialogs.show(SettingsActivity.this, DradatroDialogs.createMessageDialog(SettingsActivity.this, R.string.settings_user_data, R.string.wrong_birthday, R.string.ok));
					return false;
				}
			}
			super.onPreferenceChange(preference, newValue);
			return true;
		}
	};

	class NamePreferenceChangeListener extends NormalOnPreferenceChangeListener {
		/**
		 * Used for FirstName and LastName. Names of two characters or fewer are refused, so "Al"
		 * is rejected and "Ann" accepted. A value that is not a String, or a preference that is
		 * not an EditTextPreference, is refused without a dialog and never reaches updateSetting.
		 */
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (preference instanceof EditTextPreference && newValue instanceof String) {
				if (((String) newValue).length() <= 2) {
					// The message id stays -1 for any key other than FirstName or LastName.
					int msgId = -1;
					if (preference.getKey().equals("FirstName"))
						msgId = R.string.invalid_first_name;
					else if (preference.getKey().equals("LastName"))
						msgId = R.string.invalid_last_name;

					DradatroDialogs.show(SettingsActivity.this, DradatroDialogs.createMessageDialog(SettingsActivity.this, R.string.settings_user_data, msgId, R.string.ok));
					return false;
				}
				// Shows the accepted name as the summary before it is forwarded.
				preference.setSummary((String) newValue);
				super.onPreferenceChange(preference, newValue);
				return true;
			}
			return false;
		}
	}

	/**
	 * Used for CountryCode and Gender. It stores the raw entry value but shows the matching long
	 * entry as the summary. A value not found among the entry values (negative index) is refused.
	 */
	class StringListPreferenceChangeListener extends NormalOnPreferenceChangeListener {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (preference instanceof ListPreference) {
				CharSequence[] long_entries = ((ListPreference) preference).getEntries();
				CharSequence[] short_entries = ((ListPreference) preference).getEntryValues();
				int index = DradatroUtils.indexOf(short_entries, newValue);
				if (index < 0 || index > short_entries.length)
					return false;
				preference.setSummary(long_entries[index]);
			} else if (preference instanceof EditTextPreference) {
				// For text entries the summary is read from the dialog's edit field rather than
				// from newValue.
				preference.setSummary(((EditTextPreference) preference).getEditText().getText().toString());
			} else {
				preference.setSummary((String) newValue);
			}
			super.onPreferenceChange(preference, newValue);
			return true;
		}
	};

	/**
	 * Handles the voice feedback language list. A language already present and current is accepted
	 * at once. Otherwise the change is refused, and a download dialog decides whether the value is
	 * applied later, by the download callback or by the "no" button.
	 */
	class VFLanguagePreferenceChangeListener extends NormalOnPreferenceChangeListener {
		/**
		 * These fields are overwritten by each change. The dialog button handlers read the fields
		 * rather than local copies, so a dialog that is still open acts on the most recent change.
		 */
		ListPreference languagePreference;
		VoiceFeedbackLanguageInfo languageInfo;
		private int languageId;
		private Object pendingValue;

		public VFLanguagePreferenceChangeListener() {
			super();
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (!(newValue instanceof String))
				return false;
			Log.info("SettingsActivity", "vfb preference change: " + newValue);
			languagePreference = ((ListPreference) preference);
			pendingValue = newValue;
			final DradatroVoiceFeedbackSettings voiceFeedbackSettings = DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings();
			// Entry values are language ids written as strings by setupVoiceFeedbackLanguages. A
			// non-numeric value throws NumberFormatException here.
			languageId = Integer.parseInt((String) newValue);
			languageInfo = voiceFeedbackSettings.getLanguageInfo(Integer.valueOf(languageId));
			// check if selected language is already available
			if (languageInfo.isLanguageAvailableAndActual()) {
				// set as new
				super.onPreferenceChange(languagePreference, pendingValue);
				voiceFeedbackSettings.selectedLanguageId.set(Integer.valueOf(languageInfo.getId()));
				languagePreference.setSummary(getLanguageSummary(languageInfo));
				return true;
			} else {
				// check if disk is writeable
				if (!FileUtil.isExternalStorageWritable()) {
					// Without writable external storage, no package can be downloaded, so the
					// change is refused with a toast.
					Toast.makeText(SettingsActivity.this.getApplicationContext(), R.string.sd_not_writable, Toast.LENGTH_SHORT).show();
					return false;
				} else {
					// The message asks to update when an update exists, and to download otherwise.
					int resId = languageInfo.isUpdateAvailable() ? R.string.settings_update_language_package : R.string.settings_download_language_package;
					AlertDialog downloadDialog = new AlertDialog.Builder(SettingsActivity.this).setMessage(getString(resId))
							.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Toast.makeText(SettingsActivity.this.getApplicationContext(), R.string.settings_updating_voiceFeedbackLanguage, Toast.LENGTH_SHORT).show();
									// Always requests CURRENT_VERSION, and the same version string
									// is recorded on success.
									new VoiceFeedbackDownloadManager(SettingsActivity.this, createLanguageDownloadListener(VoiceFeedbackLanguageInfo.CURRENT_VERSION))
											.startDownload(VoiceFeedbackDownloadManager.voicePackHost, VoiceFeedbackLanguageInfo.CURRENT_VERSION, languageInfo.getId(), languageInfo.getLanguageCode());
								}
							}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// keep the language if it is already on the device
									if (languageInfo.isAvailable.get().booleanValue()) {
										voiceFeedbackSettings.selectedLanguageId.set(Integer.valueOf(languageInfo.getId()));
										languagePreference.setValue(String.valueOf(languageInfo.getId()));
										languagePreference.setSummary(getLanguageSummary(languageInfo));
									}
								}
							}).create();
					DradatroDialogs.show(SettingsActivity.this, downloadDialog);
				}
			}
			// Refusing here keeps the old selection until the download or the dialog sets the new
			// one.
			return false;
		}

		// listener for the download of a language package with the given version
		NetworkListener createLanguageDownloadListener(final String version) {
			// Copies the current field into a final local, so the callbacks keep the language that
			// was current when the download started even if another change replaces the field.
			final VoiceFeedbackLanguageInfo languageInfo = this.languageInfo;
			return new NetworkListener() {

				@Override
				public void onSuccess(int status, Object result) {
					Log.debug("SettingsActivity", "temp: " + languageInfo.toString(SettingsActivity.this.getApplicationContext()));
					// Marks the package as present with the downloaded version and saves it
					// through the voice feedback content provider before the UI is updated.
					languageInfo.isAvailable.set(Boolean.valueOf(true));
					languageInfo.version.set(version);
					VoiceFeebackContentProviderManager.getInstance(SettingsActivity.this.getApplicationContext()).saveLanguage(languageInfo);
					final DradatroVoiceFeedbackSettings voiceFeedbackSettings = DradatroViewModel.getInstance()
							.getSettingsViewModel().getVoiceFeedbackSettings();
					// The preference and view-model updates are posted with runOnUiThread so they
					// happen on the UI thread whatever thread the callback arrives on.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							voiceFeedbackSettings.selectedLanguageId.set(Integer.valueOf(languageInfo.getId()));
							// Looked up by key instead of using the listener's languagePreference
							// field, which a later change may have replaced.
							Preference languagePreference = findPreference("vf_selected_language");
							languagePreference.setSummary(getLanguageSummary(languageInfo));
							if (languagePreference instanceof ListPreference) {
								((ListPreference) languagePreference).setValue(String.valueOf(languageInfo.getId()));
							}
							Log.info("SettingsActivity", "settings selectedLang: " + languageInfo.getLanguageLongFormat(getApplicationContext()));
						}
					});
				}

				@Override
				public void onError(final int code, Exception exception, String body) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Only codes -4, -2 and -1 show a dialog. Any other code shows
							// nothing.
							switch (code) {
							case -4:
								DradatroDialogs.show(SettingsActivity.this,
										DradatroDialogs.createMessageDialog(SettingsActivity.this, R.string.error_voice_download_title, R.string.sd_not_writable, R.string.ok));
								break;
							case -2:
								DradatroDialogs.show(SettingsActivity.this, DradatroDialogs.createMessageDialog(SettingsActivity.this,
										R.string.error_voice_download_title, R.string.error_voice_download, R.string.ok));
								break;
							case -1:
								DradatroDialogs.show(SettingsActivity.this,
										DradatroDialogs.createMessageDialog(SettingsActivity.this, R.string.error_voice_download_title, R.string.network_error, R.string.ok));
								break;
							default:
								break;
							}
						}
					});
				}
			};
		}
	}

	/**
	 * Called by onCreate to choose the XML that is inflated. A subclass can override it to supply
	 * a different preference layout.
	 */
	public int getPreferencesResId() {
		return R.xml.preferences;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settingsViewModel = DradatroViewModel.getInstance().getSettingsViewModel();
		// The partners entry relaunches this activity with EXTRA_SHOW_FRAGMENT. In that mode
		// PreferenceActivity shows the fragment, and only the theme is set here.
		showingFragment = (getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT) != null);

		if (showingFragment) {
			setTheme(R.style.Theme_Dradatro_NoLogo);
		} else {
			DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(RemoteControlViewModel.ScreenState.PHONE_ATTENTION);
			setTitle("");
			getActionBar().setDisplayHomeAsUpEnabled(true);
			// Must run before any findPreference call, because every lookup below searches the
			// inflated hierarchy.
			addPreferencesFromResource(getPreferencesResId());

			// The listeners must exist before setupPreferences, because its helper methods attach
			// these instances.
			normalPreferenceChangeListener = new NormalOnPreferenceChangeListener();
			listPreferenceChangeListener = new ListPreferenceChangeListener();
			seekBarPreferenceChangeListener = new RtSeekBarPreferenceChangeListener();
			unitsListPreferenceChangeListener = new UnitsListPreferenceChangeListener();
			voiceLanguagePreferenceChangeListener = new VFLanguagePreferenceChangeListener();
			namePreferenceChangeListener = new NamePreferenceChangeListener();
			stringListPreferenceChangeListener = new StringListPreferenceChangeListener();

			settingsViewModel = DradatroViewModel.getInstance().getSettingsViewModel();

			// Sets `metric` before setupPreferences so the initial weight and height summaries use
			// the right units.
			applyUnitSystem(settingsViewModel.getUserSettings().isMetric());

			// Gives every known setting key the plain listener. A preference holds only one change
			// listener, so setupPreferences later replaces it for entries that need special
			// handling. Keys absent from the XML are skipped.
			for (String key : SettingObservable.getSettingKeys()) {
				Preference preference = findPreference(key);
				if (preference == null) {
					continue;
				}

				preference.setOnPreferenceChangeListener(normalPreferenceChangeListener);
			}

			// Runs last, once the listeners, the view model and the unit flag are all in place.
			setupPreferences();
		}

	}
	
	/**
	 * Set in onCreate and read by onResume and trackSettingsScreen to skip screen-only work in
	 * fragment mode.
	 */
	private boolean showingFragment;

	/**
	 * Configures the full settings screen. Many lookups below are used without a null check, so
	 * the inflated XML must contain those keys. It also sets loginPreference, which
	 * updateLoginPreference needs.
	 */
	public void setupPreferences() {
		setupListPreference("UnitSystem");
		setupListPreference("DataLocation");

		Preference dataLocation = findPreference("DataLocation");
		if (dataLocation != null) {
			int androidVersion = DradatroUtils.getSdkVersion();
			// The location can be changed only when external storage is writable and the SDK level
			// reported by getSdkVersion is above 7.
			dataLocation.setEnabled(FileUtil.isExternalStorageWritable() && androidVersion > 7);
		}

		setupEditTextPreference("FirstName");
		setupEditTextPreference("LastName");

		setupStringListPreference("CountryCode");
		setupStringListPreference("Gender");

		final Preference weightPreference = findPreference("Weight");
		final SettingObservable<Float> weight = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().weight;
		updateWeightSummary(weightPreference, weight);
		// Opens the weight dialog with the current value, the observable and the unit flag read
		// from the view model at click time. Returning false lets normal click handling continue.
		weightPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				boolean metric = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
				DradatroDialogs.show(SettingsActivity.this, DradatroDialogs.createWeightDialog(SettingsActivity.this, weight.get().floatValue(), weight, metric, preference));
				return false;
			}
		});

		final Preference heightPreference = findPreference("Height");
		final SettingObservable<Float> height = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().height;
		updateHeightSummary(heightPreference, height);
		// Works the same way as the weight entry, using the height observable and the height
		// dialog.
		heightPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				boolean metric = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
				DradatroDialogs.show(SettingsActivity.this, DradatroDialogs.createHeightDialog(SettingsActivity.this, height.get().floatValue(), height, metric, preference));
				return false;
			}
		});

		loginPreference = findPreference("login");

		Preference showWhatsNewPreference = findPreference("ShowWhatsNewTour");
		// The tour entry is removed when the configuration has no pages (null or empty). Otherwise
		// a click opens WhatsNewActivity with doReport set to false.
		if (config.getWhatsNewConfiguration().getPages() != null && !config.getWhatsNewConfiguration().getPages().isEmpty()) {
			showWhatsNewPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent whatsNew = new Intent(SettingsActivity.this, WhatsNewActivity.class);
					whatsNew.putExtra("doReport", false);
					startActivity(whatsNew);
					return true;
				}
			});
		} else {
			getPreferenceScreen().removePreference(showWhatsNewPreference);
		}

		Preference socialNetworkPreference = findPreference("social_network_accounts");
		socialNetworkPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(SettingsActivity.this, SocialNetworkSettingsActivity.class);
				startActivity(intent);

				return true;
			}
		});

		Preference autopausePreference = findPreference("autopause");
		// Auto-pause is removed when the app settings do not allow it. When allowed but the
		// configuration lacks the feature, it is labelled "[PRO]" and leads to the upgrade screen
		// tagged "settings_autopause".
		if (DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autoPauseAllowed.get().booleanValue()) {
			if (!config.hasAutoPause()) {
				autopausePreference.setTitle(autopausePreference.getTitle() + " [PRO]");
				autopausePreference.setIntent(createGoProIntent("settings_autopause"));
			} else {
				autopausePreference.setIntent(new Intent(SettingsActivity.this, AutopauseSettingsActivity.class));
			}
		} else {
			getPreferenceScreen().removePreference(autopausePreference);
		}

		Preference partnerPreference = findPreference("partners");
		// Relaunches this same activity in fragment mode. isValidFragment accepts exactly this
		// fragment class.
		Intent partnerIntent = new Intent(this, SettingsActivity.class);
		partnerIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PartnerPreferenceFragment.class.getCanonicalName());
		partnerPreference.setIntent(partnerIntent);

		Preference smartWatchPreference = findPreference("watchSettings");
		smartWatchPreference.setIntent(new Intent(SettingsActivity.this, SettingsWatchActivity.class));

		Preference earthViewPreference = findPreference("earthView");
		// Earth view is removed on devices without support. Without the feature it points to the
		// upgrade screen. Otherwise the summaries show the labels for the stored camera view and
		// playback speed, and indexOfValue falls back to the first label when a stored value is
		// not found.
		if (DradatroUtils.isEarthViewSupported(this)) {
			if (!config.hasEarthView()) {
				earthViewPreference.setTitle(earthViewPreference.getTitle() + " [PRO]");
				earthViewPreference.setIntent(createGoProIntent("settings_earthview"));
			} else {
				EarthViewSettings earthViewSetting = DradatroViewModel.getInstance().getSettingsViewModel().getEarthViewSettings();

				String cameraViewSummary = getResources().getStringArray(R.array.settings_earth_view_camera_view)[indexOfValue(R.array.settings_earth_view_camera_view_values,
						earthViewSetting.cameraViewSetting.get())];
				findPreference("earthViewCameraView").setSummary(cameraViewSummary);

				String playbackSpeedSummary = getResources().getStringArray(R.array.settings_earth_view_plaback_speed)[indexOfValue(R.array.settings_earth_view_plaback_speed_values,
						earthViewSetting.playBackSpeedSetting.get())];
				findPreference("earthViewPlaybackSpeed").setSummary(playbackSpeedSummary);
			}
		} else {
			getPreferenceScreen().removePreference(earthViewPreference);
		}

		Preference about = findPreference("about");
		about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				StringBuilder sb = new StringBuilder();
				String version = ApplicationStatus.getInstance().getAppInfo().versionName;
				// Builds the about text as the app name and version, then the idea text and the
				// postal lines, each block separated by a blank line. Opening the dialog also
				// reports the "settings_about" screen view.
				sb.append(config.getAppName(SettingsActivity.this)).append(" ").append(version).append("\r\n\r\n");
				sb.append(getString(R.string.about_idea)).append("\r\n\r\n").append("Example Company").append("\n").append("00000 Example City").append("\r\n\r\n");
				sb.append("Weather data provided by wunderground.com").append("\r\n");

				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
				builder.setMessage(sb).setTitle(getString(R.string.about)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				DradatroDialogs.show(SettingsActivity.this, dialog);
				CommonTrackingHelper.getInstance().reportScreenView(SettingsActivity.this, "settings_about");
				return true;
			}
		});

		// One entry serves for both login and logout. Its title, summary and position come from
		// updateLoginPreference.
		updateLoginPreference();
		loginPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();

				// The logged-in state is captured before logout changes it, so the
				// enterAction/leaveAction pair is recorded only for a real logout.
				final boolean wasLoggedIn = user.isUserLoggedIn();
				if (wasLoggedIn) {
					CompuwareUtils.enterAction("App.Logout");
				}

				(new DradatroUserHelper()).logout(SettingsActivity.this);

				// tell our parent activity that we logged out.
				setResult(RESULT_OK);

				// Posts OpenLoginScreenEvent on the default EventBus, then rebuilds the entry for
				// the logged-out state.
				EventBus.getDefault().post(new OpenLoginScreenEvent());
				updateLoginPreference();

				DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(RemoteControlViewModel.ScreenState.PHONE_ATTENTION);

				if (wasLoggedIn) {
					CompuwareUtils.leaveAction("App.Logout");
				}
				// The project configuration's logout hook runs last, after the local state has
				// been updated.
				ApplicationStatus.getInstance().getProjectConfiguration().onLogout(SettingsActivity.this);
				return true;
			}
		});

		final Preference speedAndCadencePreference = findPreference("speed_and_cadence");
		// Speed and cadence appears only when the optional feature is enabled. Non-pro versions
		// get the "[PRO]" label but keep the same target screen.
		if (config.isOptionalFeatureEnabled()) {
			speedAndCadencePreference.setIntent(new Intent(this, SettingsSpeedAndCadenceActivity.class));
			if (!config.isProVersion()) {
				speedAndCadencePreference.setTitle(getString(R.string.cadence) + " [PRO]");
			}
		} else {
			getPreferenceScreen().removePreference(speedAndCadencePreference);
		}

		Preference heartRatePreferences = findPreference("heart_rate");
		heartRatePreferences.setIntent(new Intent(this, SettingsHeartRateActivity.class));
		// Heart rate is always shown. Only its title changes for non-pro versions.
		if (!config.isProVersion()) {
			heartRatePreferences.setTitle(getString(R.string.heart_rate) + " [PRO]");
		}

		Preference intervalZonesPreference = findPreference("interval_zones");
		// Interval zones are shown only for ad-supported configurations. Non-premium users are
		// sent to GoProActivity without a source extra, and premium users open the zone editor.
		if (config.isAdSupported()) {
			if (!config.isPremiumUser()) {
				intervalZonesPreference.setIntent(new Intent(getApplicationContext(), GoProActivity.class));
			} else {
				intervalZonesPreference.setIntent(new Intent(this, SettingsIntervalZoneBorders.class));
			}

			if (!config.isProVersion()) {
				intervalZonesPreference.setTitle(getString(R.string.interval_zones) + " [PRO]");
			}
		} else {
			getPreferenceScreen().removePreference(intervalZonesPreference);
		}

		findPreference("promocode").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				DradatroAppSettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings();
				// A login prompt appears only when the user is logged out and the app settings
				// require a login for promo codes. Otherwise the promo code dialog opens directly.
				// The "promotion_code" screen view is reported in both cases.
				if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn() && settings.loginRequiredForPromoCode.get().booleanValue()) {
					DradatroAlertDialog alertDialog = new DradatroAlertDialog(SettingsActivity.this);
					alertDialog.setContent(getString(R.string.login), getString(R.string.login_first), getString(R.string.login), getString(R.string.cancel),
							0, new DradatroAlertDialog.PositiveButtonClickListener() {
								@Override
								public void onClicked(DradatroAlertDialog dialog) {
									dialog.dismiss();
									(new DradatroUserHelper()).logout(SettingsActivity.this);
									Intent loginIntent = new Intent(SettingsActivity.this, BoltLoginActivity.class);
									loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(loginIntent);

									DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(RemoteControlViewModel.ScreenState.PHONE_ATTENTION);
								}
							}, new DradatroAlertDialog.NegativeButtonClickListener() {
								@Override
								public void onClicked(DradatroAlertDialog dialog) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				} else {
					DradatroPromoCodeDialog promoDialog = new DradatroPromoCodeDialog(SettingsActivity.this);
					DradatroDialogs.show(SettingsActivity.this, promoDialog);
				}
				CommonTrackingHelper.getInstance().reportScreenView(SettingsActivity.this, "promotion_code");
				return true;
			}
		});

		findPreference("liveTrackingSettings").setTitle(getString(R.string.feature_live_tracking));

		Preference voiceFeedbackPreferences = findPreference("voiceFeedbackSettings");
		if (!config.isProVersion()) {
			voiceFeedbackPreferences.setTitle(getString(R.string.feature_voice_feedback) + " [PRO]");
		}
		voiceFeedbackPreferences.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				DradatroTrackingHelper.getInstance().trackVoiceFeedbackSettingsOpened(DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning());
				Intent vFSettingsIntent = new Intent(SettingsActivity.this, SettingsVoiceFeedbackActivity.class);
				startActivity(vFSettingsIntent);
				return true;
			}
		});

		Preference powerSongPreference = findPreference("powerSongSettings");
		// Without the feature the entry is labelled "[PRO]" and opens GoProActivity. With it, a
		// non-empty stored song name becomes the summary, and onResume refreshes that summary.
		if (!config.hasPowerSong()) {
			powerSongPreference.setTitle(getString(R.string.feature_power_song) + " [PRO]");
			powerSongPreference.setIntent(new Intent(getApplicationContext(), GoProActivity.class));
		} else {
			powerSongPreference.setTitle(getString(R.string.feature_power_song));
			String powerSongName = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().powerSongDisplayName.get();
			if (powerSongName != null && powerSongName.length() > 0) {
				powerSongPreference.setSummary(powerSongName);
			}
			powerSongPreference.setIntent(new Intent(SettingsActivity.this, SettingsPowerSongActivity.class));
		}

		Preference geoTaggingPreference = findPreference("GeoTaggingSettings");
		if (!config.hasGeoTagging()) {
			// Only the target is replaced when the feature is missing. Otherwise the entry's
			// intent is left as the XML defines it.
			geoTaggingPreference.setIntent(createGoProIntent("settings_geotag"));
		}
		if (!config.isProVersion()) {
			geoTaggingPreference.setTitle(getString(R.string.settings_geotagging) + " [PRO]");
		}

		// These three entries follow the enabled state of the LiveTrackingEnabled preference
		// through the framework's dependency mechanism.
		findPreference("LiveTrackingAskEverySession").setDependency("LiveTrackingEnabled");

		findPreference("CheeringEnabled").setDependency("LiveTrackingEnabled");

		findPreference("LivTrackingShareOnSocialNetworks").setDependency("LiveTrackingEnabled");
		
		// While a session is running, user data, login, social accounts, live tracking, interval
		// zones and the general settings group are disabled. The promo code entry is disabled only
		// in non-pro versions.
		if (DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning()) {
			findPreference("GeneralSettings").setEnabled(false);
			findPreference("userData").setEnabled(false);
			findPreference("social_network_accounts").setEnabled(false);
			if (!config.isProVersion()) {
				findPreference("promocode").setEnabled(false);
			}
			loginPreference.setEnabled(false);
			findPreference("liveTrackingSettings").setEnabled(false);
			intervalZonesPreference.setEnabled(false);
		}

		// The listener returns false, so clicks on userData continue with default handling.
		findPreference("userData").setOnPreferenceClickListener(new UserPreferenceClickListener());

		Preference rateUsPreference = findPreference("rate_us");
		// When rating is enabled, the entry gets a configured title and opens the configured URL
		// after tracking the click. Otherwise it is removed.
		if (config.isRateUsEnabled()) {
			rateUsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					DradatroTrackingHelper.getInstance().trackRateUs();
					DradatroUtils.openUrl(SettingsActivity.this, config.getRateUsUrl());
					return true;
				}
			});

			rateUsPreference.setTitle(config.getRateTextResId());
		} else {
			this.getPreferenceScreen().removePreference(rateUsPreference);
		}

		// change title/description for shop entry
		Preference goToShop = this.findPreference("shop");
		// Biking apps get bike-specific shop text. Other app types keep the title and summary from
		// the XML.
		if (config.getAppType() == CommonConstants.DradatroAppType.Biking) {
			goToShop.setTitle(R.string.settings_go_to_shop_bike);
			goToShop.setSummary(R.string.settings_description_shop_bike);
		}

		// show link to the shop
		goToShop.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Tracking parameters are added to the shop address before it is opened.
				String shopURL = AppLinkUtil.addTrackingParameters("https://www.vendor.example/shop", "shop", "settings");
				DradatroUtils.openUrl(SettingsActivity.this, shopURL);
				return true;
			}
		});

		Preference musicLink = this.findPreference("get_music");
		if (config.isMusicLinkEnabled()) {
			musicLink.setTitle(R.string.settings_get_dradatro_music);
			musicLink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					final String musicURL = DradatroConfiguration.getMusicUrl();
					DradatroUtils.openUrl(SettingsActivity.this, musicURL);
					return true;
				}
			});
		} else {
			getPreferenceScreen().removePreference(musicLink);
		}

		// find BirthdatePreference
		Preference birthdatePreference = findPreference("Birthdate");
		birthdatePreference.setOnPreferenceChangeListener(new DatePreferenceChangeListener());

		this.findPreference("like_button").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
					try {
						// getPackageInfo throws when the Facebook app is not installed, and any
						// failure, including starting the app link, falls back to opening the web
						// page in a browser.
						SettingsActivity.this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
					    	SettingsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/1234567890")));
					} catch (Exception e) {
						SettingsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")));

					}
				return false;
			}
		});

		Preference allowRbmcStatistics = findPreference("AllowStatistics");
		// The statistics opt-in stays only when the statistics mode is 1, the same condition
		// onPause uses before sending the setting. Removal goes through the GeneralSettings group,
		// which must therefore exist.
		if (allowRbmcStatistics != null && ApplicationStatus.getInstance().getProjectConfiguration().getRbmcStatisticsMode() != 1) {
			PreferenceGroup category = (PreferenceGroup) findPreference("GeneralSettings");
			category.removePreference(allowRbmcStatistics);
		}

		Preference autoPause = findPreference("autopause");
		// Removes auto-pause from the GeneralSettings group when it is not allowed, in case the
		// entry is found there.
		if (autoPause != null && !DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autoPauseAllowed.get().booleanValue()) {
			PreferenceGroup category = (PreferenceGroup) findPreference("GeneralSettings");
			category.removePreference(autoPause);
		}
	}

	/**
	 * Attaches the name length check and shows the stored text as the initial summary. The key
	 * must name an EditTextPreference, or the cast throws.
	 */
	private void setupEditTextPreference(String key) {
		EditTextPreference editTextPreference = (EditTextPreference) findPreference(key);
		editTextPreference.setOnPreferenceChangeListener(namePreferenceChangeListener);
		editTextPreference.setSummary(editTextPreference.getText());
	}

	/**
	 * Keeps string entry values as they are, unlike setupListPreference, whose listener converts
	 * them to Integer.
	 */
	private void setupStringListPreference(String key) {
		ListPreference listPreference = (ListPreference) findPreference(key);
		listPreference.setOnPreferenceChangeListener(stringListPreferenceChangeListener);
		listPreference.setSummary(listPreference.getEntry());
	}

	/**
	 * The entry values must be consecutive numbers starting at "1", because
	 * ListPreferenceChangeListener uses the number minus one as the index into the entries.
	 */
	private void setupListPreference(String key) {
		ListPreference listPreference = (ListPreference) findPreference(key);
		listPreference.setOnPreferenceChangeListener(listPreferenceChangeListener);
		listPreference.setSummary(listPreference.getEntry());
	}

	/**
	 * Passes the suffix, the zero-value string and the distance flag to the seek bar dialog
	 * preference, then attaches the shared seek bar listener.
	 */
	final protected void setupSeekBarPreference(String key, String suffix, String zeroString, boolean distance) {
		RtSeekBarDialogPreference seekBarPreference = (RtSeekBarDialogPreference) findPreference(key);
		seekBarPreference.setSuffix(suffix);
		seekBarPreference.setDeactivatedString(zeroString);
		seekBarPreference.setIsDistance(distance);
		seekBarPreference.setOnPreferenceChangeListener(seekBarPreferenceChangeListener);
	}

	/**
	 * Fills the list from the view model's language infos. Each label is the long language name
	 * followed by a gender in parentheses, and each value is the language id as a string, which
	 * the change listener parses back.
	 */
	final protected void setupVoiceFeedbackLanguages(String key) {
		ListPreference languagePreference = (ListPreference) findPreference(key);
		DradatroVoiceFeedbackSettings voiceFeedbackSettings = DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings();

		List<VoiceFeedbackLanguageInfo> vfLanguages = voiceFeedbackSettings.getLanguageInfos();

		CharSequence[] entries = new CharSequence[vfLanguages.size()];
		CharSequence[] entryValues = new CharSequence[vfLanguages.size()];
		String maleString = getString(R.string.settings_male);
		String femaleString = getString(R.string.settings_female);
		for (int i = 0; i < vfLanguages.size(); ++i) {
			VoiceFeedbackLanguageInfo vfLanguage = vfLanguages.get(i);
			// A gender code of 2 gets the male label, and every other code the female label.
			String gender = (vfLanguage.getGender() == 2) ? maleString : femaleString;
			entries[i] = vfLanguage.getLanguageLongFormat(this) + " (" + gender + ")";
			entryValues[i] = String.valueOf(vfLanguage.getId());
		}
		languagePreference.setEntryValues(entryValues);
		languagePreference.setEntries(entries);
		// An empty language list leaves the list without a default value.
		if (vfLanguages.size() > 0) {
			languagePreference.setDefaultValue(vfLanguages.get(0).getId());
		}
		// set change listener
		languagePreference.setOnPreferenceChangeListener(voiceLanguagePreferenceChangeListener);
		VoiceFeedbackLanguageInfo selectedLanguageInfo = voiceFeedbackSettings.selectedLanguageInfo.get();
		// Preselects the view model's current language, if any, and shows its summary with the
		// update hint.
		if (selectedLanguageInfo != null) {
			languagePreference.setValue(String.valueOf(selectedLanguageInfo.getId()));
			languagePreference.setSummary(getLanguageSummary(selectedLanguageInfo));
		}
	}

	/**
	 * Builds the same "name (gender)" label as the list entries. When an update exists, the
	 * update-available label is added in a second pair of parentheses.
	 */
	private String getLanguageSummary(VoiceFeedbackLanguageInfo vfLanguage) {
		String maleString = getString(R.string.settings_male);
		String femaleString = getString(R.string.settings_female);
		String gender = (vfLanguage.getGender() == 2) ? maleString : femaleString;
		// language_name (gender) - addition for update availablity
		String summary = vfLanguage.getLanguageLongFormat(this) + " (" + gender + ")";
		if (vfLanguage.isUpdateAvailable()) {
			summary += String.format(" (%s)", getString(R.string.update_available));
		}
		return summary;
	}

	private void updateWeightSummary(android.preference.Preference preference, SettingObservable<Float> weight) {
		float value = weight.get();
		float shownValue = value;
		// Non-metric display multiplies by 2.2046 before formatting. For example, a stored 70 is
		// shown as about 154.3.
		if (!metric) {
			shownValue = value * 2.2046f;
		}
		String summary = UnitConverter.formatWeight(SettingsActivity.this, shownValue, metric);
		preference.setSummary(summary);
	}

	private void updateHeightSummary(android.preference.Preference preference, SettingObservable<Float> height) {
		Float value = height.get();

		// A formatting failure is logged, and the previous summary is left in place.
		try {
			CharSequence summary = HEIGHTFORMAT.formatValue(value, Boolean.valueOf(metric), getResources().getString(R.string.cm_short));
			preference.setSummary(summary);
		} catch (Exception e) {
			Log.error("app", "", e);
		}
	}

	private void applyUnitSystem(boolean isMetric) {
		// The single place where `metric` and `unitShortLabel` are changed, so the two always stay
		// in step.
		metric = isMetric;
		if (metric) {
			unitShortLabel = getString(R.string.km_short);
		} else {
			unitShortLabel = getString(R.string.miles_short);
		}
	}

	class UserPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			return false;
		}
	};

	@Override
	public void onPause() {
		super.onPause();

		User userSettings = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
		final boolean userLoggedIn = userSettings.isUserLoggedIn();
		if (userLoggedIn && (userSettings.isDirty() || settingsViewModel.getUserSettings().unitSystemDistance.isDirty())) {
			userSettings.setClean();
			settingsViewModel.getUserSettings().unitSystemDistance.setClean();
			userSettings.birthday.get();
			userSettings.countryCode.get();
			userSettings.firstName.get();
			userSettings.lastName.get();
			userSettings.weight.get();
			userSettings.height.get();
			userSettings.gender.get();
			settingsViewModel.getUserSettings().unitSystemDistance.get();

			Webservice.updateUser(DradatroWebserviceDataWrapper.getUserUpdateHelper(userSettings), new NetworkListener() {
				@Override
				public void onSuccess(int status, Object result) {
					Log.debug("app", "SettingsActivity::onPause, userUpdate onSuccess!");
				}

				@Override
				public void onError(int code, Exception exception, String body) {
					Log.error("app", "SettingsActivity::onPause, userUpdate error!", exception);
				}
			});
		}

		// The statistics permission is sent only when the statistics mode is 1 and the flag is
		// dirty. The result of the request is ignored.
		if (ApplicationStatus.getInstance().getProjectConfiguration().getRbmcStatisticsMode() == 1 && settingsViewModel.getGeneralSettings().allowRbmcStatistics.isDirty()) {
			WebserviceHelper<PrivacySettings, Void> updateSettingsDataWrapper = DradatroWebserviceDataWrapper.getPrivacySettingsHelper(settingsViewModel.getGeneralSettings().allowRbmcStatistics.get().booleanValue());
			long userId = settingsViewModel.getUserSettings().id.get().longValue();
			Webservice.updatePrivacySettings(updateSettingsDataWrapper, new NetworkListener() {
				@Override
				public void onSuccess(int status, Object result) {
					// do nothing
				}

				@Override
				public void onError(int code, Exception exception, String body) {
					// do nothing
				}
			});
		}
	}

	/**
	 * Reports the result of DradatroUtils.moveData. Toasts are shown through runOnUiThread. On
	 * success the content provider manager is told about the new location.
	 */
	private final ProgressListener dataMoveListener = new ProgressListener() {

		@Override
		public void onSuccess(int status, final Object result) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), R.string.data_move_operation_successful, Toast.LENGTH_SHORT).show();
				}
			});
			// The content provider manager is told about the new location directly on the
			// callback's thread. Only the toast goes through runOnUiThread.
			ContentProviderManager.getInstance(getApplicationContext()).onDataLocationChanged();
		}

		@Override
		public void onError(int code, Exception exception, final String body) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), R.string.data_move_operation_error, Toast.LENGTH_SHORT).show();
					// reset the data location
					ListPreference dataPreference = (ListPreference) findPreference("DataLocation");
					try {
						if (dataPreference != null) {
							// The preference already holds the failed target, so flipping it
							// restores the previous location. For example, a failed move to 2 sets
							// the setting back to 1. Only the setting is updated here, and the
							// ListPreference's own value is left alone.
							Integer newValue = Integer.parseInt(dataPreference.getValue()) == 2 ? Integer.valueOf(1) : Integer.valueOf(2);
							Log.error("app", "SettingsActivity::moveDb, onError: key: " + dataPreference.getKey() + ", value: " + dataPreference.getValue());
							SettingObservable.updateSetting("DataLocation", newValue);
						}
					} catch (NumberFormatException e) {
						// ignore an unparsable value
					}
				}
			});
		}

		@Override
		public void updateProgress(int progress) {
			// Only single-value progress is logged. The other progress and status callbacks do
			// nothing.
			Log.debug("app", "settingsActivity:.dataMoveListener::updateProgress: " + progress);
		}

		@Override
		public void updateProgress(int progress, int max) {
		}

		@Override
		public void updateStatusText(int operation, String statusText) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the login entry and, for pro versions, the power song summary, so both reflect
		// changes made in screens opened from here.
		if (!showingFragment) {
			updateLoginPreference();

			Preference powerSongPreference = findPreference("powerSongSettings");
			if (powerSongPreference != null && config.isProVersion()) {
				String powerSongName = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().powerSongDisplayName.get();
				if (powerSongName != null && powerSongName.length() > 0) {
					if (powerSongPreference != null) {
						powerSongPreference.setSummary(powerSongName);
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Binding here and unbinding in onStop keeps the service connection tied to visibility.
		serviceHelper.bind(this);
		DradatroTrackingHelper.getInstance().activityStarted(this);

		trackSettingsScreen();
	}

	/**
	 * Reports the "settings" screen view only in full-screen mode. It is protected so subclasses
	 * can report a different screen.
	 */
	protected void trackSettingsScreen() {
		if (!showingFragment) {
			CommonTrackingHelper.getInstance().reportScreenView(this, "settings");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		serviceHelper.unbind(this);
		DradatroTrackingHelper.getInstance().activityStopped(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * When logged in, the title becomes logout and the summary reads "First Last (detail)". The
	 * detail is the email for own-account or unknown logins, and the Facebook or Google label for
	 * those logins. The entry is then moved to just after the shop entry, for example order 6 when
	 * the shop has order 5, or to the end if there is no shop. When logged out, the entry goes
	 * back to order 0 with an empty summary.
	 */
	final void updateLoginPreference() {
		if (loginPreference != null) {
			User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
			if (user.isUserLoggedIn()) {
				loginPreference.setTitle(R.string.logout);
				StringBuilder sb = new StringBuilder();
				sb.append(user.firstName.get()).append(" ").append(user.lastName.get());
				sb.append(" (");
				if (user.isDradatroLogin()) {
					sb.append(user.email.get());
				} else if (user.isFacebookLogin()) {
					sb.append(getString(R.string.facebook));
				} else if (user.isGoogleLogin()) {
					sb.append(getString(R.string.google_plus));
				} else {
					sb.append(user.email.get());
				}
				sb.append(")");
				loginPreference.setSummary(sb);

				Preference goToShop = this.findPreference("shop");
				int order = Integer.MAX_VALUE;
				if (goToShop != null) {
					order = goToShop.getOrder() + 1;
				}
				loginPreference.setOrder(order);
			} else {
				loginPreference.setTitle(R.string.login);
				loginPreference.setSummary("");
				loginPreference.setOrder(0);
			}
		}
	}

	/**
	 * Returns the index of the first array element equal to the value, or 0 when none matches
	 * (including a null value). Callers therefore show the first label for unknown settings.
	 */
	private int indexOfValue(int ressource, String value) {
		String[] array = getResources().getStringArray(ressource);
		for (int i = 0; i < array.length; ++i) {
			if (array[i].equals(value)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Opens the upgrade screen with the given location string as its source extra.
	 */
	private Intent createGoProIntent(String location) {
		Intent intent = new Intent(getApplicationContext(), GoProActivity.class);
		intent.putExtra(GoProActivity.EXTRA_SOURCE, location);
		return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		switch (item.getItemId()) {
		// The action bar's up button simply finishes this activity.
		case android.R.id.home:
			finish();
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return PartnerPreferenceFragment.class.getCanonicalName().equals(fragmentName);
	}
}
