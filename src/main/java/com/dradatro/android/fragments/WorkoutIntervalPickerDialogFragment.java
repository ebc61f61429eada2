package com.dradatro.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.roadbike.lite.R;

/**
 * Picks an interval's length as a whole and a fractional part and reports them to the target
 * fragment: minutes and seconds for a time, kilometres and metres or, for imperial users, miles
 * and hundredths of a mile for a distance.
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
		final NumberPicker wholePicker = createPicker(99, getArguments().getInt("whole"));
		final NumberPicker fractionPicker = createPicker(type == IntervalType.TIME ? 59 : metric ? 999 : 99, getArguments().getInt("fraction"));
		final LinearLayout layout = new LinearLayout(getActivity());
		layout.addView(wholePicker);
		layout.addView(fractionPicker);
		return new AlertDialog.Builder(getActivity()).setTitle(type == IntervalType.TIME ? R.string.time : R.string.distance).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						((PickerDialogListener) getTargetFragment()).onIntervalPicked(type, wholePicker.getValue(), fractionPicker.getValue());
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	private NumberPicker createPicker(int maxValue, int value)
	{
		final NumberPicker picker = new NumberPicker(getActivity());
		picker.setMaxValue(maxValue);
		picker.setValue(value);
		return picker;
	}
}
