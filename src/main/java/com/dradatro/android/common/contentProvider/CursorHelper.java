package com.dradatro.android.common.contentProvider;

import android.database.Cursor;

/**
 * Cursor chores of the content-provider managers.
 */
public final class CursorHelper
{
	private CursorHelper()
	{
	}

	/**
	 * Closes the cursor unless it is null or closed already.
	 */
	public static void closeCursor(Cursor cursor)
	{
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
	}
}
