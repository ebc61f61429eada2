/*
 * newInstance stores the kind, whole and fraction in the fragment's arguments, and onCreateDialog
 * reads them back when the dialog is built. The dialog lays out two NumberPickers and a RadioGroup
 * of the two kinds in one LinearLayout. Switching the kind changes only the fraction picker's
 * range. On OK, the kind and values are read from the widgets, not from the arguments, and passed
 * to the target fragment. The target fragment must be set and implement PickerDialogListener, or
 * OK fails on the cast or on a null call.
 */
package com.dradatro.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.roadbike.lite.R;

/**
 * Picks an interval's kind, time or distance, and its length as a whole and a fractional part,
 * and reports them to the target fragment: minutes and seconds for a time, kilometres and metres
 * or, for imperial users, miles and hundredths of a mile for a distance.
 */
public class WorkoutIntervalPickerDialogFragment extends DialogFragment
{
	public enum IntervalType
	{
		DISTANCE, TIME
	}

	public interface PickerDialogListener
	{
		public void onIntervalPicked(IntervalType type, int whole, int fraction);
	}

	public static WorkoutIntervalPickerDialogFragment newInstance(IntervalType type, int whole, int fraction)
	{
		final WorkoutIntervalPickerDialogFragment fragment = new WorkoutIntervalPickerDialogFragment();
		final Bundle bundle = new Bundle();
		bundle.putSerializable("type", type);
		bundle.putInt("whole", whole);
		bundle.putInt("fraction", fraction);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final IntervalType type = (IntervalType) getArguments().getSerializable("type");
		final boolean metric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
		// The whole part ranges from NumberPicker's default minimum of 0 up to 99, for every kind
		// and unit.
		final NumberPicker wholePicker = createPicker(99, getArguments().getInt("whole"));
		// The first range follows the argument type, for example 0 to 999 for a metric distance.
		final NumberPicker fractionPicker = createPicker(getFractionMax(type, metric), getArguments().getInt("fraction"));
		final RadioGroup kinds = new RadioGroup(getActivity());
		final RadioButton timeButton = addKind(kinds, R.string.time);
		final RadioButton distanceButton = addKind(kinds, R.string.distance);
		// The check happens before the listener is attached, so the initial selection does not
		// reset the fraction picker's range.
		kinds.check((type == IntervalType.TIME ? timeButton : distanceButton).getId());
		kinds.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// The kind is read from the time button, so a metric user switching to distance
				// gets a range up to 999 and switching back to time gets 59.
				fractionPicker.setMaxValue(getFractionMax(timeButton.isChecked() ? IntervalType.TIME : IntervalType.DISTANCE, metric));
			}
		});
		final LinearLayout layout = new LinearLayout(getActivity());
		layout.addView(wholePicker);
		layout.addView(fractionPicker);
		layout.addView(kinds);
		// The title follows the type passed in and stays the same when the user switches kinds.
		return new AlertDialog.Builder(getActivity()).setTitle(type == IntervalType.TIME ? R.string.time : R.string.distance).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The kind may differ from the one the dialog was opened with.
						IntervalType picked = timeButton.isChecked() ? IntervalType.TIME : IntervalType.DISTANCE;
						((PickerDialogListener) getTargetFragment()).onIntervalPicked(picked, wholePicker.getValue(), fractionPicker.getValue());
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	/**
	 * Seconds of a time; metres or hundredths of a mile of a distance.
	 */
	private static int getFractionMax(IntervalType type, boolean metric)
	{
		// Time gives 0 to 59 seconds, a metric distance 0 to 999 metres, and an imperial distance
		// 0 to 99 hundredths of a mile.
		return type == IntervalType.TIME ? 59 : metric ? 999 : 99;
	}

	private RadioButton addKind(RadioGroup kinds, int label)
	{
		final RadioButton button = new RadioButton(getActivity());
		// RadioGroup.check works by id, so each button needs its own id.
		button.setId(View.generateViewId());
		button.setText(label);
		kinds.addView(button);
		return button;
	}

	private NumberPicker createPicker(int maxValue, int value)
	{
		final NumberPicker picker = new NumberPicker(getActivity());
		// NumberPicker's maximum defaults to 0, so setting the value first would hold it at 0; the
		// maximum is therefore set before the value.
		picker.setMaxValue(maxValue);
		picker.setValue(value);
		return picker;
	}
}
