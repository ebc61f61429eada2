/*
 * Stand-in for the android-binding library (gueei.binding): looks up a resource id by name.
 */
package gueei.binding;

import android.content.Context;

public class Utility
{
	public static int resolveResourceId(String name, Context context, String type)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
