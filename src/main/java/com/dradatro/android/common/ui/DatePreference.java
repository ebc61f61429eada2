package com.dradatro.android.common.ui;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picked in a dialog. The date goes to the change listener as a Calendar and is kept in ms,
 * as the settings keep a Calendar.
 */
public class DatePreference extends DialogPreference
{
	private DatePicker datePicker;

	public DatePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView()
	{
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(getPersistedLong(date.getTimeInMillis()));
		datePicker = new DatePicker(getContext());
		datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		return datePicker;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		if (positiveResult && callChangeListener(date))
		{
			persistLong(date.getTimeInMillis());
		}
	}
}
