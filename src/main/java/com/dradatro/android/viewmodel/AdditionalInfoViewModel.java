package com.dradatro.android.viewmodel;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import com.dradatro.android.contentProvider.DradatroContentProvider;

import gueei.binding.Command;
import gueei.binding.Observable;

/**
 * The summary of a session just recorded: how it felt, the surface, the weather (each 1 to 5; 0
 * is none, see ADDINFOSIMAGESWITCH) and a note, with the figures the session screen passed on.
 * Saving writes them to the session's row, discarding deletes the session; both close the screen.
 */
public class AdditionalInfoViewModel
{
	/**
	 * Degrees Celsius; -300 when unknown.
	 */
	public final Observable<Float> sessionTemperature = new Observable<Float>(Float.class, -300f);

	public final Observable<Integer> avgHeartRate = new Observable<Integer>(Integer.class, 0);

	public final Observable<Integer> maxHeartRate = new Observable<Integer>(Integer.class, 0);

	public final Observable<Integer> calories = new Observable<Integer>(Integer.class, 0);

	public final Observable<Boolean> isLiveSession = new Observable<Boolean>(Boolean.class, false);

	public final Observable<Boolean> isNormalSession = new Observable<Boolean>(Boolean.class, false);

	public final Observable<Integer> feeling = new Observable<Integer>(Integer.class, 0);

	public final Observable<Integer> surface = new Observable<Integer>(Integer.class, 0);

	public final Observable<Integer> weather = new Observable<Integer>(Integer.class, 0);

	public final Observable<String> note = new Observable<String>(String.class, "");

	public final Command nextFeeling = next(feeling);

	public final Command nextSurface = next(surface);

	public final Command nextWeather = next(weather);

	private final int sessionId;

	public final Command save = new Command()
	{
		@Override
		public void Invoke(View view, Object... args)
		{
			ContentValues values = new ContentValues();
			values.put("feelingId", feeling.get());
			values.put("surfaceId", surface.get());
			values.put("weatherId", weather.get());
			values.put("note", note.get());
			values.put("avgPulse", avgHeartRate.get());
			values.put("maxPulse", maxHeartRate.get());
			values.put("calories", calories.get());
			if (sessionTemperature.get() > -300)
			{
				values.put("temperature", sessionTemperature.get());
			}
			view.getContext().getContentResolver().update(DradatroContentProvider.sessionsUri, values, "_ID=?", new String[] { String.valueOf(sessionId) });
			((Activity) view.getContext()).finish();
		}
	};

	public final Command discard = new Command()
	{
		@Override
		public void Invoke(View view, Object... args)
		{
			discardSession((Activity) view.getContext());
			((Activity) view.getContext()).finish();
		}
	};

	public AdditionalInfoViewModel(int sessionId)
	{
		this.sessionId = sessionId;
	}

	/**
	 * The weather of a condition the weather service reported: 1 sunny, 2 cloudy, 3 rainy, 4 snowy;
	 * 0, for any other, is none.
	 */
	public void setWeather(int condition, Context context)
	{
		weather.set(condition >= 1 && condition <= 4 ? condition : 0);
	}

	/**
	 * Deletes the session with its GPS trace, heart rates and workout.
	 */
	public void discardSession(Activity activity)
	{
		String[] session = { String.valueOf(sessionId) };
		activity.getContentResolver().delete(DradatroContentProvider.sessionsUri, "_ID=?", session);
		activity.getContentResolver().delete(DradatroContentProvider.sessionGpsUri, "internalSessionId=?", session);
		activity.getContentResolver().delete(DradatroContentProvider.sessionHrUri, "internalSessionId=?", session);
		activity.getContentResolver().delete(DradatroContentProvider.workoutsUri, "internalSessionId=?", session);
	}

	/**
	 * A tap shows the next choice, 1 to 5 and round again.
	 */
	private static Command next(final Observable<Integer> choice)
	{
		return new Command()
		{
			@Override
			public void Invoke(View view, Object... args)
			{
				choice.set(choice.get() % 5 + 1);
			}
		};
	}
}
