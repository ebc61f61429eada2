/*
 * Shows totals (distance, duration, calories, cheers and session count) for sessions that started
 * in the current week, month or year, or over all time, with left and right buttons that cycle
 * through these periods. The chosen period is a static field shared by every instance in the
 * process and starts at Monthly, so it returns to Monthly whenever the process restarts. A button
 * press comes back as a broadcast to onReceive, which shifts the period and redraws all instances
 * through updateAllWidgets. onUpdate computes the period's start from a Calendar set to local
 * midnight, queries ContentProviderManager with a "startTime >=" selection and writes "-" for zero
 * totals.
 */
package com.dradatro.android.appWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.dradatro.android.contentProvider.ContentProviderManager;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.converter.DISTANCEFORMAT;
import com.dradatro.android.viewmodel.converter.TIMEFORMAT;

import java.util.Calendar;

public class DradatroAppWidgetProviderStatistics extends DradatroAbstractAppWidgetProvider
{	
	private static enum Interval
	{
		Weekly, Monthly, Yearly, Overall;
	}
	
	/**
	 * Mutable static state: changing it affects every instance of this widget on the next redraw.
	 */
	public static Interval interval = Interval.Monthly;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[]appWidgetIds)
	{
		for (int appWidgetId : appWidgetIds)
		{
			Log.d("dradatro", "Updating widget " + appWidgetId);
			
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_statistics);

			// Direction update intent
			Intent updateIntentLeft = new Intent(context, DradatroAppWidgetProviderStatistics.class);
			updateIntentLeft.setAction("ACTION_UPDATE_DIRECTION_LEFT");
			views.setOnClickPendingIntent(R.id.widget_btn_left,
					PendingIntent.getBroadcast(context, 0, updateIntentLeft, PendingIntent.FLAG_UPDATE_CURRENT));

			Intent updateIntentRight = new Intent(context,
					DradatroAppWidgetProviderStatistics.class);
			updateIntentRight.setAction("ACTION_UPDATE_DIRECTION_RIGHT");
			views.setOnClickPendingIntent(R.id.widget_btn_right,
					PendingIntent.getBroadcast(context, 0, updateIntentRight,
							PendingIntent.FLAG_UPDATE_CURRENT));

			// check interval!
			switch (interval)
			{
			case Monthly:
				views.setTextViewText(R.id.widget_txt_interval_desc,
					context.getString(R.string.sync_month));
				break;
			case Weekly:
				views.setTextViewText(R.id.widget_txt_interval_desc, 
					context.getString(R.string.sync_week));
				break;
			case Yearly:
				views.setTextViewText(R.id.widget_txt_interval_desc, 
					context.getString(R.string.sync_year));
				break;
			case Overall:
				views.setTextViewText(R.id.widget_txt_interval_desc, 
					context.getString(R.string.sync_all));
				break;
			}

			String distanceUnit = context.getString(R.string.km_short);
			boolean metric = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();

			long distance = 0;
			long duration = 0;
			int calories = 0;
			int cheers = 0;
			int sessions = 0;
			long offsetTime = 0;

			Calendar calendar = Calendar.getInstance();

			// Clearing the time of day makes each period start at local midnight.
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			switch (DradatroAppWidgetProviderStatistics.interval)
			{
			case Monthly:
				// Monthly: for example, any day in March becomes 1 March at 00:00 local time.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				offsetTime = calendar.getTimeInMillis();
				break;
			case Weekly:
				// Weekly: Monday is made the first day of the week, and the day of week is then
				// set to Monday.
				calendar.setFirstDayOfWeek(Calendar.MONDAY);
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				Log.e("Widget", calendar.toString());
				offsetTime = calendar.getTimeInMillis();
				break;
			case Yearly:
				// Yearly: becomes 1 January at 00:00 local time.
				calendar.set(Calendar.DAY_OF_YEAR, 1);
				offsetTime = calendar.getTimeInMillis();
				break;
			case Overall:
				// Overall: 0 includes every session with a non-negative start time.
				offsetTime = 0;
				break;
			}

			// Only a long is concatenated into the selection, so it always holds a plain number.
			String selection = "startTime >= " + offsetTime;

			final WidgetSessionSummary summary = ContentProviderManager.getInstance(context).getSessionSummary(selection);

			if (summary != null)
			{
				distance = summary.getDistance();
				duration = summary.getDuration();
				calories = summary.getCalories();
				cheers = summary.getCheers();
				sessions = summary.getSessionCount();
			}

			// The label defaults to km and switches to miles when the user setting is not metric;
			// DISTANCEFORMAT converts the value using the same flag.
			if (!metric)
				distanceUnit = context.getString(R.string.miles_short);
			views.setTextViewText(
				R.id.widget_txt_distance, distance != 0 ?
					DISTANCEFORMAT.formatValue(Long.valueOf(distance), Boolean.valueOf(metric), Integer.valueOf(2)) + " " +
						distanceUnit : "-");
			views.setTextViewText(
				R.id.widget_txt_duration, duration != 0 ?
					TIMEFORMAT.formatValue(Long.valueOf(duration), "hh:mm:ssV") : "-");
			views.setTextViewText(
				R.id.widget_txt_calories, calories != 0 ? Integer.toString(calories) : "-");
			views.setTextViewText(R.id.widget_txt_cheers, cheers != 0 ? Integer.toString(cheers) : "-");
			views.setTextViewText(
				R.id.widget_txt_sessions, sessions != 0 ? Integer.toString(sessions) : "-");

			// Launch app on click of widget image
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, createOpenAppIntent(context), 0);
			views.setOnClickPendingIntent(R.id.widget_img_icon, pendingIntent);
			
			// tell the widget manager
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * Left (1) cycles Monthly→Weekly→Overall→Yearly→Monthly, and right (2) runs the reverse,
	 * Monthly→Yearly→Overall→Weekly→Monthly. Any other value keeps the current period.
	 */
	private static Interval shiftInterval(int shift)
	{
		Interval newInterval = DradatroAppWidgetProviderStatistics.interval;
		switch (DradatroAppWidgetProviderStatistics.interval)
		{
		case Monthly:
			if (shift == 2)
				newInterval = Interval.Yearly;
			else if (shift == 1)
				newInterval = Interval.Weekly;
			break;
		case Weekly:
			if (shift == 2)
				newInterval = Interval.Monthly;
			else if (shift == 1)
				newInterval = Interval.Overall;
			break;
		case Yearly:
			if (shift == 2)
				newInterval = Interval.Overall;
			else if (shift == 1)
				newInterval = Interval.Monthly;
			break;
		case Overall:
			if (shift == 1)
				newInterval = Interval.Yearly;
			else if (shift == 2)
				newInterval = Interval.Weekly;
			break;
		}
		return newInterval;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);
		
		Log.d("dradatro", "onReceived detected new status update");

		// Only the two direction actions change the period. Every action received, including
		// system widget broadcasts and DATABASE_CHANGED (already redrawn in super), still reaches
		// the redraw below.
		if (!intent.getAction().equals("UPDATE_DRADATRO_WIDGET"))
		{
			// Legt Richtung fest
			if (intent.getAction().equals("ACTION_UPDATE_DIRECTION_LEFT"))
				interval = shiftInterval(1);
			else if (intent.getAction().equals("ACTION_UPDATE_DIRECTION_RIGHT"))
				interval = shiftInterval(2);
		}
		// super.onReceive has already cached a context earlier in this same call, so
		// updateAllWidgets has one here.
		updateAllWidgets();
	}
}
