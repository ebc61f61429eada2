package com.dradatro.android.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.text.InputType;
import android.widget.EditText;

import com.dradatro.android.common.ui.layout.Dialogs;
import com.dradatro.android.common.util.UnitConverter;
import com.dradatro.android.common.util.binding.SettingObservable;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.converter.HEIGHTFORMAT;

import java.text.NumberFormat;

/**
 * The app's message dialogs.
 */
public final class DradatroDialogs
{
	private DradatroDialogs()
	{
	}

	public static void show(Activity activity, Dialog dialog)
	{
		Dialogs.showDialog(activity, dialog);
	}

	public static Dialog createMessageDialog(Context context, int titleId, int messageId, int buttonTextId)
	{
		return Dialogs.createDialog(context, titleId, messageId, buttonTextId);
	}

	/**
	 * A message dialog with the info icon.
	 */
	public static Dialog createInfoDialog(Activity activity, int titleId, int messageId, int buttonTextId)
	{
		AlertDialog dialog = Dialogs.createDialog(activity, titleId, messageId, buttonTextId);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		return dialog;
	}

	/**
	 * Asks for the weight in kilograms, or in pounds when not metric; OK stores it in kilograms
	 * and shows it as the preference's summary.
	 */
	public static Dialog createWeightDialog(final Activity activity, float weight, final SettingObservable<Float> setting, final boolean metric, final Preference preference)
	{
		final float factor = metric ? 1f : 2.2046f;
		return createNumberDialog(activity, preference, weight * factor, new NumberListener()
		{
			@Override
			public void onNumber(float value)
			{
				setting.set(value / factor);
				preference.setSummary(UnitConverter.formatWeight(activity, value, metric));
			}
		});
	}

	/**
	 * Asks for the height in centimetres, or in inches when not metric; OK stores it in metres and
	 * shows it as the preference's summary.
	 */
	public static Dialog createHeightDialog(final Activity activity, float height, final SettingObservable<Float> setting, final boolean metric, final Preference preference)
	{
		final float factor = metric ? 100f : 39.37008f;
		return createNumberDialog(activity, preference, height * factor, new NumberListener()
		{
			@Override
			public void onNumber(float value)
			{
				setting.set(value / factor);
				preference.setSummary(HEIGHTFORMAT.formatValue(setting.get(), metric, activity.getString(R.string.cm_short)));
			}
		});
	}

	private interface NumberListener
	{
		void onNumber(float value);
	}

	private static Dialog createNumberDialog(Activity activity, Preference preference, float value, final NumberListener listener)
	{
		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(1);
		format.setGroupingUsed(false);
		input.setText(format.format(value));
		return new AlertDialog.Builder(activity).setTitle(preference.getTitle()).setView(input).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							listener.onNumber(Float.parseFloat(input.getText().toString().replace(',', '.')));
						}
						catch (NumberFormatException e)
						{
							// nothing is stored for text that is no number
						}
					}
				}).create();
	}
}
