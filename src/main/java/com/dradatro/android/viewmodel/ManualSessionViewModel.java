package com.dradatro.android.viewmodel;

import android.app.Activity;
import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;

import com.dradatro.android.common.util.ComputationUtil;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.util.DradatroConstants;

import gueei.binding.Command;
import gueei.binding.Observable;

/**
 * A session entered by hand: its distance (km, or miles for imperial units) and its duration in
 * hours and minutes, ending now. Saving stores it as a manual entry of the current sport, left for
 * the next sync, and closes the screen.
 */
public class ManualSessionViewModel
{
	public final Observable<String> distance = new Observable<String>(String.class, "");

	public final Observable<String> hours = new Observable<String>(String.class, "");

	public final Observable<String> minutes = new Observable<String>(String.class, "");

	private Activity activity;

	public final Command save = new Command()
	{
		@Override
		public void Invoke(View view, Object... args)
		{
			User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
			float meters = number(distance.get()) * (user.isMetric() ? 1000 : DradatroConstants.METERS_PER_MILE);
			long runtime = (long) ((number(hours.get()) * 60 + number(minutes.get())) * 60000);
			ContentValues values = new ContentValues();
			values.put("userId", user.id.get());
			values.put("sportType", DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get());
			values.put("workoutType", WorkoutType.Type.ManualEntry.getCode());
			values.put("distance", meters);
			values.put("runtime", runtime);
			values.put("avgSpeed", runtime > 0 ? ComputationUtil.calculateSpeed(meters, runtime) : 0f);
			values.put("pauseInMillis", 0L);
			values.put("startTime", System.currentTimeMillis() - runtime);
			activity.getContentResolver().insert(DradatroContentProvider.sessionsUri, values);
			activity.finish();
		}
	};

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * An empty field counts as 0.
	 */
	private static float number(String text)
	{
		try
		{
			return TextUtils.isEmpty(text) ? 0 : Float.parseFloat(text.replace(',', '.'));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
