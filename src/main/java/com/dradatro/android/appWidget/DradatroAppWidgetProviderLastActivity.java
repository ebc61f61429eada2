/*
 * Fills each last-activity widget with the most recent session's distance, duration, calories,
 * cheers, sport type and start time. onUpdate reads one summary from ContentProviderManager and
 * uses 0 or -1 defaults when there is none. It then builds views for each widget id through
 * createViews, which shows "-" for any zero or missing value. Tapping the launcher image opens
 * that session in HistoryDetailActivity, or opens the shared open-app intent when there is no
 * session. Besides the base class's DATABASE_CHANGED handling, an UPDATE_DRADATRO_WIDGET action
 * also redraws all instances.
 */
package com.dradatro.android.appWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dradatro.android.activities.HistoryDetailActivity;
import com.dradatro.android.common.data.SportType;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.viewmodel.converter.DATEFORMAT;
import com.dradatro.android.contentProvider.ContentProviderManager;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.converter.DISTANCEFORMAT;
import com.dradatro.android.viewmodel.converter.TIMEFORMAT;

public class DradatroAppWidgetProviderLastActivity extends DradatroAbstractAppWidgetProvider
{
	@Override
	public void onUpdate(Context context,
		AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// The superclass call caches the context that updateAllWidgets relies on.
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		long distance = 0;
		long duration = 0;
		long startTime = 0;
		int calories = 0;
		int cheers = 0;
		int type = -1;
		// -1 means no session was found; it later decides the click target.
		long lastSessionInternalId = -1;

		Log.d("Dradatro", "onUpdate the RT-AppWidget");
		
		final WidgetSessionSummary session = 
			ContentProviderManager.getInstance(context).getLastSessionSummary();
		if (session != null)
		{
			distance = session.getDistance();
			duration = session.getDuration();
			startTime = session.getStartTime();
			lastSessionInternalId = session.getSessionId();
			calories = session.getCalories();
			cheers = session.getCheers();
			type = session.getSportType();
		}

		Log.d("dradatro", "sessionid to load: " + lastSessionInternalId);

		for (int appWidgetId : appWidgetIds)
		{
			// Each widget has its own try block, so one failing widget is logged and the rest are
			// still updated.
			try
			{
				Log.d("dradatro", "Updating widget " + appWidgetId);
	
				RemoteViews views = createViews(
					context, distance, duration, startTime, calories, cheers, type);
	
				Intent openAppIntent;
				if (lastSessionInternalId > -1)
				{
					openAppIntent = new Intent(context, HistoryDetailActivity.class);
					Log.d("dradatro", "sessionid put to intent: " + lastSessionInternalId);
					openAppIntent.putExtra(
						"historyDetailInternalSessionId", (int)lastSessionInternalId);
					openAppIntent.putExtra(
						"historyDetailSkipRating", true);
				}
				else
				{
					openAppIntent = DradatroAbstractAppWidgetProvider.createOpenAppIntent(context);
				}
				// Request code 0 with FLAG_UPDATE_CURRENT makes all instances share one
				// PendingIntent whose extras are replaced on each pass; this works because every
				// widget shows the same session.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_img_launcher, pendingIntent);
				
				 // Tell the widget manager
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
			catch (Exception e)
			{
				Log.e("dradatro", "error updating widget", e);
			}
		}
	}

	private static RemoteViews createViews(Context context, long distance, long duration, long startTime,
			int calories, int cheers, int type) 
	{
		// The unit label and the value conversion both follow the user's metric setting.
		boolean metric = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
		String distanceUnit = metric ? context.getString(R.string.km_short) : context.getString(
				R.string.miles_short);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_last_activity);

		// A zero value shows "-" instead of "0"; the same rule applies to each field below.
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
		views.setTextViewText(R.id.widget_txt_activity,
			type != -1 ? SportType.getSportTypeName(context, type) : "-");
		String startTimeText = "-";
		// Any date formatting failure is swallowed, leaving "-" as the start time.
		try
		{
			if (startTime != 0)
				startTimeText = DATEFORMAT.formatValue(
					startTime, "historyDetail").toString();
		}
		catch (Exception e) {}
        views.setTextViewText(R.id.widget_txt_start_time, startTimeText);
        return views;
	}
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	super.onReceive(context, intent);
    	// Because super.onReceive runs first, a DATABASE_CHANGED broadcast is already handled
    	// there; this branch adds a second action that triggers a redraw.
    	if (intent.getAction().equals("UPDATE_DRADATRO_WIDGET"))
		{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
				new ComponentName(context, DradatroAppWidgetProviderLastActivity.class));
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
    }
}
