package com.dradatro.android.common.data;

import android.content.Context;
import android.content.res.Resources;

import com.dradatro.android.common.R;

/**
 * Names and limits of the sport types, by id.
 */
public final class SportType
{
	private SportType()
	{
	}

	/**
	 * The string named "sporttype" + id (as the sport type images are named); an id without one
	 * gets the name of the other sports (5).
	 */
	public static String getName(Context context, int sportTypeId)
	{
		Resources resources = context.getResources();
		int nameId = resources.getIdentifier("sporttype" + sportTypeId, "string", context.getPackageName());
		return resources.getString(nameId != 0 ? nameId : R.string.sporttype5);
	}

	public static CharSequence getSportTypeName(Context context, int sportTypeId)
	{
		return getName(context, sportTypeId);
	}

	/**
	 * The highest plausible speed in km/h. The groups are those that the route search sizes its
	 * area by: on foot, on wheels (3, 4, 8, 22) and the fastest (9, 10, 13, 18, 29, 53).
	 */
	public static float getMaxSpeed(int sportTypeId)
	{
		switch (sportTypeId)
		{
			case 3:
			case 4:
			case 8:
			case 22:
				return 120.0f;
			case 9:
			case 10:
			case 13:
			case 18:
			case 29:
			case 53:
				return 200.0f;
			default:
				return 50.0f;
		}
	}
}
