/*
 * Maps between the seek bar's progress and the stored value, formats the value for the summary and
 * for the live text in the dialog, and persists it as a decimal string. The distance flag changes
 * both the mapping and the format, so it should be set before the dialog opens and before the
 * summary is read.
 */
package com.dradatro.android.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A number picked on a seek bar from 0 to android:max. The value goes to the change listener as an
 * Integer and is kept as a String, as the settings screen's lists keep theirs. 0 shows the
 * deactivated text; a distance's first step above 0 is 500, half of one unit, and its later steps
 * one unit each.
 */
public class RtSeekBarDialogPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	private final int max;

	private int value;

	private String suffix = "";

	private String deactivatedString = "0";

	private boolean isDistance;

	private SeekBar seekBar;

	private TextView valueText;

	public RtSeekBarDialogPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// android:max bounds the progress, not the value: with 100, a distance reaches 99.
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
		notifyChanged();
	}

	public void setDeactivatedString(String deactivatedString)
	{
		this.deactivatedString = deactivatedString;
		notifyChanged();
	}

	public void setIsDistance(boolean isDistance)
	{
		this.isDistance = isDistance;
		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		// The default from XML or the stored text must parse as an integer, or Integer.parseInt
		// throws.
		value = Integer.parseInt(restorePersistedValue ? getPersistedString("0") : (String) defaultValue);
	}

	@Override
	public CharSequence getSummary()
	{
		return format(value);
	}

	@Override
	protected View onCreateDialogView()
	{
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		valueText = new TextView(getContext());
		layout.addView(valueText);
		seekBar = new SeekBar(getContext());
		seekBar.setMax(max);
		seekBar.setProgress(toProgress(value));
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar);
		valueText.setText(format(value));
		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		int newValue = toValue(seekBar.getProgress());
		// A refused change or a cancel keeps the old value; notifyChanged redraws the summary with
		// the new one.
		if (positiveResult && callChangeListener(Integer.valueOf(newValue)))
		{
			value = newValue;
			persistString(String.valueOf(newValue));
			notifyChanged();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seek, int progress, boolean fromTouch)
	{
		// While dragging, shows the value the current position would store, before anything is
		// saved.
		valueText.setText(format(toValue(progress)));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek)
	{
	}

	private int toValue(int progress)
	{
		if (!isDistance || progress == 0)
		{
			return progress;
		}
		// Distance progress 1 gives 500, 2 gives 1 and 3 gives 2; toProgress below inverts this,
		// so 500 maps back to 1.
		return progress == 1 ? 500 : progress - 1;
	}

	private int toProgress(int value)
	{
		if (!isDistance || value == 0)
		{
			return value;
		}
		return value == 500 ? 1 : value + 1;
	}

	private String format(int value)
	{
		if (value == 0)
		{
			return deactivatedString;
		}
		// A distance of 500 reads 0.5 followed by the suffix; any other value prints as it is.
		return (isDistance && value == 500 ? "0.5" : String.valueOf(value)) + " " + suffix;
	}
}
