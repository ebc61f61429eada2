package com.dradatro.android.util;

/**
 * Constants shared by the app's own classes.
 */
public final class DradatroConstants
{
	/**
	 * Exact length of a statute mile in metres.
	 */
	public static final float METERS_PER_MILE = 1609.344f;

	/**
	 * The rounded mile (1.6 km, as UnitConverter.convert(x, 8, 5) also takes it), so that goals
	 * stored as whole metres, such as 1609 m, still show as whole miles when truncated.
	 */
	public static final float ROUNDED_METERS_PER_MILE = 1600.0f;

	/**
	 * The kinds of map whose tiles the app can keep for offline use, by the code the map screens
	 * pass around.
	 */
	public enum DradatroMapTypeEntry
	{
		STREET(1, "street"), CYCLE(2, "cycle");

		private final int code;

		private final String name;

		private DradatroMapTypeEntry(int code, String name)
		{
			this.code = code;
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		/**
		 * The map type of the code, or null for an unknown one.
		 */
		public static DradatroMapTypeEntry getMapType(int code)
		{
			for (DradatroMapTypeEntry entry : values())
			{
				if (entry.code == code)
				{
					return entry;
				}
			}
			return null;
		}
	}

	private DradatroConstants()
	{
	}
}
