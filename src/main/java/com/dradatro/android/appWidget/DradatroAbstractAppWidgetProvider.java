/*
 * Base widget provider that caches the first Context it is given and redraws all of its own widget
 * instances when a DATABASE_CHANGED broadcast arrives. onUpdate, onEnabled and onReceive each
 * store the context only if none is cached yet. updateAllWidgets uses that context to look up
 * every widget id of the runtime subclass and calls onUpdate on them. sendUpdateBroadcast targets
 * both concrete providers explicitly, and createOpenAppIntent picks the launch screen from the
 * login state.
 */
package com.dradatro.android.appWidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dradatro.android.activities.BoltLoginActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

public abstract class DradatroAbstractAppWidgetProvider extends AppWidgetProvider 
{
    private Context context;

    /**
     * Keeps only the first context. updateAllWidgets needs one of the callbacks to have run first,
     * or the context is null.
     */
    private void rememberContext(Context context)
    {
    	if (this.context == null)
    		this.context = context;
    }

    @Override
    public void onUpdate(Context context,
    	AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
    	super.onUpdate(context, appWidgetManager, appWidgetIds);
    	rememberContext(context);
    }
    
    protected final void updateAllWidgets()
    {
    	AppWidgetManager appWidgetManager =
    		AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
			new ComponentName(context, getClass()));
		onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context)
    {
    	super.onEnabled(context);
    	rememberContext(context);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	super.onReceive(context, intent);
    	rememberContext(context);

    	if (intent.getAction().equals(
    		"com.dradatro.android.DATABASE_CHANGED"))
		{
    		Log.d("dradatro", "update called " + getClass().getName());
    		updateAllWidgets();
		}
    }
    
    public static void sendUpdateBroadcast(Context context)
    {
		// Explicit component intents make sure each provider receives the broadcast, because each
		// one matches on the DATABASE_CHANGED action.
		Intent lastActivityIntent = new Intent(
			context, DradatroAppWidgetProviderLastActivity.class);
		lastActivityIntent.setAction("com.dradatro.android.DATABASE_CHANGED");
		context.sendBroadcast(lastActivityIntent);
		
		Intent statisticsIntent = new Intent(
			context, DradatroAppWidgetProviderStatistics.class);
		statisticsIntent.setAction("com.dradatro.android.DATABASE_CHANGED");
		context.sendBroadcast(statisticsIntent);
    }

	public static Intent createOpenAppIntent(Context context)
	{
		Intent intent;
		// When the user is logged in, the app opens on the navigator; otherwise it opens the login
		// screen.
		if (DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn())
		{
			intent = new Intent(context, NavigatorActivity.class);
		}
		else
		{
			intent = new Intent(context, BoltLoginActivity.class);
			// Side effect: building the intent also resets the app state to the splash screen,
			// before anything is launched.
			DradatroViewModel.getInstance().getRemoteControlViewModel()
				.setAppState(RemoteControlViewModel.ScreenState.SPLASH_SCREEN);
		}
		return intent;
	}
}
